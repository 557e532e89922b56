/*
 * Creates the payment API object in onCreate and hands each intent, including one delivered to a
 * running instance, to it; the API answers through onResp.
 */
package com.jalrelix.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.PayResultEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Target WeChat opens with the answer to a payment. The error code (0 paid, -1 failed, -2
 * cancelled) goes to SupportProjectActivity as a PayResultEvent, then this closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ConstantString.APP_ID);
        // An intent the API cannot handle closes the activity at once, so it does not stay open
        // with no content.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent rather than the one that created the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The error code is passed through unchanged, so codes other than the three listed reach
        // the listener as they are.
        EventBus.getDefault().post(new PayResultEvent(resp.errCode));
        finish();
    }
}
