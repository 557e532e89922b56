// Stand-in for Bugly's CrashReport: no crash service here; the calls are taken and do nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public final class CrashReport {

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
