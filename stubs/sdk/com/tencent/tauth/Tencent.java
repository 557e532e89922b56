// Stand-in for the QQ SDK's Tencent: no QQ app here; a share to QQ or Qzone is answered as sent, at once, through the listener's onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerSent(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerSent(listener);
    }

    /** Shares are answered when made, so no activity result is left for the SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answerSent(IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(response);
    }
}
