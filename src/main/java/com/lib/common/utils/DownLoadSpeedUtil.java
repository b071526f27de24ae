/*
 * Samples received network traffic once per second and reports it as a formatted speed string.
 * autoGetDownLoadSpeed seeds the static baseline and schedules a task that calls getNetSpeed,
 * formats the result with speedFormat and passes it to the registered callback;
 * stopGetDownLoadSpeed ends the task. The baseline fields are static and shared with any other
 * caller of getNetSpeed.
 */
package com.lib.common.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.lib.common.util.log.KLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownLoadSpeedUtil {

    private static DownLoadSpeedUtil downLoadSpeedUtil;

    private ScheduledExecutorService scheduledExecutorService = null;

    public static long lastTotalRxBytes = 0;
    public static long lastTimeStamp = 0;

    private DownLoadSpeedCallback downLoadSpeedCallback;

    private DownLoadSpeedUtil() {
    }

    public static DownLoadSpeedUtil getInstance() {
        if (downLoadSpeedUtil == null) {
            downLoadSpeedUtil = new DownLoadSpeedUtil();
        }
        return downLoadSpeedUtil;
    }

    public DownLoadSpeedCallback getDownLoadSpeedCallback() {
        return downLoadSpeedCallback;
    }

    public void setDownLoadSpeedCallback(DownLoadSpeedCallback downLoadSpeedCallback) {
        this.downLoadSpeedCallback = downLoadSpeedCallback;
    }

    //获取下载速度
    public static int getNetSpeed(int uid) {
        // Speed in KB/s is the KB delta times 1000 over the ms delta: 512 KB over 1000 ms gives
        // 512; the baseline then moves to now for the next call.
        long nowTotalRxBytes = getTotalRxBytes(uid);
        long nowTimeStamp = System.currentTimeMillis();
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return (int) speed;
    }

    public static long getTotalRxBytes(int uid) {
        // The uid is used only for the support check; the value returned is the device-wide
        // received total in KB, or 0 when per-uid stats are unsupported.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    public static String speedFormat(int speed) {
        String formattedSpeed = "";
        // Above 1024 KB/s it shows one decimal digit of MB: 1536 gives 1 and (1536 - 1024) / 100 =
        // 5, so "1.5m/s".
        if (speed > 1024) {
            int intPart = speed / 1024;
            int doublePart = (speed - intPart * 1024) / 100;
            formattedSpeed = intPart + "." + doublePart + "m/s";
        } else {
            formattedSpeed = speed + "kb/s";
        }
        return formattedSpeed;
    }

    public void autoGetDownLoadSpeed(final Context context) {
        // Starts only while no executor exists; the baseline is seeded first so the first tick
        // after 1000 ms measures about one second of traffic.
        if (scheduledExecutorService == null) {
            lastTotalRxBytes = getTotalRxBytes(context.getApplicationInfo().uid);
            lastTimeStamp = System.currentTimeMillis();
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        int kb = getNetSpeed(context.getApplicationInfo().uid);
                        String speedFormat = speedFormat(kb);
                        // The callback runs on the executor thread, so a callback that updates the
                        // UI has to post to the main thread.
                        if (downLoadSpeedCallback != null) {
                            downLoadSpeedCallback.callback(speedFormat);
                        }
                    } catch (Exception e) {
                        KLog.e(Log.getStackTraceString(e));
                    }
                }
            }, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void stopGetDownLoadSpeed() {
        // Call only after autoGetDownLoadSpeed has started the executor; the finally block sets
        // the field back to null so a later start builds a new executor.
        try {
            scheduledExecutorService.shutdown();
            if (!scheduledExecutorService.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                scheduledExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    public interface DownLoadSpeedCallback {
        void callback(String speed);
    }

}
