/*
 * Holds one print-field setting: an on/off flag, the PrintFields constant it belongs to and a list
 * of ChoiceBean entries. It can be passed as a Parcelable or through Java serialization. For the
 * Parcelable path, writeToParcel and the Parcel constructor must handle the same fields in the
 * same order: flag byte, enum ordinal, then typed list.
 */
package com.taltarex.entity.dictionary;

import android.os.Parcel;
import android.os.Parcelable;

import com.beldenex.entity.ChoiceBean;

import java.io.Serializable;
import java.util.List;

public class PrintFieldsBean implements Parcelable, Serializable {
    private boolean value;
    private RecordSettingConfigEnum.PrintFields PrintFieldsSetting;
    private List<ChoiceBean> customList;

    public static final Parcelable.Creator<PrintFieldsBean> CREATOR = new Parcelable.Creator<PrintFieldsBean>() {
        @Override
        public PrintFieldsBean createFromParcel(Parcel source) {
            return new PrintFieldsBean(source);
        }

        @Override
        public PrintFieldsBean[] newArray(int size) {
            return new PrintFieldsBean[size];
        }
    };

    public PrintFieldsBean(boolean value, RecordSettingConfigEnum.PrintFields printFieldsSetting, List<ChoiceBean> customList) {
        this.value = value;
        PrintFieldsSetting = printFieldsSetting;
        this.customList = customList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(value ? (byte) 1 : (byte) 0);
        // A null setting is written as -1 so that it cannot be confused with ordinal 0. The number
        // stored is the ordinal, so reordering PrintFields changes what an existing parcel decodes
        // to.
        dest.writeInt(this.PrintFieldsSetting == null ? -1 : this.PrintFieldsSetting.ordinal());
        dest.writeTypedList(this.customList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected PrintFieldsBean(Parcel in) {
        this.value = in.readByte() != 0;
        int tmpPrintFieldsSetting = in.readInt();
        // Reverses the ordinal encoding: -1 gives null, and any other value indexes values(). For
        // example, 2 yields the third declared constant.
        this.PrintFieldsSetting = tmpPrintFieldsSetting == -1 ? null : RecordSettingConfigEnum.PrintFields.values()[tmpPrintFieldsSetting];
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        this.customList = in.createTypedArrayList(ChoiceBean.CREATOR);
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public RecordSettingConfigEnum.PrintFields getPrintFieldsSetting() {
        return PrintFieldsSetting;
    }

    public void setPrintFieldsSetting(RecordSettingConfigEnum.PrintFields printFieldsSetting) {
        PrintFieldsSetting = printFieldsSetting;
    }

    public List<ChoiceBean> getCustomList() {
        return customList;
    }

    public void setCustomList(List<ChoiceBean> customList) {
        this.customList = customList;
    }
}
