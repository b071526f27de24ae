/*
 * Pairs a patient-info config type with a display string and the OnValueChangedListener tied to
 * that value. It only stores the three values and calls nothing itself. The no-argument
 * constructor leaves all three null until they are set.
 */
package com.beldenex.entity;

import com.beldenex.widget.OnValueChangedListener;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

public class ConfigCotentBean {
    private PatientSettingConfigEnum.PatientInfoConfigType type;
    private OnValueChangedListener onValueChangedListener;
    private String contentStr;

    public ConfigCotentBean() {
    }

    public ConfigCotentBean(PatientSettingConfigEnum.PatientInfoConfigType type, OnValueChangedListener onValueChangedListener, String contentStr) {
        this.type = type;
        this.onValueChangedListener = onValueChangedListener;
        this.contentStr = contentStr;
    }

    public PatientSettingConfigEnum.PatientInfoConfigType getType() {
        return type;
    }

    public void setType(PatientSettingConfigEnum.PatientInfoConfigType type) {
        this.type = type;
    }

    public OnValueChangedListener getOnValueChangedListener() {
        return onValueChangedListener;
    }

    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }
}
