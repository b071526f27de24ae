package com.taltarex.manager;

import android.support.v7.app.AlertDialog;

import com.lib.common.BaseApplication;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ToastUtil;
import com.main.R;

/**
 * Runs after a factory reset: it tells observers to refresh the system time, closes the dialog and
 * shows the success toast.
 */
class SettingManager$7 implements Runnable {
    final SettingManager settingManager;
    final AlertDialog alertDialog;

    SettingManager$7(SettingManager settingManager, AlertDialog alertDialog) {
        this.settingManager = settingManager;
        this.alertDialog = alertDialog;
    }

    @Override
    public void run() {
        // Observers subscribed to this key are called with null arguments.
        ObserverManager.getInstance().notify("notify_update_system_time", null, null);
        alertDialog.dismiss();
        ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_sys_other_if_restore_factory_setting_success);
    }
}
