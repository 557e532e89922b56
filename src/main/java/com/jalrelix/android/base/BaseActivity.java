package com.jalrelix.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import com.jalrelix.android.UiUtil.CustomDialog;
import com.jalrelix.android.util.permission.SPermission;

/**
 * Base of the screens without the common header (MainActivity and the start and login screens).
 * Like MyBaseActivity it keeps itself in MyActivityManager's stack while it lives.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Id of the tab fragment that last navigated away from this activity; the tab fragments set
	 * it before they open a screen.
	 */
	public int fragmentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager.getMyActivityManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager.getMyActivityManager().removeActivity(this);
	}

	/**
	 * Answers of the system permission dialog go to the SPermission request that asked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Two-button dialog whose message may hold clickable spans. It cannot be dismissed without a
	 * button.
	 */
	public void showDialog(String title, Spanned msg, View.OnClickListener ok, View.OnClickListener cancel,
			String okText, String cancelText) {
		new CustomDialog.Builder().create(this)
				.setTitle(title)
				.setMessage(msg, Gravity.LEFT)
				.setRightButton(okText, ok)
				.setLeftButton(cancelText, cancel)
				.setCancelable(false)
				.show();
	}

	public void showDialog(String title, String msg, View.OnClickListener ok, View.OnClickListener cancel,
			String okText, String cancelText) {
		new CustomDialog.Builder().create(this)
				.setTitle(title)
				.setMessage(msg)
				.setRightButton(okText, ok)
				.setLeftButton(cancelText, cancel)
				.setCancelable(false)
				.show();
	}

	/**
	 * One-button dialog.
	 */
	public void showDialog(String msg, View.OnClickListener ok, String okText, boolean cancelable) {
		new CustomDialog.Builder().create(this)
				.setMessage(msg)
				.setRightButton(okText, ok)
				.setCancelable(cancelable)
				.show();
	}
}
