/*
 * Keeps one shared listener for the mobile signal strength. init creates the telephony manager and
 * the listener, startListen and stopListen register and unregister it, and each change stores the
 * level and passes it to the callback set by setCallBack, if any. Listening calls made before init
 * do nothing.
 */
package com.lib.common.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lib.common.util.log.KLog;

/**
 * The mobile signal level (0 to 4) while listening; each change goes to the callback's
 * callBackCommon as an Integer.
 */
public class RssiUtil {

    private static RssiUtil instance;

    private TelephonyManager telephonyManager;
    private PhoneStateListener listener;
    private CallBackCommon callBack;
    private int sigLevel;

    private RssiUtil() {
    }

    public static synchronized RssiUtil getInstance() {
        if (instance == null) {
            instance = new RssiUtil();
        }
        return instance;
    }

    /** Call on the main thread. */
    public void init(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // Stored before the callback runs, so getSigLevel already matches the value passed
                // on.
                sigLevel = signalStrength.getLevel();
                // Read once into a local so that a setCallBack(null) in between cannot leave a
                // null to call.
                CallBackCommon current = callBack;
                if (current != null) {
                    current.callBackCommon(sigLevel);
                }
            }
        };
    }

    public void startListen() {
        listen(PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void stopListen() {
        // LISTEN_NONE unregisters the listener from all events.
        listen(PhoneStateListener.LISTEN_NONE);
    }

    private void listen(int events) {
        if (telephonyManager == null || listener == null) {
            return;
        }
        try {
            telephonyManager.listen(listener, events);
        } catch (SecurityException e) {
            KLog.e("RssiUtil", e);
        }
    }

    public void setCallBack(CallBackCommon callBack) {
        this.callBack = callBack;
    }

    /** The last level heard, 0 before any. */
    public int getSigLevel() {
        return sigLevel;
    }
}
