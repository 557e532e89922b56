/*
 * Shows the page from the "url" extra in a WebView under a challenge title. A bottom button is
 * shown when the "isSupport" extra is true. The button posts the project id from "id" to
 * PROJECT_CHECK, then either opens SubmitChallengeActivity or toasts the server message.
 * Logged-out users are sent to login with REQUEST_CHALLENGE_LOGIN and the project id, and the
 * LoginEvent handler resumes the check for the matching project. The "ajs" JavaScript interface
 * backed by WebViewAdapter is attached only for URLs RequestUrl.isAppPage accepts.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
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

public class ChallengeActivity extends BaseWebViewActivity implements View.OnClickListener {
    private Button mHelpConfirm;
    private RelativeLayout mBottomLayout;

    private WebViewAdapter wAdapter;
    private int mProjectId;
    private boolean mIsSupport;

    private String mWebUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findView();
        initWebView();
    }

    public void findView() {
        Bundle bundle = getIntent().getExtras();
        // All three extras are read here, so the intent must carry a Bundle with "url", "id" and
        // "isSupport".
        mWebUrl = bundle.getString("url");
        mProjectId = bundle.getInt("id");
        mIsSupport = bundle.getBoolean("isSupport");
        // Cookies are set only for app pages, before any load in initWebView.
        if (isAppHost(mWebUrl)) {
            Tools.setCookie(this, mWebUrl);
        }
        ((TextView) findViewById(R.id.middle_text)).setText(getString(R.string.challenge));
        findViewById(R.id.leftBtn).setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.webView);
        mHelpConfirm = (Button) findViewById(R.id.middle_button);
        mHelpConfirm.setText(getString(R.string.my_report));
        mWebView = (WebView) findViewById(R.id.webView);
        mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        // Without the "isSupport" flag, the bottom layout keeps the visibility set in its layout
        // file.
        if (mIsSupport) {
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
                if (!SaveUtil.getIntance().isLogin()) {
                    // The project id goes to login so the returning LoginEvent can be matched to
                    // this screen.
                    super.toLogin(MainActivity.REQUEST_CHALLENGE_LOGIN, mProjectId);
                } else {
                    submit();
                }
                break;
            default:
                break;
        }
    }

    public void startSubmit() {
        Bundle bundle = new Bundle();
        bundle.putInt("project_id", mProjectId);
        startActivity(this, SubmitChallengeActivity.class, bundle);
    }

    private void submit() {
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put("project_id", mProjectId + "");
        tempMap.put("type", "3");

        Response.Listener listener = new Response.Listener<HasSubmit>() {
            @Override
            public void onResponse(HasSubmit response) {
                // A false data flag opens the submit screen; a true one shows the response message
                // instead.
                if (!response.isData()) {
                    startSubmit();
                } else {
                    Tools.ToastMessage(ChallengeActivity.this, response.getMsg());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // A toast appears only for VolleyError subclasses; a plain VolleyError fails
                // silently.
                if (error.getClass() != VolleyError.class) Tools.ToastMessage(ChallengeActivity.this, getString(R.string.request_faile));
            }
        };
        GsonRequest<HasSubmit> request = new GsonRequest<HasSubmit>(
                Request.Method.POST, tempMap, RequestUrl.PROJECT_CHECK, HasSubmit.class,
                listener, errorListener
        );
        VolleyProxy.getInstance().add(request);
    }

    @Override
    protected int setWebViewLayoutId() {
        return R.layout.confirm_qusetion_activity;
    }

    public void onEventMainThread(LoginEvent event) {
        if (SaveUtil.getIntance().isLogin()) {
            int requestCode = event.getRequestCode();
            // Both the request code and the project id must match, so a login begun by another
            // challenge screen does not submit here.
            if (requestCode == MainActivity.REQUEST_CHALLENGE_LOGIN && mProjectId == event.getProjectId()) {
                submit();
            }
        }
    }

    private void initWebView() {
        wAdapter = new WebViewAdapter(this, mWebView);
        WebSettings settings = mWebView.getSettings();
        // Caching is turned off so the page is fetched from the network on each load.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Appends " android-client-" and the app version name to the default user agent string.
        settings.setUserAgentString(settings.getUserAgentString() + " android-client-" + Tools.getVersionName(this));
        // Removes the JavaScript interface named "searchBoxJavaBridge_" from the WebView.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge is added or removed on each navigation, so pages outside the app host
                // lose access to "ajs".
                if (isAppHost(url)) {
                    view.addJavascriptInterface(wAdapter, "ajs");
                } else {
                    view.removeJavascriptInterface("ajs");
                }
                // Passing the base result through lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        // Nothing is loaded when the url extra is empty.
        if (!StringUtils.isEmpty(mWebUrl)) {
            mWebView.loadUrl(mWebUrl);
            if (isAppHost(mWebUrl)) {
                // The first page does not pass through shouldOverrideUrlLoading, so its bridge is
                // attached here.
                mWebView.addJavascriptInterface(wAdapter, "ajs");
            }
        }
    }

    private boolean isAppHost(String url) {
        return RequestUrl.isAppPage(url);
    }

    public void cancelQuestionSuccess() {
        // Posts a RefreshData event carrying 0 and this project id.
        EventBus.getDefault().post(new RefreshData(0, mProjectId));
    }

    /**
     * Opens the profile screen with the same "uid" and "name" keys used by the other list screens.
     */
    public void showUserInfo(int uid, String name) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putString("name", name);
        startActivity(this, PersonalHomepageActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so login events stop reaching this activity once it
        // is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
