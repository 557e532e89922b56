/*
 * Shows a web page passed in by the launching intent and, for supported projects, a button that
 * starts a confirmation submission for one project. Clicking the button checks the saved login
 * state: a logged-in user triggers a POST check against the server, and a logged-out user is sent
 * to login. The login result comes back as a LoginEvent on EventBus, which resubmits the check for
 * the matching project. If the server's data flag is false, SubmitConfirmActivity opens with the
 * project id; otherwise the server's message is toasted. EventBus registration is held from
 * onCreate until onDestroy.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.WebViewAdapter;
import com.jalrelix.android.base.BaseWebViewActivity;
import com.jalrelix.android.bean.pull.HasSubmit;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

public class ConfirmActivity extends BaseWebViewActivity implements View.OnClickListener{
	
	private String mWebUrl;
	private WebViewAdapter wAdapter;
	private Button mHelpConfirm;
	private boolean mIsSupport;
	private RelativeLayout mBottomLayout;
	private int mProjectId;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
        // findView must run first, since initWebView reads mWebUrl and mWebView, which findView
        // assigns.
        findView();
        initWebView();
	}
	
	public void findView() {
		// Expects the launching intent to carry "url", "id" and "isSupport"; a missing id reads as
		// 0 and a missing flag as false.
		Bundle extras = getIntent().getExtras();
		mWebUrl = extras.getString("url");
		mProjectId = extras.getInt("id");
		mIsSupport = extras.getBoolean("isSupport");
		// 如果是本站的地址，添加cookie
		if (RequestUrl.isAppPage(mWebUrl)) {
			Tools.setCookie(ConfirmActivity.this, mWebUrl);
		}
		
		TextView middleText = (TextView)findViewById(R.id.middle_text);
		middleText.setText(getString(R.string.confirmed));
		findViewById(R.id.leftBtn).setOnClickListener(this);
		mWebView = (WebView)findViewById(R.id.webView);
		mHelpConfirm = (Button)findViewById(R.id.middle_button);
		mHelpConfirm.setText(getString(R.string.help_confirmed));
		mWebView = (WebView) findViewById(R.id.webView);
		mBottomLayout = (RelativeLayout)findViewById(R.id.bottom_layout);
		// The bottom layout holding the button is only made visible here; when the flag is false,
		// its visibility stays as the layout defines it.
		if(mIsSupport){
			mBottomLayout.setVisibility(View.VISIBLE);
		}
		
		
		mHelpConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.middle_button:
			// Without a login, the request code and project id go with the login request so the
			// LoginEvent handler can route the result back to this project.
			if(!SaveUtil.getIntance().isLogin()){
				super.toLogin(MainActivity.REQUEST_CONFIRM_LOGIN,mProjectId);
			}else{
				submit();
			}
			break;
		}
	}
	
	/** 开始提交认证 **/
	public void startSubmit() {
		Bundle b = new Bundle();
		b.putInt("project_id", mProjectId);
		startActivity(this, SubmitConfirmActivity.class, b);
	}
	
	/**
	 * 请求是否可提交认证数据
	 * */
	private void submit() {
		Map<String, String> params = new HashMap<String, String>();
		// The project id is sent as its decimal string; for example, 42 becomes "42".
		params.put("project_id", mProjectId + "");
		params.put("type", "2");
		Response.Listener<HasSubmit> listener = new Response.Listener<HasSubmit>() {
			@Override
			public void onResponse(HasSubmit response) {
				// A false data flag means submission may proceed; a true one shows the server's
				// message and stays on this screen.
				if(!response.isData()){
					startSubmit();
				}else{
					Tools.ToastMessage(ConfirmActivity.this, response.getMsg());
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// Server refusals and a missing network already show their message.
				if (error.getClass() != VolleyError.class) Tools.ToastMessage(ConfirmActivity.this, getString(R.string.request_faile));
			}
		};
		GsonRequest<HasSubmit> request = new GsonRequest<HasSubmit>(Request.Method.POST, params, RequestUrl.PROJECT_CHECK,
				HasSubmit.class, listener, errorListener);
		VolleyProxy.getInstance().add(request);
	}
	
	/**
	 * EventBus calls this on the main thread; it acts only for REQUEST_CONFIRM_LOGIN events whose
	 * project id equals this screen's, so logins started elsewhere do not submit here.
	 */
	public void onEventMainThread(LoginEvent event) {
		if (SaveUtil.getIntance().isLogin()) {
			switch (event.getRequestCode()) {
			case MainActivity.REQUEST_CONFIRM_LOGIN:
				if(mProjectId == event.getProjectId()){
					submit();
				}
				break;
			}
		}
	}
	
	/***********************httpwebview********************************/
	
	private void initWebView() {
		wAdapter = new WebViewAdapter(this, mWebView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);// 设置js
		// Appends a client marker to the default agent; for example, version name "2.1" adds "
		// android-jalrelix-2.1".
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " android-jalrelix-" + Tools.getVersionName(this));
		// Removes any bridge the platform injects under this name, so page scripts see only the
		// interface added below.
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// With an empty URL nothing is loaded and no bridge is added.
		if (!StringUtils.isEmpty(mWebUrl)) {
			if (RequestUrl.isAppPage(mWebUrl)) {
				// The "ajs" bridge is exposed only to the app's own pages; other URLs load without
				// it.
				mWebView.addJavascriptInterface(wAdapter, "ajs");
			}
			mWebView.loadUrl(mWebUrl);
		}
	}

	@Override
	protected int setWebViewLayoutId() {
		// Supplies the layout the base class inflates, which must contain the webView,
		// middle_button and bottom_layout ids used in findView.
		return R.layout.confirm_qusetion_activity;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	
}
