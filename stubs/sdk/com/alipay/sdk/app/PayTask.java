// Stand-in for Alipay's PayTask: no Alipay here; every payment answers unpaid, {resultStatus "6001" (user cancelled), result "", memo}.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The answer to every payment; only a test in this package may change it. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "用户取消");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
