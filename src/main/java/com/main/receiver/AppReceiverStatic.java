/*
 * Writes a battery log line when the device finishes booting or shuts down, and flags boot
 * completion in JUST_POWER_ON_DEVICE. Percent and voltage come from the AppReceiver singleton,
 * which this call creates if needed. If that receiver has not yet handled a battery broadcast, the
 * defaults 100 and 4 are logged.
 */
package com.main.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.main.utils.Utils;

/**
 * 静态广播相关
 */
public class AppReceiverStatic extends BroadcastReceiver {
    private static final String ACTION_POWER_OFF = "android.intent.action.QUICKBOOT_POWEROFF";
    public static final String TAG = "AppReceiver";
    /**
     * Only the boot branch sets it true, and nothing here resets it.
     */
    public static boolean JUST_POWER_ON_DEVICE;

    @Override
    @SuppressLint("DefaultLocale")
    public void onReceive(Context mContext, Intent intent) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) return;
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            JUST_POWER_ON_DEVICE = true;
            Utils.writeSdLog(mContext, "MonitorInfo",
                    String.format("收到开机广播,电量:%d %%,电压:%d v", AppReceiver.getInstance().getBatteryPercent(), AppReceiver.getInstance().getBatteryVoltage()));

        } else if (action.equals(Intent.ACTION_SHUTDOWN) || ACTION_POWER_OFF.equals(action)) {
            Utils.writeSdLog(mContext, "MonitorInfo",
                    String.format("收到关机广播,电量:%d %%,电压:%d v", AppReceiver.getInstance().getBatteryPercent(), AppReceiver.getInstance().getBatteryVoltage()));
        }
    }
}
