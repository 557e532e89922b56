/*
 * Base for activities hosting a WebView: it supplies the layout through setWebViewLayoutId and
 * keeps a status-changed flag that the JavaScript bridge sets.
 */
package com.jalrelix.android.base;

import android.os.Bundle;
import android.webkit.WebView;

public abstract class BaseWebViewActivity extends MyBaseActivity {
	protected WebView				mWebView;
	private boolean					isStatusChanged	= false;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * 动态设置状态是否发送变化
	 */
	public void setStatusChanged( boolean isStatusChanged ) {
		this.isStatusChanged = isStatusChanged;
	}
	
	/**
	 * Routes the parent's layout hook to the WebView one, so subclasses implement only
	 * setWebViewLayoutId.
	 */
	@Override
	protected int setLayoutId() {
		return setWebViewLayoutId();
	}
	
	/**
	 * 设置WebViewActivity的布局
	 */
	protected abstract int setWebViewLayoutId();

}
