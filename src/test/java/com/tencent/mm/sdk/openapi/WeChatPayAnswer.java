package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Lets a test make the WeChat Pay stand-in answer with another code; reset() brings back "unpaid". */
public final class WeChatPayAnswer {

    private WeChatPayAnswer() {
    }

    public static void set(int errCode) {
        WXApiStandIn.payErrCode = errCode;
    }

    public static void reset() {
        WXApiStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }
}
