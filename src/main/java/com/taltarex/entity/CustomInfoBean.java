/*
 * Mutable holder for one custom input field: a PatientInfoConfigType or PatientInfoConfigMustType,
 * a serial number, its text content and two flags. Each of the four constructors fills a different
 * subset of these fields. Anything a constructor skips keeps the Java default, so callers must not
 * assume every field is set.
 */
package com.taltarex.entity;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

/**
 * @Description 自定义输入域
 */
public class CustomInfoBean {
    private PatientSettingConfigEnum.PatientInfoConfigType configType;//配置名称
    /**
     * Null when the object came from the no-argument or the three-argument constructor, unless
     * setConfigMustType is called later.
     */
    private PatientSettingConfigEnum.PatientInfoConfigMustType configMustType;
    private int serialNumber;//序号
    private String content;//内容
    /**
     * False unless the five-argument constructor or setChecked sets it.
     */
    private boolean isChecked;

    /**
     * No constructor sets this; it starts false and changes only through setHasValue.
     */
    private boolean hasValue;
    public CustomInfoBean(PatientSettingConfigEnum.PatientInfoConfigType configType, PatientSettingConfigEnum.PatientInfoConfigMustType configMustType, int serialNumber, String content, boolean isChecked) {
        this.configType = configType;
        this.configMustType=configMustType;
        this.serialNumber = serialNumber;
        this.content = content;
        this.isChecked = isChecked;
    }

    /**
     * Leaves every field at its default: null types and content, serial number 0, and both flags
     * false.
     */
    public CustomInfoBean() {
    }

    /**
     * Sets only configType, serial number and content; configMustType stays null and both flags
     * stay false.
     */
    public CustomInfoBean(PatientSettingConfigEnum.PatientInfoConfigType configType, int serialNumber, String content) {
        this.configType = configType;
        this.serialNumber = serialNumber;
        this.content = content;
    }

    public CustomInfoBean(PatientSettingConfigEnum.PatientInfoConfigType configType, PatientSettingConfigEnum.PatientInfoConfigMustType configMustType, int serialNumber, String content) {
        this.configType = configType;
        this.configMustType = configMustType;
        this.serialNumber = serialNumber;
        this.content = content;
    }

    public PatientSettingConfigEnum.PatientInfoConfigMustType getConfigMustType() {
        return configMustType;
    }

    public void setConfigMustType(PatientSettingConfigEnum.PatientInfoConfigMustType configMustType) {
        this.configMustType = configMustType;
    }

    public PatientSettingConfigEnum.PatientInfoConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(PatientSettingConfigEnum.PatientInfoConfigType configType) {
        this.configType = configType;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isHasValue() {
        return hasValue;
    }

    public void setHasValue(boolean hasValue) {
        this.hasValue = hasValue;
    }
}
