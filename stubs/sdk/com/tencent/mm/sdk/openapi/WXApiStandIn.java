// Stand-in for the WeChat app behind IWXAPI: no WeChat app here; sendReq answers at once through <package>.wxapi.WXEntryActivity (WXPayEntryActivity for a PayReq): sign-in ERR_OK with code "wxcode-" + System property "wechat.account" (default "wx-user-1") + "-" + a random nonce, share ERR_OK, pay always unpaid (ERR_USER_CANCEL).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.security.SecureRandom;

class WXApiStandIn implements IWXAPI {

    private static final String EXTRA_TYPE = "wxapi_command_type";
    private static final String EXTRA_ERRCODE = "wxapi_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_transaction";
    private static final String EXTRA_CODE = "wxapi_auth_code";
    private static final String EXTRA_STATE = "wxapi_auth_state";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepay_id";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The answer to every PayReq; only a test in this package may change it. */
    static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private final Context context;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Fixed true, whereas the real SDK checks whether the WeChat app is installed on the
        // device.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        String entry = ".wxapi.WXEntryActivity";
        final Intent intent = new Intent();
        intent.putExtra(EXTRA_TYPE, req.getType());
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, "wxcode-" + System.getProperty("wechat.account", "wx-user-1")
                    + "-" + Long.toHexString(RANDOM.nextLong()));
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
        } else if (req instanceof PayReq) {
            entry = ".wxapi.WXPayEntryActivity";
            intent.putExtra(EXTRA_ERRCODE, payErrCode);
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        } else {
            return false;
        }
        String pkg = context.getPackageName();
        intent.setClassName(pkg, pkg + entry);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) answer.run();
        else new Handler(Looper.getMainLooper()).post(answer);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false;
        BaseResp resp;
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                PayResp pay = new PayResp();
                pay.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp = pay;
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
