/*
 * A broadcast receiver that, for any broadcast it receives, creates an IWXAPI without an app id
 * and then registers the app's id with it.
 */
package com.jalrelix.android.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
    }
}
