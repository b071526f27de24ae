// Stand-in for com.tencent.bugly.crashreport.CrashReport (Tencent Bugly, a remote crash-report
// service that no run may reach): a plain stand-in that sends nothing anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
