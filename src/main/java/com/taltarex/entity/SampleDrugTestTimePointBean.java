/*
 * Marks whether one drug-test sampling point, a DrugTestSamplePointsMode, is selected, in a form
 * that can go into a Parcel or through Java serialization. The Parcel form is a selection byte
 * followed by the mode's ordinal, read back in that order by the Parcel constructor, so the two
 * methods must change together and the enum's constant order must stay fixed.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.SampleSettingConfigEnum.DrugTestSamplePointsMode;

import java.io.Serializable;

/**
 * @Description 药物试验时间点是否选中
 */
public class SampleDrugTestTimePointBean implements Parcelable, Serializable {
    private boolean value;//是否选中
    private DrugTestSamplePointsMode drugTestSamplePointsMode;

    /**
     * Parcelable needs this static field to rebuild single beans and arrays of them.
     */
    public static final Creator<SampleDrugTestTimePointBean> CREATOR = new Creator<SampleDrugTestTimePointBean>() {
        @Override
        public SampleDrugTestTimePointBean createFromParcel(Parcel in) {
            return new SampleDrugTestTimePointBean(in);
        }

        @Override
        public SampleDrugTestTimePointBean[] newArray(int size) {
            return new SampleDrugTestTimePointBean[size];
        }
    };

    /**
     * A null mode is allowed; writeToParcel stores it as -1.
     */
    public SampleDrugTestTimePointBean(boolean value, DrugTestSamplePointsMode drugTestSamplePointsMode) {
        this.value = value;
        this.drugTestSamplePointsMode = drugTestSamplePointsMode;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected SampleDrugTestTimePointBean(Parcel in) {
        value = in.readByte() != 0;
        int tmpDrugTestSamplePointsMode = in.readInt();
        drugTestSamplePointsMode = tmpDrugTestSamplePointsMode == -1 ? null : DrugTestSamplePointsMode.values()[tmpDrugTestSamplePointsMode];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (value ? 1 : 0));
        dest.writeInt(drugTestSamplePointsMode == null ? -1 : drugTestSamplePointsMode.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isValue() {
        return value;
    }

    /**
     * The selection can be toggled in place, while the time point itself has no setter.
     */
    public void setValue(boolean value) {
        this.value = value;
    }

    public DrugTestSamplePointsMode getDrugTestSamplePointsMode() {
        return drugTestSamplePointsMode;
    }
}
