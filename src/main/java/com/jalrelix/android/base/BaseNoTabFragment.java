/*
 * Base for fragments without the tab bar. When hosted by MainActivity it keeps a reference and
 * calls hideTab(false) on each view creation, and BaseFragment shows the back button for it.
 * isDetory records whether onDestroy has run.
 */
package com.jalrelix.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.util.L;

public class BaseNoTabFragment extends BaseFragment {
	protected MainActivity	mainActivity;
	protected boolean		isDetory;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		if (getActivity() instanceof MainActivity) {
			mainActivity = ((MainActivity) getActivity());
			((MainActivity) getActivity()).hideTab(false);
		}
		else {
			// Outside MainActivity there is no hosting MainActivity, so mainActivity is null.
			mainActivity = null;
		}
		// Reset on each view creation, so it is true only after onDestroy.
		isDetory = false;

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
		L.i("base no tab onstart....");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDetory = true;
	}
}
