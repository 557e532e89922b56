/*
 * Tracks open activities in one static stack shared through a lazily created singleton. It
 * finishes them singly, by class or all at once. It starts new activities only when NetUtil
 * reports a network, showing a no-network tip dialog otherwise. addActivity also creates the
 * stack, so the lookup and finish methods need it to have run first.
 */
package com.jalrelix.android.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MyActivityManager {
	private static Stack<Activity>	activityStack;
	private static MyActivityManager instance;

	private MyActivityManager (){

	}

	public static MyActivityManager getMyActivityManager() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity( Activity activity ) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * The top is the last activity added; throws if none was added, because the stack is then null
	 * or empty.
	 */
	public Activity currentActivity() {

		return activityStack.lastElement();
	}

	public void finishActivity() {
		Activity activity = activityStack.lastElement();
		finishActivity(activity);
	}

	/**
	 * Finishes each tracked activity whose class is not listed. Example: stack A, B, B, C with
	 * list [A] leaves classes B, B, C, so finishActivity(Class) runs three times, closing both B
	 * instances and C.
	 */
	public void finishActivityOutSide( List<Class<?>> parmaClzz ) {
		List<Class<?>> clzz = new ArrayList<Class<?>>();
		for (Activity activity : activityStack) {
			clzz.add(activity.getClass());
		}

		clzz.removeAll(parmaClzz);
		for (Class<?> tmpClazz : clzz) {
			finishActivity(tmpClazz);
		}
	}

	public void finishActivity( Activity activity ) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void removeActivity( Activity activity ) {
		if (activity != null && MyActivityManager.activityStack != null) {
			MyActivityManager.activityStack.remove(activity);
		}
	}

	/**
	 * Keeps the last match while scanning from the bottom, so the instance nearest the top is
	 * finished; no match passes null and does nothing.
	 */
	public void finishActivity( Class<?> cls ) {
		L.e("activityStack=" + activityStack.size());
		Activity tmpActivity = null;
		for (Activity activity : activityStack) {
			L.e("cls=" + cls, "activity.getClass()" + activity.getClass());
			if (activity.getClass().equals(cls)) {
				tmpActivity = activity;
			}
		}
		finishActivity(tmpActivity);
	}

	/**
	 * Gives the same result as finishActivity(Class) but scans from the top and stops at the first
	 * match.
	 */
	public void finishLastActivity( Class<?> cls ) {
		Activity tmpActivity = null;
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			L.e("cls=" + cls, "activity.getClass()" + activity.getClass());
			if (activity.getClass().equals(cls)) {
				tmpActivity = activity;
				break;
			}
		}
		finishActivity(tmpActivity);
	}

	public void finishAllActivity() {
		L.e("activityStack." + activityStack.size());
		// The size is read once and the stack is cleared only after the loop, so the indices stay
		// valid while finishing.
		final int SIZE = activityStack.size();
		for (int i = 0; i < SIZE; i++) {
			if (null != activityStack.get(i)) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出APP，isBackground为false时结束进程
	 */
	@SuppressWarnings("deprecation")
	public void AppExit( Context context, Boolean isBackground ) {
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(context.getPackageName());
		}
		catch (Exception e) {
			
		}
		finally {
			// isBackground is unboxed here, so null throws; with false the process ends even when
			// the calls above failed.
			if (!isBackground) {
				// 注意，如果您有后台程序运行，请不要支持此句子
				System.exit(0);
			}
		}
	}

	// 启动activity基本函数
	public void startActivity( Context currentActivity, Class newActivity ) {
		startActivity(currentActivity, new Intent(currentActivity, newActivity));
	}

	public void startActivity( Context currentActivity, Intent newActivity ) {
		startActivity(currentActivity, newActivity, false);
	}

	public void startActivity( Context currentActivity, Intent newActivity, boolean isAnim ) {
		// When offline the activity is not started; a failed start, such as an unresolved intent,
		// is printed and swallowed.
		if (NetUtil.isNetAvailable(currentActivity)) {
			try {
				currentActivity.startActivity(newActivity);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			CommonTipsDialog.showDialog(currentActivity, currentActivity.getString(R.string.no_net_tip),
					R.mipmap.icon_failure);
		}
	}

	public void startActivity( Context currentActivity, Class newActivity, Bundle bundle ) {
		Intent intent = new Intent(currentActivity, newActivity);
		intent.putExtras(bundle);
		startActivity(currentActivity, intent);
	}

	public void startActivityForResult( Activity currentActivity, Intent newActivity, int requestCode,
			boolean isAnim ) {
		// Unlike startActivity, a failing start here is not caught and reaches the caller.
		if (NetUtil.isNetAvailable(currentActivity)) {
			currentActivity.startActivityForResult(newActivity, requestCode);
		}
		else {
			CommonTipsDialog.showDialog(currentActivity, currentActivity.getString(R.string.no_net_tip),
					R.mipmap.icon_failure);
		}
	}

	public void startActivityForResult( Activity currentActivity, Class newActivity, int requestCode ) {
		startActivityForResult(currentActivity, new Intent(currentActivity, newActivity), requestCode, false);
	}

}
