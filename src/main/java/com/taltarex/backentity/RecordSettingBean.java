/*
 * Holds record and print settings as a mutable bean that can cross Android components as a Parcel
 * and is marked Serializable. writeToParcel writes four enums as ordinals (-1 for null), three
 * flags as bytes, two typed lists, and the network printer address and port as strings. The
 * protected Parcel constructor reads them back in exactly that order, and CREATOR hands incoming
 * parcels to that constructor. Adding or reordering a field means changing both methods together.
 */
package com.taltarex.backentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PrintFieldsBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.ChannelType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.PrintDeviceType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordMode;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;
import com.taltarex.entity.ReportSettingBean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 记录(打印)设置
 */
public class RecordSettingBean implements Parcelable, Serializable {
    /**
     * Each enum field may be null; null travels through the parcel as -1.
     */
    private ChannelType channelType;//打印通道
    private RecordMode recordMode;//记录模式
    private RecordOrderType recordOrderType;//打印顺序
    private PrintDeviceType printDeviceType;//打印设备
    /**
     * Each flag is written as one byte, 1 or 0, and any nonzero byte reads back as true.
     */
    private boolean printGrid;//打印网格
    private boolean printPreview;//打印预览
    private boolean printOutput;//打印输出
    /**
     * Null unless set; a null list is written as length -1 and reads back as null.
     */
    private List<ReportSettingBean> reportSettingBeanList;//报告内容
    private List<PrintFieldsBean> printFieldsBeanList;//打印字段
    /**
     * Address and port are both plain Strings; nothing here parses them, so the port is not
     * checked to be a number.
     */
    private String netWorkPrinterIP;//网络打印机IP
    private String netWorkPrinterPort;//网络打印机端口

    /**
     * Android finds this field by name; createFromParcel delegates to the protected constructor.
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

    public RecordSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected RecordSettingBean(Parcel in) {
        int tmpChannelType = in.readInt();
        // The ordinal indexes values(), so it only maps back correctly while each enum keeps its
        // declaration order; for example 0 reads as ChannelType.values()[0], the first constant.
        channelType = tmpChannelType == -1 ? null : ChannelType.values()[tmpChannelType];
        int tmpRecordMode = in.readInt();
        recordMode = tmpRecordMode == -1 ? null : RecordMode.values()[tmpRecordMode];
        int tmpRecordOrderType = in.readInt();
        recordOrderType = tmpRecordOrderType == -1 ? null : RecordOrderType.values()[tmpRecordOrderType];
        int tmpPrintDeviceType = in.readInt();
        printDeviceType = tmpPrintDeviceType == -1 ? null : PrintDeviceType.values()[tmpPrintDeviceType];
        // Flags come in the order printGrid, printPreview, printOutput.
        printGrid = in.readByte() != 0;
        printPreview = in.readByte() != 0;
        printOutput = in.readByte() != 0;
        // The report list is read before the print fields list, matching write order, each with
        // its own CREATOR.
        reportSettingBeanList = in.createTypedArrayList(ReportSettingBean.CREATOR);
        printFieldsBeanList = in.createTypedArrayList(PrintFieldsBean.CREATOR);
        // readString returns null where null was written.
        netWorkPrinterIP = in.readString();
        netWorkPrinterPort = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null enums become -1, the sentinel the constructor checks before indexing values().
        dest.writeInt(channelType == null ? -1 : channelType.ordinal());
        dest.writeInt(recordMode == null ? -1 : recordMode.ordinal());
        dest.writeInt(recordOrderType == null ? -1 : recordOrderType.ordinal());
        dest.writeInt(printDeviceType == null ? -1 : printDeviceType.ordinal());
        dest.writeByte((byte) (printGrid ? 1 : 0));
        dest.writeByte((byte) (printPreview ? 1 : 0));
        dest.writeByte((byte) (printOutput ? 1 : 0));
        dest.writeTypedList(reportSettingBeanList);
        dest.writeTypedList(printFieldsBeanList);
        dest.writeString(netWorkPrinterIP);
        dest.writeString(netWorkPrinterPort);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public RecordMode getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(RecordMode recordMode) {
        this.recordMode = recordMode;
    }

    public RecordOrderType getRecordOrderType() {
        return recordOrderType;
    }

    public void setRecordOrderType(RecordOrderType recordOrderType) {
        this.recordOrderType = recordOrderType;
    }

    public PrintDeviceType getPrintDeviceType() {
        return printDeviceType;
    }

    public void setPrintDeviceType(PrintDeviceType printDeviceType) {
        this.printDeviceType = printDeviceType;
    }

    public boolean isPrintGrid() {
        return printGrid;
    }

    public void setPrintGrid(boolean printGrid) {
        this.printGrid = printGrid;
    }

    public boolean isPrintPreview() {
        return printPreview;
    }

    public void setPrintPreview(boolean printPreview) {
        this.printPreview = printPreview;
    }

    public boolean isPrintOutput() {
        return printOutput;
    }

    public void setPrintOutput(boolean printOutput) {
        this.printOutput = printOutput;
    }

    /**
     * Returns the stored list, not a copy; edits through it change this bean.
     */
    public List<ReportSettingBean> getReportSettingBeanList() {
        return reportSettingBeanList;
    }

    /**
     * Keeps the caller's list reference.
     */
    public void setReportSettingBeanList(List<ReportSettingBean> reportSettingBeanList) {
        this.reportSettingBeanList = reportSettingBeanList;
    }

    public List<PrintFieldsBean> getPrintFieldsBeanList() {
        return printFieldsBeanList;
    }

    public void setPrintFieldsBeanList(List<PrintFieldsBean> printFieldsBeanList) {
        this.printFieldsBeanList = printFieldsBeanList;
    }

    public String getNetWorkPrinterIP() {
        return netWorkPrinterIP;
    }

    public void setNetWorkPrinterIP(String netWorkPrinterIP) {
        this.netWorkPrinterIP = netWorkPrinterIP;
    }

    public String getNetWorkPrinterPort() {
        return netWorkPrinterPort;
    }

    /**
     * Stored as given, null included; it is the last value written to the parcel.
     */
    public void setNetWorkPrinterPort(String netWorkPrinterPort) {
        this.netWorkPrinterPort = netWorkPrinterPort;
    }
}
