// Stand-in for the Weibo SDK's Oauth2AccessToken: no Weibo service here; a token read from the stand-in's answer bundle, with the fields a keeper stores.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    /** Null when the bundle carries no access_token. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null || bundle.getString("access_token") == null) return null;
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setToken(bundle.getString("access_token"));
        t.setUid(bundle.getString("uid", ""));
        t.setRefreshToken(bundle.getString("refresh_token", ""));
        String expiresIn = bundle.getString("expires_in");
        if (expiresIn != null) t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        return t;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
