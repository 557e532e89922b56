/*
 * Exposes methods to page JavaScript in a WebView through @JavascriptInterface. They show toasts,
 * loading indicators and a one- or two-button confirm dialog in the hosting WalletWebViewActivity,
 * and pass withdrawal and status-change events to it. Variants that take a JSON string parse it
 * with Gson into a small bean before acting. Dialog buttons and sendToJs reply to the page by
 * loading a javascript: URL on mWebView, which only the two-argument constructor sets; the other
 * constructors leave it null.
 */
package com.jalrelix.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.bean.pull.WebBean;
import com.jalrelix.android.bean.pull.WebToastMessageBean;
import com.jalrelix.android.fragment.home.activity.WalletWebViewActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.view.JalrelixCommonDialog;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Set;

public class WalletWebViewAdapter {

    /**
     * Type codes for showToast: "0" picks the failure icon, "1" the success icon, anything else
     * the cancel icon.
     */
    public static final String ST_0 = "0";
    public static final String ST_1 = "1";
    public static final String ST_2 = "2";

    private WebView mWebView;
    /**
     * Button labels taken from the page's buttons map in iteration order: the first labels the OK
     * button, the second the cancel button.
     */
    String firstButtonKey = "";
	String secondButtonKey = "";

    private WalletWebViewActivity mContext;

    public WalletWebViewAdapter() {

    }

    public WalletWebViewAdapter(WalletWebViewActivity context) {
        this.mContext = context;
    }

    public WalletWebViewAdapter(WalletWebViewActivity context, WebView webView) {
        this.mContext = context;
        this.mWebView = webView;
    }

    /**
     * 提示框，自定义
     * @param type
     * @param msg 提示语
     */
    @JavascriptInterface
    public void showToast(String type, String msg) {
        int iconViewId;
        if (ST_0.equals(type)) {
            iconViewId = R.mipmap.icon_failure;
        } else if (ST_1.equals(type)) {
            iconViewId = R.mipmap.icon_succeed;
        } else {
            iconViewId = R.mipmap.icon_cancel;
        }
        Tools.ToastMessage(mContext, msg, iconViewId);
    }

    /**
     * Gson target for withDraw(String); JSON keys must be named hasPayoff and canWithdraw, and
     * absent keys stay 0.
     */
    class WithdrawBin {
        int canWithdraw;

        int hasPayoff;

        public int getHasPayoff() {
            return hasPayoff;
        }

        public void setHasPayoff(int hasPayoff) {
            this.hasPayoff = hasPayoff;
        }

        public int getCanWithdraw() {
            return canWithdraw;
        }

        public void setCanWithdraw(int canWithdraw) {
            this.canWithdraw = canWithdraw;
        }
    }

    @JavascriptInterface
    public void showMessage (String msg){
        Gson g = new Gson();
        WebToastMessageBean bean = (WebToastMessageBean)g.fromJson(msg, WebToastMessageBean.class);
        if (bean == null) {
            return;
        }
        int iconViewId;
        // The numeric type mapping differs from showToast: 0 is success, 1 is cancel, and any
        // other value is failure. For example {"type":2,"message":"x"} shows "x" with the failure
        // icon.
        if (bean.getType() == 0)
            iconViewId = R.mipmap.icon_succeed;
        else if (1 == bean.getType()) {
            iconViewId = R.mipmap.icon_cancel;
        } else {
            iconViewId = R.mipmap.icon_failure;
        }
        Tools.ToastMessage(mContext, bean.getMessage(), iconViewId);
    }

    /**
     * 提现
     */
    @JavascriptInterface
    public void withDraw(int hasPayoff, int canWithdraw) {
        mContext.withDraw(hasPayoff, canWithdraw);
    }

    /**
     * Parses JSON such as {"hasPayoff":1,"canWithdraw":0} and delegates to the int overload, so
     * the activity gets the same call either way.
     */
    @JavascriptInterface
    public void withDraw(String msg) {
        Gson g = new Gson();
        WithdrawBin bin = (WithdrawBin)g.fromJson(msg, WithdrawBin.class);
        withDraw(bin.getHasPayoff(), bin.getCanWithdraw());
    }

    @JavascriptInterface
    public void updateStatus() {
        mContext.setStatusChanged(true);
    }

    @JavascriptInterface
    public void startLoading(String message) {
        Gson g = new Gson();
        final WebToastMessageBean bean = (WebToastMessageBean)g.fromJson(message, WebToastMessageBean.class);
        if (bean == null) {
            return;
        }
        // Bridge methods are invoked off the UI thread, so dialog work is posted to it here and in
        // stopLoading.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.showLoading(bean.getMessage());
            }
        });
    }

    @JavascriptInterface
    public void stopLoading() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.dismissLoading();
            }
        });
    }

    /**
     * Passes the raw message straight to the activity, unlike startLoading, which expects JSON and
     * posts to the UI thread.
     */
    @JavascriptInterface
    public void showLoading(String message) {
        mContext.showLoading(message);
    }

    @JavascriptInterface
    public void dismissLoading() {
        mContext.dismissLoading();
    }

    /**
     * 确认框，自定义
     * @param message
     */
    @JavascriptInterface
    public void showAlert(String message) {
        final JalrelixCommonDialog dialog;
        try {
            L.e("web showAlert" + message.toString());

            Gson g = new Gson();
            final WebBean bean = (WebBean)g.fromJson(message, WebBean.class);
            Set<String> set = bean.getButtons().keySet();
            Iterator it = set.iterator();
            // Reset so the loop below takes the first key as the OK label; any further keys go to
            // secondButtonKey, and with three or more the last one wins.
            firstButtonKey = "";
            while (it.hasNext()) {
                if (StringUtils.isEmpty(firstButtonKey)) {
                    firstButtonKey = (String) it.next();
                } else {
                    secondButtonKey = (String) it.next();
                }
            }

            // Final copies let the click listeners look up the right snippet after the method
            // returns.
            final String okKey = firstButtonKey;
            final String cancelKey = secondButtonKey;
            dialog = new JalrelixCommonDialog(mContext, R.style.customDialogStyle);
            View delDialogView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_del_dialog, null);
            TextView title = (TextView) delDialogView.findViewById(R.id.dialog_title);
            title.setText(bean.getWord());

            Button dialogOk = (Button) delDialogView.findViewById(R.id.dialog_button_ok);
            Button dialogCancel = (Button) delDialogView.findViewById(R.id.dialog_button_cancel);
            dialogOk.setText(firstButtonKey);

            if (set.size() == 1) {
                dialogCancel.setVisibility(View.GONE);
            } else {
                dialogCancel.setVisibility(View.VISIBLE);
                dialogCancel.setText(secondButtonKey);
            }

            dialogOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The snippet for the OK label is looked up at tap time and run by
                            // loading it as a javascript: URL.
                            String str = "javascript:" + bean.getButtons().get(okKey);
                            mWebView.loadUrl(str);
                        }
                    });
                }});

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs the snippet stored under the cancel label in the same way.
                            String str = "javascript:" + bean.getButtons().get(cancelKey);
                            mWebView.loadUrl(str);
                        }
                    });

                }});

            dialog.setContentView(delDialogView);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendToJs(String fs, String data) {
        // escape the argument so it stays inside the single-quoted JS string literal
        String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // For example, sendToJs("cb", "it's") loads javascript:cb('it\'s'). A null data becomes
        // the literal text null inside the quotes, giving cb('null').
        String callUrl = "javascript:" + fs + "('" + escaped + "')";
        mWebView.loadUrl(callUrl);
    }


}
