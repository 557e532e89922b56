/*
 * Switches support-library fragments inside a container view with slide animations. By default
 * each step is pushed onto the back stack under its tag, and toPreFragment pops back by that tag.
 * Both forward methods check the network first and, when offline, only show a failure toast.
 * getInstance builds a new object on every call, so mIsCanEixt is per instance. Commits allow
 * state loss, so a transaction committed after the activity saves its state may be lost on
 * restore.
 */
package com.jalrelix.android.UiUtil;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.R;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.Tools;

/**
 * 
 * 自定义fragmentmanager
 */
public class MyFragmentManager {

	/**
	 * Set to false by the class-based toNextFragment; nothing shown here sets it to true.
	 */
	public boolean mIsCanEixt;

	private MyFragmentManager() {
	}

	public static MyFragmentManager getInstance() {
		// This is not a singleton; each call returns a separate instance.
		return new MyFragmentManager();
	}

	// 进入下个fragment默认进入堆栈
	public void toNextFragment(FragmentManager fragmentManager, Class targetClass,
							   String targetFragTAG, Bundle args, int fragmentContainerId) {
		toNextFragment(fragmentManager, targetClass, targetFragTAG, args,
				fragmentContainerId, true);
	}

	public void toNextFragment(FragmentManager fragmentManager, Class targetClass,
							   String targetFragTAG, Bundle bundle, int fragmentContainerId,
							   boolean addToStack) {
		if (!NetUtil.isNetAvailable(BaseApplication.mContext)) {
			Tools.ToastMessage(BaseApplication.mContext, BaseApplication.mContext.getString(R.string.no_net_tip), R.mipmap.icon_failure);
			return;
		}
		boolean isFragmentExist = false;
		mIsCanEixt = false;
		// A fragment already registered under the tag is reused instead of creating a new one.
		Fragment targetFragment = fragmentManager
				.findFragmentByTag(targetFragTAG);
		if (targetFragment == null) {
			try {
				// This needs an accessible no-argument constructor; if creation fails, the
				// exception is printed and the check below returns.
				targetFragment = (Fragment) targetClass.newInstance();
				// An empty Bundle is set so the later putAll has a non-null target.
				targetFragment.setArguments(new Bundle());
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			isFragmentExist = true;
		}
		if (targetFragment == null) {
			return;
		}
		// A fragment that is already attached is left alone rather than added twice.
		if (targetFragment.isAdded()) {
			L.i("<<<<fragment add already!!!!>>>>");
			return;
		}

		if (bundle != null && !bundle.isEmpty()) {
			// Passed values are merged into the existing arguments, so keys from earlier
			// navigations persist on a reused fragment.
			targetFragment.getArguments().putAll(bundle);
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
		// A reused fragment already carries its tag, so none is passed here.
		if (isFragmentExist) {
			transaction.replace(fragmentContainerId, targetFragment);
		} else {
			transaction.replace(fragmentContainerId, targetFragment,
					targetFragTAG);
		}
		if (addToStack) {
			// The entry name matches the tag that toPreFragment pops by.
			transaction.addToBackStack(targetFragTAG);
		}
		transaction.commitAllowingStateLoss();
		L.i("add back stack>>>>>>>" + targetFragTAG);
	}

	public void toNextFragment(FragmentManager fragmentManager,
			Fragment targetFragment, String targetFragTag, Bundle bundle,
			int fragmentContainerId) {
		if (!NetUtil.isNetAvailable(BaseApplication.mContext)) {
			Tools.ToastMessage(BaseApplication.mContext, BaseApplication.mContext
					.getString(R.string.no_net_tip), R.mipmap.icon_failure);
			return;
		}

		if (targetFragment.isAdded()) {
			L.i("<<<<fragment add already!!!!>>>>");
			return;
		}

		// Unlike the class-based overload, this replaces the arguments; a null or empty bundle
		// leaves them unchanged.
		if (bundle != null && !bundle.isEmpty())
			targetFragment.setArguments(bundle);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right,
				R.anim.slide_out_left, R.anim.slide_in_left,
				R.anim.slide_out_right);
		transaction.replace(fragmentContainerId, targetFragment, targetFragTag);
		// This overload always pushes onto the back stack.
		transaction.addToBackStack(targetFragTag);
		transaction.commitAllowingStateLoss();
		L.i("add back stack>>>with fragment>>>>" + targetFragTag);
	}

	public void toPreFragment(FragmentManager fragmentManager, String backTag) {
		// INCLUSIVE removes the named entry and every entry above it, synchronously.
		fragmentManager.popBackStackImmediate(backTag,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);
		L.i("pop back stack>>>>>>" + backTag);
	}

}
