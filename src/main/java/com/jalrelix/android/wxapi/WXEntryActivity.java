/*
 * Receives results from the WeChat SDK: onCreate passes the launching intent to handleIntent,
 * which calls back onReq or onResp on this activity. A successful sign-in response hands its code
 * to loginWithCode, which calls the third-party login endpoint, saves the returned ThirdUser and
 * sends a package-restricted wx_result broadcast with ok or fail. Other responses show a toast on
 * success, cancel or denial, and then finish.
 */
package com.jalrelix.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    
    private IWXAPI api;
    private VolleyProxy mQueue;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mQueue has to be set before handleIntent, since the callbacks it triggers may queue the
        // login request.
        mQueue = VolleyProxy.getInstance();
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", false);

        api.handleIntent(getIntent(), this);
    }

    /*
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq req) {
        if (req.getType() != 3) {
        }
    }

    /*
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp resp) {
        // Every branch finishes the activity; only the sign-in success path does further work.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            // Matches the class name of SendAuth.Resp, which the cast below relies on.
            if (resp.getClass().toString().contains("SendAuth")) {
                SendAuth.Resp r = (SendAuth.Resp) resp;
                loginWithCode(r.code);
            } else {
                Tools.ToastMessage(WXEntryActivity.this, getString(R.string.errcode_success), R.mipmap.icon_cancel);
            }
            // Finishing right after the request is queued means the login result reaches other
            // screens only through the wx_result broadcast.
            this.finish();
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            // A cancelled or denied sign-in finishes silently, with no toast and no broadcast.
            if (!resp.getClass().toString().contains("SendAuth")) {
                Tools.ToastMessage(WXEntryActivity.this, getString(R.string.share_cancel), R.mipmap.icon_cancel);
            }
            this.finish();
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            if (!resp.getClass().toString().contains("SendAuth")) {
                Tools.ToastMessage(WXEntryActivity.this, getString(R.string.errcode_deny), R.mipmap.icon_cancel);
            }
            this.finish();
            break;
        // Any other error code closes the activity without a message.
        default:
            this.finish();
            break;
        }
    }
    
    private void loginWithCode(String code) {
        // The login URL is built by formatUrl from the endpoint and a map that holds only the
        // code.
        GsonRequest<ThirdUser> accessWechat = new GsonRequest<ThirdUser>(mQueue.formatUrl(RequestUrl.THIRD_WX_LOGIN,
                getHashImap(code)), ThirdUser.class, new Response.Listener<ThirdUser>() {
            @Override
            public void onResponse(ThirdUser response) {
                ThirdUser data = response;
                Log.d("tags", response.toString());
                // The user is stored before the ok broadcast goes out.
                SaveUtil.getIntance().setSaveUser(data);

                Intent intent = new Intent("wx_result");
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(getPackageName());
                intent.putExtra("result", "ok");
                sendBroadcast(intent);
                WXEntryActivity.this.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is saved, and only the fail broadcast is sent.
                Intent intent = new Intent("wx_result");
                intent.setPackage(getPackageName());
                intent.putExtra("result", "fail");
                sendBroadcast(intent);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("DEVICE-TYPE", "android");
                params.put("API-VERSION", "3.0");
                return params;
            }
        };
        // Volley runs the request asynchronously and calls one of the two listeners later.
        mQueue.add(accessWechat);  
    }
    
    private Map<String, String> getHashImap(String code) {
        Map<String, String> hashImap = new HashMap<String, String>();
        hashImap.put("code", code);
        return hashImap;
    }
}
