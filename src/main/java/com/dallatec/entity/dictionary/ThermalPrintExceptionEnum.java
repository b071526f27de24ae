/*
 * Enumerates problems with the built-in and Bluetooth thermal printers, each tied to a tip string
 * resource. getName resolves that tip from the resumed activity, or from the application context
 * when no activity is resumed.
 */
package com.dallatec.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public enum ThermalPrintExceptionEnum {
    NONE(-1),
    NO_PAPER(R.string.main_tip_thermal_print_no_paper),
    DOOR_OPEN(R.string.main_tip_thermal_print_door_open),

    DEVICE_UNAVAILABLE(-1),
    BLUETOOTH_DEVICE_DISCONNECTED(R.string.main_tip_thermal_bluetooth_print_no_connect),
    BLUETOOTH_DEVICE_NO_PAPER(R.string.main_tip_thermal_bluetooth_print_no_paper),
    BLUETOOTH_DEVICE_DOOR_OPEN(R.string.main_tip_thermal_bluetooth_print_door_open),
    BLUETOOTH_DEVICE_EXCEPTION(R.string.main_tip_thermal_bluetooth_exception),
    BLUETOOTH_DEVICE_NO_SUPPORT(R.string.print_device_not_support);

    @StringRes
    private int nameResId;

    ThermalPrintExceptionEnum(@StringRes int nameResId) {
        this.nameResId = nameResId;
    }

    public String getName() {
        // NONE and DEVICE_UNAVAILABLE carry -1, so they yield an empty string instead of a lookup
        // on an invalid resource id, which getString would reject.
        if (nameResId == -1) {
            return "";
        } else {
            Context context = MyAppProxy.getInstance().getResumeAct();
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            return context.getString(nameResId);
        }
    }
}
