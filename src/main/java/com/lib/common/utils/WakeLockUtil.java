/*
 * Holds one lazily created wake lock and also turns the screen off, or briefly on, through
 * PowerManager. Whichever acquire method is called first fixes the lock's kind, either screen-on
 * or CPU-only, and both methods reuse that lock afterwards.
 */
package com.lib.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.lib.common.util.log.KLog;

import java.lang.reflect.Method;

public class WakeLockUtil {

    public static WakeLockUtil mWakeLockUtil;

    private PowerManager.WakeLock mWakeLock = null;

    private WakeLockUtil(){
    }

    public static WakeLockUtil getInstance(){
        if(mWakeLockUtil == null){
            mWakeLockUtil = new WakeLockUtil();
        }
        return mWakeLockUtil;
    }

    public void acquireWakeLock(Context context) {
        if(context==null){
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (mWakeLock == null) {
            // The tag is the current time in ms. ON_AFTER_RELEASE keeps the screen on a little
            // longer after release.
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, String.valueOf(System.currentTimeMillis()));
        }
        // Wake locks count references by default, so each acquire needs its own releaseWakeLock
        // call before the lock is actually freed.
        mWakeLock.acquire();
    }

    public void acquireWakeLockCpuWorkAndScreenOff(Context context) {
        if(context==null){
            return;
        }
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (mWakeLock == null) {
                //加入一直保持cpu运转，屏幕灭掉
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.valueOf(System.currentTimeMillis()));
            }
            // Failures such as a missing WAKE_LOCK permission are logged here instead of thrown,
            // unlike in acquireWakeLock.
            mWakeLock.acquire();
        }catch (Exception e){
            KLog.e(Log.getStackTraceString(e));
        }

    }

    /**
     * 通过反射调用goToSleep息屏
     */
    public void letScreenOff(Context context) {
        if(context==null){
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Class<?> powerManClass;
        try {
            powerManClass = Class.forName("android.os.PowerManager");
            // goToSleep(long) is a hidden PowerManager method that needs the DEVICE_POWER
            // permission, and the uptime value stamps the sleep request. Reflection errors and
            // permission denials are only logged.
            Method mtSleep = powerManClass.getMethod("goToSleep", new Class[]{long.class});
            mtSleep.invoke(powerManager, SystemClock.uptimeMillis());
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public void letScreenOn(Context context) {
        if(context==null){
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Uses its own lock, so one acquired earlier can still be released through this
        // class.
        PowerManager.WakeLock screenLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire. Releasing at once leaves the
        // normal screen timeout to turn it off again.
        screenLock.acquire();
        screenLock.release();
    }

    /**
     *释放唤醒锁
     */
    public void releaseWakeLock() {
        // isHeld keeps release from throwing when the lock was never acquired or is already fully
        // released.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
