/*
 * Full-screen web page viewer: it loads the URL from the "url" intent extra into a WebView, shows
 * a progress bar until loading reaches 100, and puts the document title into the inherited
 * middleText once a page finishes. The settings enable JavaScript and DOM storage, turn off zoom,
 * form saving and caching, and add the app version to the user agent.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.RequestUrl;

public class OnlyShowWebView extends MyBaseActivity {

    private WebView webView;
    private ProgressBar progressbar_pb_wo;
    private String web_url;

    @Override
    protected int setLayoutId(){
        return R.layout.webview_onlyshow;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressbar_pb_wo = (ProgressBar) findViewById(R.id.progressbar_pb_wo);
        webView = (WebView) findViewById(R.id.webpage_wv_wo);



        web_url = getIntent().getStringExtra("url");


        setWebSettings();


        // The cookie is set only for the app's own pages, and before loadUrl, so the first
        // request already carries it.
        if (RequestUrl.isAppPage(web_url)){
            Tools.setCookie(OnlyShowWebView.this,web_url);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Below 100 the bar is shown and updated; at 100 it is hidden, and a later load
                // shows it again.
                if (newProgress == 100) {
                    progressbar_pb_wo.setVisibility(View.GONE);
                } else {
                    progressbar_pb_wo.setVisibility(View.VISIBLE);
                    progressbar_pb_wo.setProgress(newProgress);
                }

            }
        });


        webView.loadUrl(web_url);

        webView.setWebViewClient(new MyWebViewClient());
    }


    /**
     * Called before loadUrl, so the first request is made with these settings.
     */
    private void setWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(false);
        String ua = webSettings.getUserAgentString();
        // The default user agent is kept and followed by " android-jalrelix-" and the app version
        // name.
        webSettings.setUserAgentString(ua+" android-jalrelix-"+ Tools.getVersionName(this));// app+app版本
        // LOAD_NO_CACHE fetches every page from the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public void finish() {
        if (webView.canGoBack()) {
            super.finish();
        } else {
            super.finish();
        }
    }


    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // middleText is inherited from MyBaseActivity; it takes the document title each time a
            // page finishes.
            middleText.setText(view.getTitle());
        }
    }


}
