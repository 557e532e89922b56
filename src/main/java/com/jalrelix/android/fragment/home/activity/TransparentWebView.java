/*
 * Shows the page from the "url" extra in a WebView over a transparent background, as an overlay
 * without the base header. The WebView is configured before loading: no caching, JavaScript and
 * DOM storage on, zoom allowed, and a user agent carrying the app version. Both the close image
 * and the back key finish with the transparent_alpha_out exit animation. The installed Chrome and
 * view clients only delegate to their default behaviour.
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
import android.widget.ImageView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.RequestUrl;

/**
 * 透明框
 */

public class TransparentWebView extends MyBaseActivity {

    private String web_url;
    private WebView webView;
    private ImageView close_support_tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Cleared before super.onCreate so the flag is already false while the base class's
        // onCreate runs.
        hasHeadView = false;
        super.onCreate(savedInstanceState);
        web_url = getIntent().getStringExtra("url");

        findView();
        // Settings and clients are applied before loadUrl so the first load already uses them.
        setWebSetting();
        // Cookies are set only for the app's own pages, and before loadUrl so the first request
        // carries them.
        if (RequestUrl.isAppPage(web_url)) {
            Tools.setCookie(this, web_url);
        }
        webView.loadUrl(web_url);
    }

    public void findView() {
        webView = (WebView) findViewById(R.id.webView);
        close_support_tip = (ImageView) findViewById(R.id.close_support_tip);
        close_support_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish: no enter animation, and the overlay fades out with
                // transparent_alpha_out.
                overridePendingTransition(0, R.anim.transparent_alpha_out);
            }
        });
    }

    private void setWebSetting() {

        WebSettings webSettings = webView.getSettings();
        // With the app cache off and LOAD_NO_CACHE, each page load goes to the network instead of
        // reusing stored copies.
        webSettings.setAppCacheEnabled(false);

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 启用 DOM 存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);


        // Appending " android-sampleapp-" and the version name to the platform agent lets the
        // server tell app requests and builds apart through the User-Agent header.
        String ua = webSettings.getUserAgentString() + " android-sampleapp-" + Tools.getVersionName(this);

        webSettings.setUserAgentString(ua);

        // Older Android releases register this JavaScript object on WebViews themselves; removing
        // it leaves page script without access to it.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // 实现webview透明化
        int bgColor = 0x0000;
        webView.setBackgroundColor(bgColor);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Having any WebViewClient makes navigation stay inside this WebView instead of being
        // handed to another app; the overrides here only call the defaults.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request,
                        error);
            }

        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.transparent_layout;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Gives the back key the same fade-out exit as the close image.
        overridePendingTransition(0, R.anim.transparent_alpha_out);
    }
}
