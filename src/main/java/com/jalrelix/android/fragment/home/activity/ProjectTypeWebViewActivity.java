/*
 * Shows a web page whose URL and title come from intent extras, and exposes a WebViewAdapter to
 * page scripts as "ajs" only while the page being loaded passes RequestUrl.isAppPage. The bridge
 * is added or removed at three points: on the first load, in shouldOverrideUrlLoading, and in
 * goBackWithBridge, which checks the previous history entry's URL. The back key walks the web
 * history first and finishes the activity only when no history is left, with RESULT_OK if
 * setStatusChanged(true) was called and RESULT_CANCELED otherwise. When category_id is 0, a header
 * button opens a bottom dialog that leads to ProjectTypeSelectActivity for the same project id.
 */
package com.jalrelix.android.fragment.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.WebViewAdapter;
import com.jalrelix.android.base.BaseWebViewActivity;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectTypeSelectEvent;
import com.jalrelix.android.util.volley.RequestUrl;

public class ProjectTypeWebViewActivity extends BaseWebViewActivity {


    private WebView webView;
    /**
     * Defaults to -1 when the extra is absent, so only an explicit 0 shows the right header
     * button.
     */
    private int category_id;
    private String title;
    public BottomDialog myPopupWindow;
    /**
     * Read from the "id" extra with a default of 0, and passed to every screen opened from here
     * and in the event that showRightBtn posts.
     */
    private int mProjectId;
    private String web_url;
    private WebViewAdapter wAdapter;
    private boolean isStatusChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category_id = getIntent().getIntExtra("category_id", -1);
        wAdapter = new WebViewAdapter(this, webView);
        web_url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initHeaderView();
        initWebView();
        mProjectId = getIntent().getIntExtra("id", 0);
        // Cookie setup runs only for URLs that isAppDomain accepts, and it runs before loadUrl
        // below.
        if (isAppDomain(web_url)) {
            Tools.setCookie(this, web_url);
        }

        // When StringUtils.isEmpty reports the URL as empty, nothing is loaded and no bridge is
        // attached.
        if (!StringUtils.isEmpty(web_url)) {
            webView.loadUrl(web_url);
            if (isAppDomain(web_url)) {
                webView.addJavascriptInterface(wAdapter, "ajs");
            }
        }
        if (!StringUtils.isEmpty(title)) {
            // This is only the first header text, because onPageFinished replaces it with the
            // loaded document's title.
            middleText.setText(title);
        }
    }

    @Override
    public void setStatusChanged(boolean status){
        isStatusChanged = status;
    }

    private boolean isAppDomain(String url) {
        return RequestUrl.isAppPage(url);
    }

    /**
     * Sets up the bridge for the page about to be shown, which is the history entry just before
     * the current one. Example: with history [app page, external page] and current index 1, index
     * 0 is an app page, so "ajs" is added before goBack. An index below 0 removes the bridge. Both
     * callers check canGoBack first.
     */
    private void goBackWithBridge() {
        WebBackForwardList list = webView.copyBackForwardList();
        int index = list.getCurrentIndex() - 1;
        if (index >= 0 && isAppDomain(list.getItemAtIndex(index).getUrl())) {
            webView.addJavascriptInterface(wAdapter, "ajs");
        } else {
            webView.removeJavascriptInterface("ajs");
        }
        webView.goBack();
    }

    private void initHeaderView() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    goBackWithBridge();
                } else {
                    finishByStatus();
                }
            }
        });

        if (category_id == 0) {
            showRightBtn("");
        }

    }

    /**
     * Runs inside runOnUiThread so it can be called off the main thread. An empty type only shows
     * the button, while a non-empty type also posts a ProjectTypeSelectEvent with mProjectId, 0
     * and that type.
     */
    public void showRightBtn(final String type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setImageResource(R.drawable.personal_more_select);
                rightBtn.setOnClickListener(ProjectTypeWebViewActivity.this);
                if (!StringUtils.isEmpty(type)) {
                    EventBus.getDefault().post(new ProjectTypeSelectEvent(mProjectId, 0, type));
                }
            }
        });

    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // Caching is disabled and LOAD_NO_CACHE is set, so pages are not served from the WebView
        // cache.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);//值设置成true才能执行js
        String userAgent = webSettings.getUserAgentString();
        // Appends a marker containing the app's version name to the default user agent.
        webSettings.setUserAgentString(userAgent + " android-sampleapp-" + Tools.getVersionName(this));
        // Removes any object exposed to page scripts under searchBoxJavaBridge_.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checks the navigation target so the "ajs" bridge follows link clicks. Returning
                // the superclass result lets the WebView load the URL itself.
                if (isAppDomain(url)) {
                    view.addJavascriptInterface(wAdapter, "ajs");
                } else {
                    view.removeJavascriptInterface("ajs");
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Replaces the header text with the document title after each page load.
                middleText.setText(view.getTitle());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // dismissLoading is called on a load error as well as in onPageFinished.
                super.onReceivedError(view, request, error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                    }
                });
            }

        });
    }


    @Override
    public void onClick(View v) {
        // Handles the right header button here and passes other view ids to the base class.
        switch (v.getId()) {
            case R.id.rightBtn:
                showMyPop();
                break;
            default:
                super.onClick(v);
                break;
        }

    }


    /**
     * Builds a new BottomDialog on each call and replaces the myPopupWindow reference. It relabels
     * the confirm text and hides takephoto_Btn from the shared layout.
     */
    public void showMyPop() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View vPopWindow = inflater.inflate(R.layout.pop_delproject_dialog, null, false);
        TextView if_text = (TextView) vPopWindow.findViewById(R.id.ok_text);
        TextView cancel_text = (TextView) vPopWindow.findViewById(R.id.cancel_text);
        if_text.setText(R.string.change_project_type);


        vPopWindow.findViewById(R.id.takephoto_Btn).setVisibility(View.GONE);
        if_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog before opening the type-selection screen.
                dismissMyPop();
                toConfirm();

            }
        });
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMyPop();
            }
        });
        myPopupWindow = new BottomDialog(this);
        myPopupWindow.setContentView(vPopWindow);
        myPopupWindow.show();
    }

    public void toConfirm() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", mProjectId);
        startActivity(this, ProjectTypeSelectActivity.class, bundle);

    }

    /**
     * Example: for project id 42 the URL is CONFIRM_LIST_SHOW + "?project_id=42&type=2".
     * toChallengeList differs only in using type=3 and ChallengeActivity.
     */
    public void toConfirmList() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", mProjectId);
        bundle.putBoolean("isSupport", false);
        bundle.putString("url", RequestUrl.CONFIRM_LIST_SHOW + "?project_id=" + mProjectId + "&type=2");
        startActivity(this, ConfirmActivity.class, bundle);
    }

    public void toChallengeList() {
        Bundle bundle = new Bundle();
        bundle.putInt("id", mProjectId);
        bundle.putBoolean("isSupport", false);
        bundle.putString("url", RequestUrl.CONFIRM_LIST_SHOW + "?project_id=" + mProjectId + "&type=3");
        startActivity(this, ChallengeActivity.class, bundle);
    }


    public void dismissMyPop() {
        // The null check is needed because this can run before showMyPop has ever created a
        // dialog.
        if (myPopupWindow != null && myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
        }
    }

    /**
     * The result code is set before finish so the calling activity receives it.
     */
    private void finishByStatus(){
        if (isStatusChanged) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishByStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while web history remains, so the activity closes only after the
        // first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            goBackWithBridge();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int setWebViewLayoutId() {
        return R.layout.fragment_web_view;
    }

}
