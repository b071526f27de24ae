/*
 * Holds acquisition settings as a mutable bean that can cross Android components as a Parcel and
 * is marked Serializable. The four time-mode enums go into the parcel as ordinals with -1 for
 * null, the two cycle values as raw ints and the drug test time points as a typed list. The
 * protected Parcel constructor reads them in the same order writeToParcel writes them, so both
 * methods must change together.
 */
package com.taltarex.backentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.SampleSettingConfigEnum.HrvSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.ManualSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RRSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RealtimeSampleTimeMode;
import com.taltarex.entity.SampleDrugTestTimePointBean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 采集设置
 */
public class SampleSettingBean implements Parcelable, Serializable {
    /**
     * Each mode field may be null; it is parcelled as -1 and read back as null.
     */
    private RealtimeSampleTimeMode realtimeSampleTimeMode;//实时采集时长
    private ManualSampleTimeMode manualSampleTimeMode;//手动采集时长
    /**
     * Plain ints stored as set, with no unit or range enforced here; 0 until set.
     */
    private int cycleSampleInterval;//周期采集间隔
    private int cycleSampleTime;//周期采集时长
    private HrvSampleTimeMode hrvSampleTimeMode;//HRV采集时长
    private RRSampleTimeMode rrSampleTimeMode;//RR采集时长
    /**
     * Null unless set; a null list is parcelled as length -1 and reads back as null.
     */
    private List<SampleDrugTestTimePointBean> drugTestPointList;//药物试验时间点

    /**
     * Android finds this field by name; createFromParcel calls the protected constructor.
     */
    public static final Creator<SampleSettingBean> CREATOR = new Creator<SampleSettingBean>() {
        @Override
        public SampleSettingBean createFromParcel(Parcel in) {
            return new SampleSettingBean(in);
        }

        @Override
        public SampleSettingBean[] newArray(int size) {
            return new SampleSettingBean[size];
        }
    };

    public SampleSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected SampleSettingBean(Parcel in) {
        int tmpRealtimeSampleTimeMode = in.readInt();
        // The ordinal only maps back to the same constant while the enum keeps its declaration
        // order; a value past the last constant throws ArrayIndexOutOfBoundsException.
        realtimeSampleTimeMode = tmpRealtimeSampleTimeMode == -1 ? null : RealtimeSampleTimeMode.values()[tmpRealtimeSampleTimeMode];
        int tmpManualSampleTimeMode = in.readInt();
        manualSampleTimeMode = tmpManualSampleTimeMode == -1 ? null : ManualSampleTimeMode.values()[tmpManualSampleTimeMode];
        // These two are raw ints, not ordinals, so -1 is an ordinary value here rather than null.
        cycleSampleInterval = in.readInt();
        cycleSampleTime = in.readInt();
        int tmpHrvSampleTimeMode = in.readInt();
        hrvSampleTimeMode = tmpHrvSampleTimeMode == -1 ? null : HrvSampleTimeMode.values()[tmpHrvSampleTimeMode];
        int tmpRrSampleTimeMode = in.readInt();
        rrSampleTimeMode = tmpRrSampleTimeMode == -1 ? null : RRSampleTimeMode.values()[tmpRrSampleTimeMode];
        // Read last because the list is written last.
        drugTestPointList = in.createTypedArrayList(SampleDrugTestTimePointBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(realtimeSampleTimeMode == null ? -1 : realtimeSampleTimeMode.ordinal());
        dest.writeInt(manualSampleTimeMode == null ? -1 : manualSampleTimeMode.ordinal());
        // Written between manualSampleTimeMode and hrvSampleTimeMode, the same spot the
        // constructor reads them from.
        dest.writeInt(cycleSampleInterval);
        dest.writeInt(cycleSampleTime);
        dest.writeInt(hrvSampleTimeMode == null ? -1 : hrvSampleTimeMode.ordinal());
        dest.writeInt(rrSampleTimeMode == null ? -1 : rrSampleTimeMode.ordinal());
        dest.writeTypedList(drugTestPointList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RealtimeSampleTimeMode getRealtimeSampleTimeMode() {
        return realtimeSampleTimeMode;
    }

    public void setRealtimeSampleTimeMode(RealtimeSampleTimeMode realtimeSampleTimeMode) {
        this.realtimeSampleTimeMode = realtimeSampleTimeMode;
    }

    public ManualSampleTimeMode getManualSampleTimeMode() {
        return manualSampleTimeMode;
    }

    public void setManualSampleTimeMode(ManualSampleTimeMode manualSampleTimeMode) {
        this.manualSampleTimeMode = manualSampleTimeMode;
    }

    public int getCycleSampleInterval() {
        return cycleSampleInterval;
    }

    public void setCycleSampleInterval(int cycleSampleInterval) {
        this.cycleSampleInterval = cycleSampleInterval;
    }

    public int getCycleSampleTime() {
        return cycleSampleTime;
    }

    public void setCycleSampleTime(int cycleSampleTime) {
        this.cycleSampleTime = cycleSampleTime;
    }

    public HrvSampleTimeMode getHrvSampleTimeMode() {
        return hrvSampleTimeMode;
    }

    public void setHrvSampleTimeMode(HrvSampleTimeMode hrvSampleTimeMode) {
        this.hrvSampleTimeMode = hrvSampleTimeMode;
    }

    public RRSampleTimeMode getRrSampleTimeMode() {
        return rrSampleTimeMode;
    }

    public void setRrSampleTimeMode(RRSampleTimeMode rrSampleTimeMode) {
        this.rrSampleTimeMode = rrSampleTimeMode;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<SampleDrugTestTimePointBean> getDrugTestPointList() {
        return drugTestPointList;
    }

    /**
     * Keeps the caller's list reference; later edits to it show up here.
     */
    public void setDrugTestPointList(List<SampleDrugTestTimePointBean> drugTestPointList) {
        this.drugTestPointList = drugTestPointList;
    }
}
