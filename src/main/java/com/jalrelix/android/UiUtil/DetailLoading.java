/*
 * A loading dialog that shows loading_layout over an Activity. The context passed in is cast to
 * Activity, so it has to be one. show() does nothing once that activity is finishing. A back key
 * press is reported to an optional listener, and the key-down is marked as handled.
 */
package com.jalrelix.android.UiUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jalrelix.android.R;

public class DetailLoading extends Dialog {
	Activity mParentActivity;

	public DetailLoading(Context context) {
		super(context, R.style.dialog);
		mParentActivity = (Activity) context;
	}

	private DetailLoading(Context context, int theme) {
		super(context, theme);
		mParentActivity = (Activity) context;
	}

	private onDialogClickBackListener listener;
	public interface onDialogClickBackListener {
		public void onDialogClickBack();
	}
	public void setOnDialogClickBackListener(onDialogClickBackListener listener){
		this.listener = listener;
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
	}

	@Override
	public void show() {
		// When the activity is finishing, no window is shown for a screen that is already closing.
		if (mParentActivity != null && !mParentActivity.isFinishing()) {
			super.show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			event.startTracking();
			if(listener!=null){
				listener.onDialogClickBack();
			}
			return true;
		}
		return false; // 默认返回 false
	}
}
