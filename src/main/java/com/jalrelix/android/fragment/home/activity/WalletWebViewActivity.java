package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;

import com.jalrelix.android.adapter.WalletWebViewAdapter;
import com.jalrelix.android.fragment.my.activity.AuthenticationStatusActivity;
import com.jalrelix.android.fragment.my.activity.MobileChangeActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;

/**
 * The withdrawal page of the wallet ("id" 0) or of a project ("id" = project id). Its bridge is
 * WalletWebViewAdapter, whose withDraw starts a withdrawal.
 */
public class WalletWebViewActivity extends WebViewActivity {

    private int mProjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectId = getIntent().getIntExtra("id", 0);
    }

    @Override
    protected Object createJsBridge() {
        return new WalletWebViewAdapter(this, mWebView);
    }

    /**
     * Called from the page (off the main thread) with the amount that can be withdrawn. A user
     * who is not certified (cert_status 3) is sent to the certification status page first;
     * otherwise the phone is checked (MobileChangeActivity type 1), which leads on to
     * WalletWithdrawActivity with the project id and the amount. hasPayoff is not used here.
     */
    public void withDraw(int hasPayoff, final int canWithdraw) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (SaveUtil.getIntance().getmAuthentiaction().getCert_status() != ConstantString.CERT_STATUS_PASS) {
                    bundle.putBoolean("iswithdraw", true);
                    startActivity(WalletWebViewActivity.this, AuthenticationStatusActivity.class, bundle);
                } else {
                    bundle.putInt("type", ConstantString.BIND_PHONE_TYPE_WITHDRAW);
                    bundle.putInt("id", mProjectId);
                    bundle.putInt("money", canWithdraw);
                    startActivity(WalletWebViewActivity.this, MobileChangeActivity.class, bundle);
                }
            }
        });
    }
}
