/*
 * Pairs one ReportSetting item with a flag for whether it is printed, and can travel both in a
 * Parcel, as an element of RecordSettingBean's report list, and through Java serialization. The
 * Parcel form stores a flag byte and then the enum's ordinal, so reordering ReportSetting changes
 * what stored data means.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.RecordSettingConfigEnum.ReportSetting;

import java.io.Serializable;

/**
 * @Description 报告内容是否打印
 */
public class ReportSettingBean implements Parcelable, Serializable {
    /**
     * Written as a single byte; any non-zero byte reads back as true.
     */
    private boolean value;//是否打印
    private ReportSetting reportSetting;

    public static final Creator<ReportSettingBean> CREATOR = new Creator<ReportSettingBean>() {
        @Override
        public ReportSettingBean createFromParcel(Parcel in) {
            return new ReportSettingBean(in);
        }

        @Override
        public ReportSettingBean[] newArray(int size) {
            return new ReportSettingBean[size];
        }
    };

    public ReportSettingBean(boolean value, ReportSetting reportSetting) {
        this.value = value;
        this.reportSetting = reportSetting;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected ReportSettingBean(Parcel in) {
        value = in.readByte() != 0;
        int tmpReportSetting = in.readInt();
        reportSetting = tmpReportSetting == -1 ? null : ReportSetting.values()[tmpReportSetting];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (value ? 1 : 0));
        dest.writeInt(reportSetting == null ? -1 : reportSetting.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isValue() {
        return value;
    }

    /**
     * Only the print flag can change; the item has no setter and stays as constructed.
     */
    public void setValue(boolean value) {
        this.value = value;
    }

    public ReportSetting getReportSetting() {
        return reportSetting;
    }
}
