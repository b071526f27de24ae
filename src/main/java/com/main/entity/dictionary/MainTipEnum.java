/*
 * Defines status tips: lead-off, heart-rate, print, power, signal-noise, storage and reversal
 * warnings. Each has a string resource id and an Object value that mostly repeats the constant's
 * name. getName turns the id into text, using the resumed activity's context or, when there is
 * none, the application context.
 */
package com.main.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

public enum MainTipEnum {

    LEAD_OFF(R.string.main_tip_leadoff, "LEAD_OFF"),
    HEART_RATE_MAX(R.string.main_tip_rate_max_limit, "HEART_RATE_MAX"),
    PRINT_HEAD_TEMPERATURE_HIGH(R.string.main_tip_thermal_high, "PRINT_HEAD_TEMPERATURE_HIGH"),
    PRINT_DOOR_OPEN(R.string.main_tip_thermal_print_door_open, "PRINT_DOOR_OPEN"),
    PRINT_PAPER_NO(R.string.main_tip_thermal_print_no_paper, "PRINT_PAPER_NO"),

    /**
     * The value here is "LOW_POWER", not the constant's name, so any lookup by value must use that
     * string.
     */
    LOW_POWER_DEVICE(R.string.main_tip_low_power, "LOW_POWER"),
    LOW_POWER_CLOSE_DEVICE(R.string.main_tip_low_power_close_device, "LOW_POWER_CLOSE_DEVICE"),
    LOW_POWER_PRINT(R.string.main_tip_low_power_print, "LOW_POWER_PRINT"),

    LEAD_SIGNAL_AC_BAD(R.string.main_tip_power_noise, "LEAD_SIGNAL_AC_BAD"),
    LEAD_SIGNAL_EMG_BAD(R.string.main_tip_emg_noise, "LEAD_SIGNAL_EMG_BAD"),
    LEAD_SIGNAL_BASELINE_BAD(R.string.main_tip_ads_noise, "LEAD_SIGNAL_BASELINE_BAD"),
    /**
     * -1 marks a tip with no text. getName returns an empty string for it without touching any
     * context.
     */
    LEAD_SIGNAL_NORMAL(-1, "LEAD_SIGNAL_NORMAL"),
    STORAGE_NOT_ENOUGHT (R.string.main_tip_storage_not_enough, "STORAGE_NOT_ENOUGHT"),
    LEAD_REVERSALDET(R.string.main_tip_reversalDet, "LEAD_REVERSALDET"),
    LEAD_OFF_CUSTOM(R.string.main_tip_leadoff_custom, "LEAD_OFF_CUSTOM");

    ;

    @StringRes
    private int nameResId;
    private Object value;

    MainTipEnum(@StringRes int name, Object value) {
        this.nameResId = name;
        this.value = value;
    }

    public String getName() {
        // 0 is handled the same as -1, so an id of 0 yields "" instead of a resource lookup.
        if(nameResId==-1 || nameResId==0){
            return "";
        }
        // 优先使用当前显示的activity，没有时使用application
        Context context = MyAppProxy.getInstance().getResumeAct();
        if(context==null){
            context= BaseApplication.getInstance();
        }
        return context.getString(nameResId);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
