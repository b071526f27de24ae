/*
 * Pairs a lead work mode with a flag that, per its field comment, marks whether that mode can be
 * chosen. Unlike the setting beans above, it has a public constructor and setters, so callers can
 * build and change it. It can travel through a Parcel or through Java serialization. Its Parcel
 * form is one byte for the flag, then the mode's ordinal, or -1 when the mode is null.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;

import java.io.Serializable;

/**
 * @Description 工作模式是否可选
 */
public class EcgWorkModeBean implements Parcelable, Serializable {
    private boolean value;//是否可选
    private LeadWorkModeType leadWorkModeType;

    public static final Creator<EcgWorkModeBean> CREATOR = new Creator<EcgWorkModeBean>() {
        @Override
        public EcgWorkModeBean createFromParcel(Parcel in) {
            return new EcgWorkModeBean(in);
        }

        @Override
        public EcgWorkModeBean[] newArray(int size) {
            return new EcgWorkModeBean[size];
        }
    };

    /**
     * leadWorkModeType may be null; it is then written as -1 and read back as null.
     */
    public EcgWorkModeBean(boolean value, LeadWorkModeType leadWorkModeType) {
        this.value = value;
        this.leadWorkModeType = leadWorkModeType;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected EcgWorkModeBean(Parcel in) {
        // The byte is read before the int, matching writeToParcel; swapping the order on one side
        // alone would misread both fields.
        value = in.readByte() != 0;
        int tmpLeadWorkModeType = in.readInt();
        leadWorkModeType = tmpLeadWorkModeType == -1 ? null : LeadWorkModeType.values()[tmpLeadWorkModeType];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (value ? 1 : 0));
        dest.writeInt(leadWorkModeType == null ? -1 : leadWorkModeType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public LeadWorkModeType getLeadWorkModeType() {
        return leadWorkModeType;
    }

    public void setLeadWorkModeType(LeadWorkModeType leadWorkModeType) {
        this.leadWorkModeType = leadWorkModeType;
    }
}
