package com.taltarex.manager;

import com.lib.common.BaseApplication;
import com.lib.common.utils.Util;

/**
 * Posted task that reboots the device through a broadcast.
 */
class SettingManager$8 implements Runnable {
    final SettingManager settingManager;

    SettingManager$8(SettingManager settingManager) {
        this.settingManager = settingManager;
    }

    @Override
    public void run() {
        // Uses the application context so the task does not depend on an Activity still being
        // alive.
        Util.rebotDeviceByBraodcast(BaseApplication.getInstance());
    }
}
