/*
 * Maps each lead signal state (normal, power-line, muscle or baseline noise, or lead-off) to a tip
 * string resource, an Integer status code and an icon selector. Callers turn a status code back
 * into a constant with getLeadSignalEnumByValue, then read its tip text and icon.
 */
package com.dallatec.entity.dictionary;

import android.content.Context;
import android.support.annotation.StringRes;

import com.zalvanor.MyAppProxy;
import com.lib.common.BaseApplication;
import com.main.R;

/**
 * <pre>
 * 功能描述: 心电导联信号状态（噪声、脱落）对应的提示与图标。
 * </pre>
 */
public enum LeadSignalEnum {
    NOISE_NORMAL(-1, 0, R.drawable.main_lead_state_good_selector),
    NOISE_50HZ60HZ(R.string.main_tip_power_noise, 1, R.drawable.main_lead_state_bad_selector),
    NOISE_EMG(R.string.main_tip_emg_noise, 2, R.drawable.main_lead_state_bad_selector),
    NOISE_BASELINE(R.string.main_tip_ads_noise, 4, R.drawable.main_lead_state_bad_selector),
    NOISE_LEADOFF(R.string.main_tip_leadoff, 5, R.drawable.main_lead_state_off_selector);

    @StringRes
    private int nameResId;
    private Object value;

    private int iconResId;

    LeadSignalEnum(@StringRes int nameResId, Object value, int iconResId) {
        this.nameResId = nameResId;
        this.value = value;
        this.iconResId = iconResId;
    }

    public String getName() {
        // NOISE_NORMAL carries -1, so a normal lead shows an empty tip rather than looking up a
        // resource.
        if (nameResId == -1 || nameResId == 0) {
            return "";
        } else {
            // Prefers the resumed activity's context, falling back to the application when no
            // activity is resumed.
            Context context = MyAppProxy.getInstance().getResumeAct();
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            return context.getString(nameResId);
        }
    }

    public Object getValue() {
        return value;
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * Changes the icon on the single shared constant, so every later getIconResId caller sees the
     * new value.
     */
    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public static LeadSignalEnum getLeadSignalEnumByValue(Object value) {
        // Returns NOISE_NORMAL when no constant's value matches, for example for null or the code
        // 3.
        LeadSignalEnum leadSignalEnum = LeadSignalEnum.NOISE_NORMAL;
        for (LeadSignalEnum signalEnum : LeadSignalEnum.values()) {
            if (signalEnum.getValue() == value) {
                leadSignalEnum = signalEnum;
                break;
            }
        }

        return leadSignalEnum;
    }
}
