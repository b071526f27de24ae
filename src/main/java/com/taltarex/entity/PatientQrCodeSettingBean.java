/*
 * Records where one patient-info item sits in a scanned code. The item is identified by a
 * PatientInfoConfigMustType field and a PatientInfoConfigType field, and startPos and endPos hold
 * its position text. A no-argument constructor and setters let callers fill it field by field. It
 * can be passed through a Parcel or through Java serialization. Its Parcel layout is the two enum
 * ordinals, each -1 when null, followed by the two position strings.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigMustType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigType;

import java.io.Serializable;

/**
 * @Description 条码中一个患者信息的位置: 1-based start and end positions, several ranges
 *  comma-separated ("30,34,36" to "33,35,37").
 */
public class PatientQrCodeSettingBean implements Parcelable, Serializable {
    private PatientInfoConfigMustType patientInfoConfigMustType;
    private PatientInfoConfigType patientInfoConfigType;
    /**
     * Positions stay as text. Nothing here parses them or checks that both strings hold the same
     * number of comma-separated entries. Following the class comment's example, "30,34,36" to
     * "33,35,37" pairs into ranges 30–33, 34–35 and 36–37.
     */
    private String startPos;//起始位置
    private String endPos;//结束位置

    public static final Creator<PatientQrCodeSettingBean> CREATOR = new Creator<PatientQrCodeSettingBean>() {
        @Override
        public PatientQrCodeSettingBean createFromParcel(Parcel in) {
            return new PatientQrCodeSettingBean(in);
        }

        @Override
        public PatientQrCodeSettingBean[] newArray(int size) {
            return new PatientQrCodeSettingBean[size];
        }
    };

    /**
     * Leaves every field null. Written in that state, the bean stores -1, -1 and two null strings,
     * and all four fields read back as null.
     */
    public PatientQrCodeSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected PatientQrCodeSettingBean(Parcel in) {
        int tmpPatientInfoConfigMustType = in.readInt();
        patientInfoConfigMustType = tmpPatientInfoConfigMustType == -1 ? null : PatientInfoConfigMustType.values()[tmpPatientInfoConfigMustType];
        int tmpPatientInfoConfigType = in.readInt();
        patientInfoConfigType = tmpPatientInfoConfigType == -1 ? null : PatientInfoConfigType.values()[tmpPatientInfoConfigType];
        startPos = in.readString();
        endPos = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order matched with the Parcel constructor: the two ints, then startPos, then
        // endPos.
        dest.writeInt(patientInfoConfigMustType == null ? -1 : patientInfoConfigMustType.ordinal());
        dest.writeInt(patientInfoConfigType == null ? -1 : patientInfoConfigType.ordinal());
        dest.writeString(startPos);
        dest.writeString(endPos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PatientInfoConfigMustType getPatientInfoConfigMustType() {
        return patientInfoConfigMustType;
    }

    public void setPatientInfoConfigMustType(PatientInfoConfigMustType patientInfoConfigMustType) {
        this.patientInfoConfigMustType = patientInfoConfigMustType;
    }

    public PatientInfoConfigType getPatientInfoConfigType() {
        return patientInfoConfigType;
    }

    public void setPatientInfoConfigType(PatientInfoConfigType patientInfoConfigType) {
        this.patientInfoConfigType = patientInfoConfigType;
    }

    public String getStartPos() {
        return startPos;
    }

    public void setStartPos(String startPos) {
        this.startPos = startPos;
    }

    public String getEndPos() {
        return endPos;
    }

    public void setEndPos(String endPos) {
        this.endPos = endPos;
    }
}
