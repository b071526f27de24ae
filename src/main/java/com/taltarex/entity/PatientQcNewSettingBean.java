/*
 * Holds a PatientInfoConfigType, a PatientInfoConfigMustType and a serial number, and can be
 * passed through an Android Parcel or serialized. Each enum is written as its ordinal, or -1 when
 * it is null, followed by the serial number. Both the Parcel constructor and readFromParcel read
 * the three ints back in that same order.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum;

import java.io.Serializable;

/**
 * @Description 新建病人
 */
public class PatientQcNewSettingBean implements Parcelable, Serializable {
    private PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType;
    private PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType;
    private int serialNumber;//序号

    public PatientSettingConfigEnum.PatientInfoConfigType getPatientInfoConfigType() {
        return patientInfoConfigType;
    }

    public void setPatientInfoConfigType(PatientSettingConfigEnum.PatientInfoConfigType patientInfoConfigType) {
        this.patientInfoConfigType = patientInfoConfigType;
    }

    public PatientSettingConfigEnum.PatientInfoConfigMustType getPatientInfoConfigMustType() {
        return patientInfoConfigMustType;
    }

    public void setPatientInfoConfigMustType(PatientSettingConfigEnum.PatientInfoConfigMustType patientInfoConfigMustType) {
        this.patientInfoConfigMustType = patientInfoConfigMustType;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null enums become -1 so they can round-trip. For example, a null type, a must type with
        // ordinal 2 and serial number 5 are written as -1, 2, 5.
        dest.writeInt(this.patientInfoConfigType == null ? -1 : this.patientInfoConfigType.ordinal());
        dest.writeInt(this.patientInfoConfigMustType == null ? -1 : this.patientInfoConfigMustType.ordinal());
        dest.writeInt(this.serialNumber);
    }

    /**
     * Overwrites all three fields of an existing object from the parcel, using the same decoding
     * as the Parcel constructor. The reads must stay in write order, or the fields receive each
     * other's values.
     */
    public void readFromParcel(Parcel source) {
        int patientInfoConfigTypeTemp = source.readInt();
        // Any value other than -1 is used directly as an index into values(), so it must be a
        // valid ordinal of the current enum.
        this.patientInfoConfigType = patientInfoConfigTypeTemp == -1 ? null : PatientSettingConfigEnum.PatientInfoConfigType.values()[patientInfoConfigTypeTemp];
        int patientInfoConfigMustTypeTemp = source.readInt();
        this.patientInfoConfigMustType = patientInfoConfigMustTypeTemp == -1 ? null : PatientSettingConfigEnum.PatientInfoConfigMustType.values()[patientInfoConfigMustTypeTemp];
        this.serialNumber = source.readInt();
    }

    /**
     * Leaves both types null and the serial number 0; such an object still parcels as -1, -1, 0.
     */
    public PatientQcNewSettingBean() {
    }

    protected PatientQcNewSettingBean(Parcel in) {
        int patientInfoConfigTypeTemp = in.readInt();
        this.patientInfoConfigType = patientInfoConfigTypeTemp == -1 ? null : PatientSettingConfigEnum.PatientInfoConfigType.values()[patientInfoConfigTypeTemp];
        int patientInfoConfigMustTypeTemp = in.readInt();
        this.patientInfoConfigMustType = patientInfoConfigMustTypeTemp == -1 ? null : PatientSettingConfigEnum.PatientInfoConfigMustType.values()[patientInfoConfigMustTypeTemp];
        this.serialNumber = in.readInt();
    }

    public static final Creator<PatientQcNewSettingBean> CREATOR = new Creator<PatientQcNewSettingBean>() {
        @Override
        public PatientQcNewSettingBean createFromParcel(Parcel source) {
            return new PatientQcNewSettingBean(source);
        }

        @Override
        public PatientQcNewSettingBean[] newArray(int size) {
            return new PatientQcNewSettingBean[size];
        }
    };
}
