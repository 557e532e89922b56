// Stand-in for the Weibo SDK's AuthInfo: no Weibo service here, so the app key, redirect URL and scope of a sign-in go nowhere.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
