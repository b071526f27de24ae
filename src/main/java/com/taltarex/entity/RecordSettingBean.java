/*
 * Holds the recording and printing settings of the earlier format as a read-only Parcelable: the
 * Parcel constructor rebuilds each field from a stream that writeToParcel produced, and the
 * getters then hand the values on. The two methods must read and write the same fields in the same
 * order with the same types, because a Parcel carries no field names, and a field added on one
 * side only shifts every later read. Enums travel as ordinals, so the constant order of the
 * RecordSettingConfigEnum types is part of the stored data.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.RecordSettingConfigEnum.ChannelType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.PrintDeviceType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordMode;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;

import java.util.List;

/**
 * @Description 记录设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class RecordSettingBean implements Parcelable {
    /**
     * A stored ordinal must lie within its enum's range, or values()[n] throws
     * ArrayIndexOutOfBoundsException while reading; reordering the constants silently maps old
     * data to different settings.
     */
    private ChannelType channelType;
    private RecordMode recordMode;
    private RecordOrderType recordOrderType;
    private PrintDeviceType printDeviceType;
    private boolean printGrid;
    private boolean printPreview;
    private boolean printOutput;
    private List<ReportSettingBean> reportSettingBeanList;
    private String netWorkPrinterIP;
    private String netWorkPrinterPort;

    /**
     * Parcelable requires this static field; Parcel and Intent code look it up by name to rebuild
     * the bean and arrays of it.
     */
    public static final Creator<RecordSettingBean> CREATOR = new Creator<RecordSettingBean>() {
        @Override
        public RecordSettingBean createFromParcel(Parcel in) {
            return new RecordSettingBean(in);
        }

        @Override
        public RecordSettingBean[] newArray(int size) {
            return new RecordSettingBean[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected RecordSettingBean(Parcel in) {
        int tmpChannelType = in.readInt();
        channelType = tmpChannelType == -1 ? null : ChannelType.values()[tmpChannelType];
        int tmpRecordMode = in.readInt();
        recordMode = tmpRecordMode == -1 ? null : RecordMode.values()[tmpRecordMode];
        int tmpRecordOrderType = in.readInt();
        recordOrderType = tmpRecordOrderType == -1 ? null : RecordOrderType.values()[tmpRecordOrderType];
        int tmpPrintDeviceType = in.readInt();
        printDeviceType = tmpPrintDeviceType == -1 ? null : PrintDeviceType.values()[tmpPrintDeviceType];
        // Each flag is one byte written as 1 or 0; any non-zero byte reads back as true.
        printGrid = in.readByte() != 0;
        printPreview = in.readByte() != 0;
        printOutput = in.readByte() != 0;
        // A list written as null comes back null rather than empty, since writeTypedList marks
        // null with a length of -1; each element is rebuilt by ReportSettingBean.CREATOR.
        reportSettingBeanList = in.createTypedArrayList(ReportSettingBean.CREATOR);
        netWorkPrinterIP = in.readString();
        netWorkPrinterPort = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelType == null ? -1 : channelType.ordinal());
        dest.writeInt(recordMode == null ? -1 : recordMode.ordinal());
        dest.writeInt(recordOrderType == null ? -1 : recordOrderType.ordinal());
        dest.writeInt(printDeviceType == null ? -1 : printDeviceType.ordinal());
        dest.writeByte((byte) (printGrid ? 1 : 0));
        dest.writeByte((byte) (printPreview ? 1 : 0));
        dest.writeByte((byte) (printOutput ? 1 : 0));
        dest.writeTypedList(reportSettingBeanList);
        dest.writeString(netWorkPrinterIP);
        dest.writeString(netWorkPrinterPort);
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public RecordMode getRecordMode() {
        return recordMode;
    }

    public RecordOrderType getRecordOrderType() {
        return recordOrderType;
    }

    public PrintDeviceType getPrintDeviceType() {
        return printDeviceType;
    }

    public boolean isPrintGrid() {
        return printGrid;
    }

    public boolean isPrintPreview() {
        return printPreview;
    }

    public boolean isPrintOutput() {
        return printOutput;
    }

    public List<ReportSettingBean> getReportSettingBeanList() {
        return reportSettingBeanList;
    }

    public String getNetWorkPrinterIP() {
        return netWorkPrinterIP;
    }

    public String getNetWorkPrinterPort() {
        return netWorkPrinterPort;
    }
}
