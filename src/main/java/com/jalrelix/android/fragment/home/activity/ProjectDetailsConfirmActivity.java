/*
 * Shows a project page in a WebView, using the intent's "project_id" and "url" extras, with a
 * confirm button in a bottom bar. Pressing the button while logged out starts a login tagged with
 * REQUEST_CONFIRM_LOGIN and the project id. Pressing it while logged in posts a PROJECT_CHECK
 * request, and the answer either opens SubmitConfirmActivity or shows the server's message. The
 * activity is on the EventBus from onCreate to onDestroy. A matching LoginEvent reruns the check,
 * and a RefreshData event for the same project calls the page's changeProjectData script.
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
import com.jalrelix.android.util.eventbus.event.RefreshData;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认项目详情
 */
public class ProjectDetailsConfirmActivity extends BaseWebViewActivity
		implements View.OnClickListener {

	private Button mHelpConfirm;
	private WebViewAdapter wAdapter;

	private RelativeLayout mBottomLayout;
	private String mWebUrl;
	/**
	 * Read once from the extras; getInt gives 0 when "project_id" is absent, and every request,
	 * bundle and event match below uses this value.
	 */
	private int mProjectId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		// findView must run first, because initWebView reads the mWebView and mWebUrl it sets.
		findView();
		initWebView();
	}

	public void findView() {
		Bundle bundle = getIntent().getExtras();
		mProjectId = bundle.getInt("project_id");
		mWebUrl = bundle.getString("url");
		
		//判断是否是官方项目
		if (RequestUrl.isAppPage(mWebUrl)) {
			Tools.setCookie(this, mWebUrl);
		}

		TextView text = (TextView) findViewById(R.id.middle_text);
		text.setText(getString(R.string.project_confirm_title));
		findViewById(R.id.leftBtn).setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);

		mHelpConfirm = (Button) findViewById(R.id.middle_button);
		mHelpConfirm.setText(getString(R.string.help_confirmed));
		mWebView = (WebView) findViewById(R.id.webView);
		mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		// The bottom bar holding the confirm button is shown explicitly here.
		mBottomLayout.setVisibility(View.VISIBLE);
		mHelpConfirm.setOnClickListener(this);

	}

	@Override
	protected int setWebViewLayoutId() {
		return R.layout.confirm_qusetion_activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.middle_button:
			if (!SaveUtil.getIntance().isLogin()) {
				// The request code and project id passed here are the values
				// onEventMainThread(LoginEvent) checks before resubmitting after login.
				toLogin(MainActivity.REQUEST_CONFIRM_LOGIN, mProjectId);
				return;
			}
			submit();
			break;
		}
	}

	public void startSubmit() {
		Bundle bundle = new Bundle();
		bundle.putInt("project_id", mProjectId);
		startActivity(this, SubmitConfirmActivity.class, bundle);
	}

	private void submit() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("project_id", mProjectId + "");
		// PROJECT_CHECK is sent with type "2", the same type value toConfirmList puts in its list
		// URL.
		params.put("type", "2");
		
		Response.Listener<HasSubmit> successListener = new Response.Listener<HasSubmit>() {
			@Override
			public void onResponse(HasSubmit response) {
				// isData() false means the check passed and the submit screen opens; true means
				// the server's message is toasted and the user stays here.
				if (!response.isData()) {
					startSubmit(); // 进入提交确认
				} else {
					Tools.ToastMessage(ProjectDetailsConfirmActivity.this, response.getMsg());
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoading();
				// Only subclasses of VolleyError raise the failure toast; an error whose class is
				// exactly VolleyError is dismissed without a message.
				if (error.getClass() != VolleyError.class) Tools.ToastMessage(ProjectDetailsConfirmActivity.this, getString(R.string.request_faile));
			}
		};

		GsonRequest<HasSubmit> request = new GsonRequest<HasSubmit>(
				Request.Method.POST, params, RequestUrl.PROJECT_CHECK,
				HasSubmit.class, successListener, errorListener);
		VolleyProxy.getInstance().add(request);
	}

	/**
	 * Only a login started from this screen for this project reacts; other logins are ignored.
	 * This path runs the same PROJECT_CHECK request as the button before opening SubmitConfirmActivity.
	 */
	public void onEventMainThread(LoginEvent event) {
		if (SaveUtil.getIntance().isLogin()
				&& event.getRequestCode() == MainActivity.REQUEST_CONFIRM_LOGIN
				&& mProjectId == event.getProjectId()) {
			submit();
		}
	}
	
	/**
	 * Events for other project ids are ignored; for this project the page reloads its data through
	 * its own changeProjectData function rather than reloading the URL.
	 */
	public void onEventMainThread(RefreshData event) {
		if (mProjectId == event.getProject_id()) {
			mWebView.loadUrl("javascript:changeProjectData()");
		}
	}

	/**
	 * 跳转支持者列表
	 */
	public void toConfirmList() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", mProjectId);
		bundle.putBoolean("isSupport", true);
		// Builds the list address from CONFIRM_LIST_SHOW, for example "?project_id=12&type=2" for
		// project 12, and opens ConfirmActivity with it.
		bundle.putString("url", RequestUrl.CONFIRM_LIST_SHOW
				+ "?project_id=" + mProjectId + "&type=2");
		startActivity(this, ConfirmActivity.class, bundle);
	}
	

	/**
	 * 跳转挑战者列表
	 */
	public void toChallengeList() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", mProjectId);
		bundle.putBoolean("isSupport", true);
		// Same extras as toConfirmList, but with type=3 and ChallengeActivity as the target;
		// "isSupport" is true here as well.
		bundle.putString("url", RequestUrl.CONFIRM_LIST_SHOW
				+ "?project_id=" + mProjectId + "&type=3");
		startActivity(this, ChallengeActivity.class, bundle);
	}

	private void initWebView() {
		wAdapter = new WebViewAdapter(this, mWebView);
		// WebView加载web资源
		WebSettings websetting = mWebView.getSettings();
		
		websetting.setAppCacheEnabled(false);// 关闭H5(APPCache)缓存功能
		
		// With the app cache off and LOAD_NO_CACHE, each load goes to the network, so the page
		// always shows current project data.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// 进行网站的缩放设置
		websetting.setSupportZoom(true);
		
		websetting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
		
		// 设置JAVA JS交互
		websetting.setJavaScriptEnabled(true);

		// 设置UserAgent
		String userAgentString = websetting.getUserAgentString();
		// Adds a suffix to the stock agent, giving "<default agent>
		// android-jalrelix-<versionName>", so server pages can tell they run inside the app.
		String userAgent = userAgentString + " android-jalrelix-" + Tools.getVersionName(this);
		websetting.setUserAgentString(userAgent);

		// Removes the JavaScript interface named searchBoxJavaBridge_ so loaded pages cannot call
		// it.
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Alerts are passed to the default WebChromeClient handling unchanged.
				return super.onJsAlert(view, url, message, result);
			}
		});

		// An empty or missing URL leaves the WebView blank, but the title and confirm button still
		// work.
		if (!StringUtils.isEmpty(mWebUrl)) {
			if (RequestUrl.isAppPage(mWebUrl)) {
				// The "ajs" bridge to WebViewAdapter is exposed only to the app's own pages; other
				// pages load without it.
				mWebView.addJavascriptInterface(wAdapter, "ajs");
			}
			mWebView.loadUrl(mWebUrl);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the bus, pairing with the registration in onCreate, so a finished
		// screen no longer receives LoginEvent or RefreshData.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
}
