package com.zalvanor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elmeno.ble.NlsBleManager;
import com.lib.common.BaseApplication;
import com.main.receiver.AppReceiver;
import com.taltarex.manager.SettingManager;
import com.zalvanor.manager.AppStartManager;

/**
 * The application (named in the manifest): initialises the app through AppStartManager, follows the
 * device broadcasts (AppReceiver) and keeps the activity that is currently resumed, so that strings
 * can be read in the shown page's locale.
 */
public class MyAppProxy extends BaseApplication {
    private static MyAppProxy instance;
    private Activity resumeAct;

    public static MyAppProxy getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance() already works for anything run by the initialisation below.
        instance = this;
        // Registered before any activity starts, so the first resume is seen.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumeAct = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only the activity that is kept clears it, so the pause of another activity
                // cannot drop the resumed one; clearing on pause also keeps no finished activity
                // referenced.
                if (resumeAct == activity) {
                    resumeAct = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The barcode scanner's BLE manager and its observer serve the whole app: MainEcgManager.init
        // looks for the scanner, MainEcgManager.destroy lets the observer go.
        NlsBleManager.getInstance().init(this);
        NlsBleManager.getInstance().registerBleEventObserver(SettingManager.getInstance().getCustomBleEventObserver());
        AppStartManager.initApp(this);
        // Battery, screen, time and Bluetooth broadcasts are followed for the whole app.
        AppReceiver.getInstance().bind(this);
    }

    /**
     * @return the activity now resumed, or null when none is
     */
    public Activity getResumeAct() {
        return resumeAct;
    }
}
