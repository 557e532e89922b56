package com.jalrelix.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The app's plain dialog without a title bar; callers give it their own content view.
 */
public class JalrelixCommonDialog extends Dialog {

	public JalrelixCommonDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public JalrelixCommonDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
