/*
 * Registers the WeChat API and one receiver for both login results in onCreate. Button clicks
 * either close the screen, send a WeChat authorization request or open the phone login screen. The
 * receiver is unregistered in onDestroy, so its registration is paired with the activity's
 * lifetime.
 */
package com.jalrelix.android.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jalrelix.android.R;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Login choice, opened for a result with the request code as the "login" extra. Phone login
 * (MobileLoginActivity) and WeChat login (WXEntryActivity) save the user and then broadcast
 * "mobile_result" or "wx_result" with result "ok"; this screen then closes with RESULT_OK.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private IWXAPI api;

    /**
     * Kept in a field so that the same instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // WXEntryActivity also says "ok" when its server call failed, so the saved user decides.
            if ("ok".equals(intent.getStringExtra("result")) && SaveUtil.getIntance().isLogin()) {
                // setResult comes before finish so the caller receives RESULT_OK, and finish here
                // also plays the slide-out animation.
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_close).setOnClickListener(this);
        findViewById(R.id.login_wx).setOnClickListener(this);
        findViewById(R.id.login_mobile).setOnClickListener(this);

        // Creates the WeChat API handle with signature checking off (false) and registers the app
        // id, which sendReq below relies on.
        api = WXAPIFactory.createWXAPI(this, ConstantString.APP_ID, false);
        api.registerApp(ConstantString.APP_ID);

        IntentFilter filter = new IntentFilter();
        filter.addAction("mobile_result");
        filter.addAction("wx_result");
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and keeps the receiver from taking
        // broadcasts from other apps. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(loginReceiver, filter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_close:
                finish();
                break;
            case R.id.login_wx:
                // Without the WeChat app installed no request is sent; a toast with the cancel
                // icon is shown instead.
                if (!api.isWXAppInstalled()) {
                    Tools.ToastMessage(this, "请先安装微信", R.mipmap.icon_cancel);
                    break;
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for the user's profile, and the state "login" is returned
                // with WeChat's response.
                req.scope = "snsapi_userinfo";
                req.state = "login";
                api.sendReq(req);
                break;
            case R.id.login_mobile:
                // Started plainly rather than for a result, because its outcome arrives through
                // the receiver.
                startActivity(new Intent(this, MobileLoginActivity.class));
                break;
        }
    }

    @Override
    public void finish() {
        // Overriding finish gives the close button and a successful login the same bottom
        // slide-out animation.
        super.finish();
        overridePendingTransition(R.anim.empty, R.anim.pophidden_out_bottom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver refers to this activity, so it must be removed here or the activity would
        // leak.
        unregisterReceiver(loginReceiver);
    }
}
