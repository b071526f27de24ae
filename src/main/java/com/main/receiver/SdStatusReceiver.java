/*
 * Logs media mount and unmount broadcasts by comparing the action with the mounted and unmounted
 * action strings; it does nothing else and keeps no state.
 */
package com.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lib.common.util.log.KLog;

/**
 * SD卡插拔广播
 */
public class SdStatusReceiver extends BroadcastReceiver {

    private static final String TAG = "SdStatusReceiver";


    private static final String SD_IN = "android.intent.action.MEDIA_MOUNTED";

    private static final String SD_OUT = "android.intent.action.MEDIA_UNMOUNTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        KLog.d(String.format("收到广播了===>%s", intent.getAction()));
        // Any other action that reaches this receiver is logged only by the generic line above.
        if (SD_IN.equals(intent.getAction())) {
            KLog.d("插入sd卡");
        } else if (SD_OUT.equals(intent.getAction())) {
            KLog.d("拔出sd卡");
        }
    }
}
