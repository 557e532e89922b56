/*
 * Lists the countries from Tools.getCountryList and returns the tapped Country to the caller as
 * the activity result, then closes. The title comes from the launching intent.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.SelectMobileAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Country;
import com.jalrelix.android.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class SelectMobileActivity extends MyBaseActivity implements
		View.OnClickListener {
	private ListView mListView;
	private SelectMobileAdapter mAdapter;
	private List<Country> mList = new ArrayList<Country>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
	}

	private void findView() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry extras with a "title" string. getExtras returns
		// null when no extras were added.
		middleText.setText(bundle.getString("title"));
		mListView = (ListView) findViewById(R.id.select_listView);
		initList();
	}

	public void initList() {
		// Replaces the empty list from the field initialiser. The adapter below receives this same
		// list object.
		mList = Tools.getCountryList(this);
		mAdapter = new SelectMobileAdapter(this, mList, false);
		mListView.setAdapter(mAdapter);
		// setResult is called only here, so leaving without tapping an item sends the caller no
		// "result" extra from this class.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Country must be Serializable to be put in the Bundle. The caller receives it under
				// "result" with RESULT_OK. mList is the same list the adapter shows, so click
				// positions index it directly.
				bundle.putSerializable("result", mList.get(position));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected int setLayoutId() {
		return R.layout.select_activity;
	}

}
