/*
 * Loads one page into the activity's WebView and keeps the "ajs" bridge in step with navigation.
 * The bridge is added for the first url in onCreate, then rebound for each target url in
 * shouldOverrideUrlLoading and before each back step in goBackWithBridge. The back key and the
 * left button walk the web history first, and close the screen only when there is no history left.
 * Subclasses supply their own bridge through createJsBridge, as WalletWebViewActivity does.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.WebViewAdapter;
import com.jalrelix.android.base.BaseWebViewActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.RequestUrl;

/**
 * Shows the web page of the "url" extra under the "title" extra (the page's own title when none
 * is given). Pages of the app's own domain get its cookies and the "ajs" bridge. The screen
 * closes with RESULT_OK when the page reported a change through the bridge.
 */
public class WebViewActivity extends BaseWebViewActivity {

    /**
     * Holds the "title" extra so that onPageFinished can tell whether a caller title was given; an
     * empty one lets the page's own title fill the bar.
     */
    private String title;
    /**
     * Created once per screen; the same instance is added again each time navigation returns to an
     * app-domain page.
     */
    private Object jsBridge;
    /**
     * Stays false unless setStatusChanged is called; it only decides between RESULT_OK and
     * RESULT_CANCELED when the screen finishes.
     */
    private boolean isStatusChanged = false;

    @Override
    protected int setWebViewLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String webUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            middleText.setText(title);
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    goBackWithBridge();
                } else {
                    finishByStatus();
                }
            }
        });
        // Must be found before createJsBridge runs, because the default bridge is built with
        // mWebView and would otherwise get the value it held before this line.
        mWebView = (WebView) findViewById(R.id.webView);
        jsBridge = createJsBridge();
        initWebView();
        // With no url nothing is loaded and the view stays blank.
        if (!StringUtils.isEmpty(webUrl)) {
            // loadUrl does not pass through shouldOverrideUrlLoading, so the first page's cookies
            // and bridge are set here.
            if (isAppDomain(webUrl)) {
                Tools.setCookie(this, webUrl);
                mWebView.addJavascriptInterface(jsBridge, "ajs");
            }
            mWebView.loadUrl(webUrl);
        }
    }

    /**
     * The object the page reaches as "ajs".
     */
    protected Object createJsBridge() {
        return new WebViewAdapter(this, mWebView);
    }

    private boolean isAppDomain(String url) {
        return RequestUrl.isAppPage(url);
    }

    // The bridge follows the page: only app-domain pages keep it.
    private void bindBridgeFor(WebView view, String url) {
        if (isAppDomain(url)) {
            view.addJavascriptInterface(jsBridge, "ajs");
        } else {
            view.removeJavascriptInterface("ajs");
        }
    }

    /**
     * Rebinds for the entry being returned to before going back. For example, with history [app
     * page, outside page] at index 1, the bridge is added again for the app page. Callers only
     * come here when canGoBack is true.
     */
    private void goBackWithBridge() {
        WebBackForwardList list = mWebView.copyBackForwardList();
        int index = list.getCurrentIndex();
        if (index > 0) {
            bindBridgeFor(mWebView, list.getItemAtIndex(index - 1).getUrl());
        }
        mWebView.goBack();
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // The app suffix and version are appended to the platform's default agent string, not put
        // in its place.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ConstantString.UA_SUFFIX
                + BaseApplication.versionName);
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default answer, so the WebView still loads the url itself; only the
                // bridge changes.
                bindBridgeFor(view, url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A caller title always wins. The page title is used only when no title was given
                // and the page reports a non-empty one.
                if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(view.getTitle())) {
                    middleText.setText(view.getTitle());
                }
            }
        });
    }

    @Override
    public void setStatusChanged(boolean isStatusChanged) {
        this.isStatusChanged = isStatusChanged;
    }

    private void finishByStatus() {
        setResult(isStatusChanged ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishByStatus();
    }

    /**
     * With history, the back key is consumed here to go back in the page. Otherwise it falls to
     * the default handling, which ends in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            goBackWithBridge();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
