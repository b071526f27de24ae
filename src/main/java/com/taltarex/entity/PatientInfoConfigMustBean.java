/*
 * Pairs one PatientSettingConfigEnum.PatientInfoConfigMustType with a boolean value and a text
 * content, and can be passed through an Android Parcel or serialized. The parcel carries just the
 * boolean and the enum ordinal, in that order, so contentValue arrives as null on the receiving
 * side.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.io.Serializable;

/**
 * @Description 病人信息配置
 */
public class PatientInfoConfigMustBean implements Parcelable, Serializable {
    /**
     * False when built with the type-and-content constructor.
     */
    private boolean value;
    private PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType;
    private String contentValue;//内容

    public PatientInfoConfigMustBean(PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType,String contentValue) {
        this.patientInfoConfigMustType = patientInfoConfigMustType;
        this.contentValue = contentValue;
    }


    public String getContentValue() {
        return contentValue;
    }

    public void setContentValue(String contentValue) {
        this.contentValue = contentValue;
    }

    public PatientInfoConfigMustBean(boolean value, PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType,String contentValue) {
        this.value = value;
        this.patientInfoConfigMustType = patientInfoConfigMustType;
        this.contentValue = contentValue;
    }

    /**
     * Leaves contentValue null.
     */
    public PatientInfoConfigMustBean(boolean value, PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType) {
        this.value = value;
        this.patientInfoConfigMustType = patientInfoConfigMustType;
    }

    protected PatientInfoConfigMustBean(Parcel in) {
        // Reads in the same order writeToParcel writes: the value byte first, then the ordinal.
        value = in.readByte() != 0;
        int number = in.readInt();
        PatientSettingConfigEnum.PatientInfoConfigMustType[] types = PatientSettingConfigEnum.PatientInfoConfigMustType.values();
        // Any ordinal outside 0 to values().length - 1 maps to the first constant. With four
        // constants, 4 or -1 both give values()[0].
        if (number < 0 || number >= types.length) {
            patientInfoConfigMustType = types[0];
        } else {
            patientInfoConfigMustType = types[number];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (value ? 1 : 0));
        // contentValue is not written, so it does not survive a parcel round trip.
        dest.writeInt(patientInfoConfigMustType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PatientInfoConfigMustBean> CREATOR = new Creator<PatientInfoConfigMustBean>() {
        @Override
        public PatientInfoConfigMustBean createFromParcel(Parcel in) {
            return new PatientInfoConfigMustBean(in);
        }

        @Override
        public PatientInfoConfigMustBean[] newArray(int size) {
            return new PatientInfoConfigMustBean[size];
        }
    };

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public PatientSettingConfigEnum.PatientInfoConfigMustType getPatientInfoConfigMustType() {
        return patientInfoConfigMustType;
    }

    public void setPatientInfoConfigMustType(PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType) {
        this.patientInfoConfigMustType = patientInfoConfigMustType;
    }
}
