/*
 * Holds one set of ECG settings as a mutable bean whose fields are set and read through plain
 * accessors; it can pass between Android components as a Parcel and is marked Serializable.
 * writeToParcel and the protected Parcel constructor form a pair that writes and reads the same
 * fields in the same order. Each enum goes in as its ordinal, or -1 for null, each boolean as one
 * byte, the work mode list as a typed list and the thresholds as ints. CREATOR is the entry point
 * Android uses to rebuild a bean, and it calls that constructor. Any field that is added, removed
 * or moved must change both methods in step.
 */
package com.taltarex.backentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadElectrodeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadRhythmType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.EcgWorkModeBean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 心电设置
 */
public class EcgSettingBean implements Parcelable, Serializable {
    /**
     * Null until set; like every enum field here it is parcelled as its ordinal or -1, so null
     * survives a round trip as null.
     */
    private LeadWorkModeType leadWorkModeType;//工作模式
    private LeadType leadType;//导联类型
    /**
     * Null until set; writeTypedList writes a null list as length -1 and createTypedArrayList
     * turns that back into null, while an empty list comes back as an empty ArrayList.
     */
    private List<EcgWorkModeBean> workModeList;//可选工作模式
    private LeadShowStyleType leadShowStyleType;//导联显示格式
    private LeadElectrodeType leadElectrodeType;//电极标识
    private LeadModeType leadModeType;//导联模式
    private LeadRhythmType leadRhythmType;//节律导联数
    /**
     * The three rhythm leads are stored and parcelled as separate ordinals, and nothing in this
     * class links how many of them are set to leadRhythmType.
     */
    private LeadNameType rhythmLead1;
    private LeadNameType rhythmLead2;
    private LeadNameType rhythmLead3;
    private LeadFilterType filterBaseline;//基线滤波
    private LeadFilterType filterEmg;//肌电滤波
    private LeadFilterType filterLowpass;//低通滤波
    private LeadFilterType filterAc;//工频滤波
    private LeadSpeedType leadSpeedType;//走纸速度
    private LeadGainType leadGainType;//增益
    /**
     * Each flag below is parcelled as one byte, 1 for true and 0 for false; on reading, any
     * nonzero byte is taken as true.
     */
    private boolean autoSave;//自动保存
    private boolean autoUpload;//自动上传
    private boolean preview;//实时预览
    private boolean upLoadTips;//上传提示
    /**
     * The two thresholds are kept exactly as set, with no range check and no check that one is
     * below the other.
     */
    private int bradycardiaValue;//心动过缓阈值
    private int tachycardiaValue;//心动过速阈值

    /**
     * Android finds this public static field by name when unparcelling; createFromParcel passes
     * the Parcel straight to the protected constructor.
     */
    public static final Creator<EcgSettingBean> CREATOR = new Creator<EcgSettingBean>() {
        @Override
        public EcgSettingBean createFromParcel(Parcel in) {
            return new EcgSettingBean(in);
        }

        @Override
        public EcgSettingBean[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, as the Parcelable
            // contract expects.
            return new EcgSettingBean[size];
        }
    };

    /**
     * Leaves all fields at Java defaults: enums and the list null, flags false, thresholds 0.
     */
    public EcgSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected EcgSettingBean(Parcel in) {
        int tmpLeadWorkModeType = in.readInt();
        // The ordinal indexes values(), so it maps back to the same constant only while the enum
        // keeps its declaration order; a number at or past values().length throws
        // ArrayIndexOutOfBoundsException. Example: a constant declared third is written as 2 and
        // read as values()[2].
        leadWorkModeType = tmpLeadWorkModeType == -1 ? null : LeadWorkModeType.values()[tmpLeadWorkModeType];
        int tmpLeadType = in.readInt();
        leadType = tmpLeadType == -1 ? null : LeadType.values()[tmpLeadType];
        // Read here, between leadType and leadShowStyleType, because writeToParcel writes the list
        // at that spot; moving it on one side only shifts every later read.
        workModeList = in.createTypedArrayList(EcgWorkModeBean.CREATOR);
        int tmpLeadShowStyleType = in.readInt();
        leadShowStyleType = tmpLeadShowStyleType == -1 ? null : LeadShowStyleType.values()[tmpLeadShowStyleType];
        int tmpLeadElectrodeType = in.readInt();
        leadElectrodeType = tmpLeadElectrodeType == -1 ? null : LeadElectrodeType.values()[tmpLeadElectrodeType];
        int tmpLeadModeType = in.readInt();
        leadModeType = tmpLeadModeType == -1 ? null : LeadModeType.values()[tmpLeadModeType];
        int tmpLeadRhythmType = in.readInt();
        leadRhythmType = tmpLeadRhythmType == -1 ? null : LeadRhythmType.values()[tmpLeadRhythmType];
        int tmpRhythmLead1 = in.readInt();
        rhythmLead1 = tmpRhythmLead1 == -1 ? null : LeadNameType.values()[tmpRhythmLead1];
        int tmpRhythmLead2 = in.readInt();
        rhythmLead2 = tmpRhythmLead2 == -1 ? null : LeadNameType.values()[tmpRhythmLead2];
        int tmpRhythmLead3 = in.readInt();
        rhythmLead3 = tmpRhythmLead3 == -1 ? null : LeadNameType.values()[tmpRhythmLead3];
        int tmpFilterBaseline = in.readInt();
        filterBaseline = tmpFilterBaseline == -1 ? null : LeadFilterType.values()[tmpFilterBaseline];
        int tmpFilterEmg = in.readInt();
        filterEmg = tmpFilterEmg == -1 ? null : LeadFilterType.values()[tmpFilterEmg];
        int tmpFilterLowpass = in.readInt();
        filterLowpass = tmpFilterLowpass == -1 ? null : LeadFilterType.values()[tmpFilterLowpass];
        int tmpFilterAc = in.readInt();
        filterAc = tmpFilterAc == -1 ? null : LeadFilterType.values()[tmpFilterAc];
        int tmpLeadSpeedType = in.readInt();
        leadSpeedType = tmpLeadSpeedType == -1 ? null : LeadSpeedType.values()[tmpLeadSpeedType];
        int tmpLeadGainType = in.readInt();
        leadGainType = tmpLeadGainType == -1 ? null : LeadGainType.values()[tmpLeadGainType];
        // The four flags come in the order autoSave, autoUpload, preview, upLoadTips, one byte
        // each.
        autoSave = in.readByte() != 0;
        autoUpload = in.readByte() != 0;
        preview = in.readByte() != 0;
        upLoadTips = in.readByte() != 0;
        // The thresholds are raw ints, not ordinals, so -1 here is an ordinary value and not null.
        bradycardiaValue = in.readInt();
        tachycardiaValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each enum becomes its ordinal, or -1 when null, which is the sentinel the constructor
        // checks for.
        dest.writeInt(leadWorkModeType == null ? -1 : leadWorkModeType.ordinal());
        dest.writeInt(leadType == null ? -1 : leadType.ordinal());
        // Writes the list length, then each EcgWorkModeBean through its own writeToParcel.
        dest.writeTypedList(workModeList);
        dest.writeInt(leadShowStyleType == null ? -1 : leadShowStyleType.ordinal());
        dest.writeInt(leadElectrodeType == null ? -1 : leadElectrodeType.ordinal());
        dest.writeInt(leadModeType == null ? -1 : leadModeType.ordinal());
        dest.writeInt(leadRhythmType == null ? -1 : leadRhythmType.ordinal());
        dest.writeInt(rhythmLead1 == null ? -1 : rhythmLead1.ordinal());
        dest.writeInt(rhythmLead2 == null ? -1 : rhythmLead2.ordinal());
        dest.writeInt(rhythmLead3 == null ? -1 : rhythmLead3.ordinal());
        dest.writeInt(filterBaseline == null ? -1 : filterBaseline.ordinal());
        dest.writeInt(filterEmg == null ? -1 : filterEmg.ordinal());
        dest.writeInt(filterLowpass == null ? -1 : filterLowpass.ordinal());
        dest.writeInt(filterAc == null ? -1 : filterAc.ordinal());
        dest.writeInt(leadSpeedType == null ? -1 : leadSpeedType.ordinal());
        dest.writeInt(leadGainType == null ? -1 : leadGainType.ordinal());
        // true is written as 1 and false as 0.
        dest.writeByte((byte) (autoSave ? 1 : 0));
        dest.writeByte((byte) (autoUpload ? 1 : 0));
        dest.writeByte((byte) (preview ? 1 : 0));
        dest.writeByte((byte) (upLoadTips ? 1 : 0));
        dest.writeInt(bradycardiaValue);
        dest.writeInt(tachycardiaValue);
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written into the parcel.
        return 0;
    }

    public LeadWorkModeType getLeadWorkModeType() {
        return leadWorkModeType;
    }

    public void setLeadWorkModeType(LeadWorkModeType leadWorkModeType) {
        this.leadWorkModeType = leadWorkModeType;
    }

    public LeadType getLeadType() {
        return leadType;
    }

    public void setLeadType(LeadType leadType) {
        this.leadType = leadType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this bean and
     * what it next writes to a parcel.
     */
    public List<EcgWorkModeBean> getWorkModeList() {
        return workModeList;
    }

    /**
     * Keeps the caller's reference; later edits to that list show up in this bean.
     */
    public void setWorkModeList(List<EcgWorkModeBean> workModeList) {
        this.workModeList = workModeList;
    }

    public LeadShowStyleType getLeadShowStyleType() {
        return leadShowStyleType;
    }

    public void setLeadShowStyleType(LeadShowStyleType leadShowStyleType) {
        this.leadShowStyleType = leadShowStyleType;
    }

    public LeadElectrodeType getLeadElectrodeType() {
        return leadElectrodeType;
    }

    public void setLeadElectrodeType(LeadElectrodeType leadElectrodeType) {
        this.leadElectrodeType = leadElectrodeType;
    }

    public LeadModeType getLeadModeType() {
        return leadModeType;
    }

    public void setLeadModeType(LeadModeType leadModeType) {
        this.leadModeType = leadModeType;
    }

    public LeadRhythmType getLeadRhythmType() {
        return leadRhythmType;
    }

    public void setLeadRhythmType(LeadRhythmType leadRhythmType) {
        this.leadRhythmType = leadRhythmType;
    }

    public LeadNameType getRhythmLead1() {
        return rhythmLead1;
    }

    public void setRhythmLead1(LeadNameType rhythmLead1) {
        this.rhythmLead1 = rhythmLead1;
    }

    public LeadNameType getRhythmLead2() {
        return rhythmLead2;
    }

    public void setRhythmLead2(LeadNameType rhythmLead2) {
        this.rhythmLead2 = rhythmLead2;
    }

    public LeadNameType getRhythmLead3() {
        return rhythmLead3;
    }

    public void setRhythmLead3(LeadNameType rhythmLead3) {
        this.rhythmLead3 = rhythmLead3;
    }

    public LeadFilterType getFilterBaseline() {
        return filterBaseline;
    }

    public void setFilterBaseline(LeadFilterType filterBaseline) {
        this.filterBaseline = filterBaseline;
    }

    public LeadFilterType getFilterEmg() {
        return filterEmg;
    }

    public void setFilterEmg(LeadFilterType filterEmg) {
        this.filterEmg = filterEmg;
    }

    public LeadFilterType getFilterLowpass() {
        return filterLowpass;
    }

    public void setFilterLowpass(LeadFilterType filterLowpass) {
        this.filterLowpass = filterLowpass;
    }

    public LeadFilterType getFilterAc() {
        return filterAc;
    }

    public void setFilterAc(LeadFilterType filterAc) {
        this.filterAc = filterAc;
    }

    public LeadSpeedType getLeadSpeedType() {
        return leadSpeedType;
    }

    public void setLeadSpeedType(LeadSpeedType leadSpeedType) {
        this.leadSpeedType = leadSpeedType;
    }

    public LeadGainType getLeadGainType() {
        return leadGainType;
    }

    public void setLeadGainType(LeadGainType leadGainType) {
        this.leadGainType = leadGainType;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isUpLoadTips() {
        return upLoadTips;
    }

    public void setUpLoadTips(boolean upLoadTips) {
        this.upLoadTips = upLoadTips;
    }

    public int getBradycardiaValue() {
        return bradycardiaValue;
    }

    /**
     * Accepts any int, including zero, negatives or a value above tachycardiaValue.
     */
    public void setBradycardiaValue(int bradycardiaValue) {
        this.bradycardiaValue = bradycardiaValue;
    }

    public int getTachycardiaValue() {
        return tachycardiaValue;
    }

    /**
     * Stored as given; like bradycardiaValue it is parcelled as a plain int after the four flag
     * bytes.
     */
    public void setTachycardiaValue(int tachycardiaValue) {
        this.tachycardiaValue = tachycardiaValue;
    }
}
