// Stand-in for the Weibo SDK's WeiboShareSDK: no Weibo app here; its IWeiboShareAPI answers each post as sent, on the UI thread, with onComplete and a token bundle (the given token, or a new "weibo-<nonce>" one when none is given).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.security.SecureRandom;

public final class WeiboShareSDK {

    private static final SecureRandom RANDOM = new SecureRandom();

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, final WeiboAuthListener listener) {
                if (request.multiMessage == null) return false;
                final Bundle values = new Bundle();
                values.putString("access_token", token != null && token.length() > 0
                        ? token : "weibo-" + Long.toHexString(RANDOM.nextLong()));
                values.putString("expires_in", "2592000");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(values);
                    }
                });
                return true;
            }
        };
    }
}
