/*
 * Pairs one PatientSettingConfigEnum.PatientInfoConfigType with a boolean value, an editable flag
 * and a text content, and can be passed through an Android Parcel or serialized. Only the boolean
 * and the enum ordinal are written to a parcel, in that order. An object rebuilt from a parcel
 * therefore has isEditAble false and contentValue null, whatever the sender held.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.io.Serializable;

/**
 * @Description 病人信息配置
 */
public class PatientInfoConfigBean implements Parcelable, Serializable {
    /**
     * False when built with the type-and-content constructor.
     */
    private boolean value;
    private PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType;
    /**
     * Set only by the four-argument constructor or setEditAble; every other constructor leaves it
     * false.
     */
    private boolean isEditAble;
    private String contentValue;//内容

    /**
     * Leaves value and isEditAble false.
     */
    public PatientInfoConfigBean(PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType,String contentValue) {
        this.patientInfoConfigType = patientInfoConfigType;
        this.contentValue = contentValue;
    }

    public boolean isEditAble() {
        return isEditAble;
    }

    public void setEditAble(boolean editAble) {
        isEditAble = editAble;
    }

    public PatientInfoConfigBean(boolean value, boolean isEditAble, PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType, String contentValue) {
        this.value = value;
        this.patientInfoConfigType = patientInfoConfigType;
        this.isEditAble = isEditAble;
        this.contentValue = contentValue;
    }

    public PatientInfoConfigBean(boolean value, PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType, String contentValue) {
        this.value = value;
        this.patientInfoConfigType = patientInfoConfigType;
        this.contentValue = contentValue;
    }

    public String getContentValue() {
        return contentValue;
    }

    public void setContentValue(String contentValue) {
        this.contentValue = contentValue;
    }

    /**
     * Leaves contentValue null and isEditAble false.
     */
    public PatientInfoConfigBean(boolean value, PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType) {
        this.value = value;
        this.patientInfoConfigType = patientInfoConfigType;
    }

    /**
     * Must read in the order writeToParcel writes: the value byte first, then the ordinal.
     */
    protected PatientInfoConfigBean(Parcel in) {
        value = in.readByte() != 0;
        int number = in.readInt();
        PatientSettingConfigEnum.PatientInfoConfigType[] types = PatientSettingConfigEnum.PatientInfoConfigType.values();
        // An out-of-range ordinal, such as -1 or one equal to values().length, falls back to the
        // first constant instead of throwing.
        if (number < 0 || number >= types.length) {
            patientInfoConfigType = types[0];
        } else {
            patientInfoConfigType = types[number];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (value ? 1 : 0));
        // The ordinal alone identifies the type, so reordering the enum constants changes what
        // existing parcels decode to.
        dest.writeInt(patientInfoConfigType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PatientInfoConfigBean> CREATOR = new Creator<PatientInfoConfigBean>() {
        @Override
        public PatientInfoConfigBean createFromParcel(Parcel in) {
            return new PatientInfoConfigBean(in);
        }

        @Override
        public PatientInfoConfigBean[] newArray(int size) {
            return new PatientInfoConfigBean[size];
        }
    };

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public PatientSettingConfigEnum.PatientInfoConfigType getPatientInfoConfigType() {
        return patientInfoConfigType;
    }

    public void setPatientInfoConfigType(PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType) {
        this.patientInfoConfigType = patientInfoConfigType;
    }
}
