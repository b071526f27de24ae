/*
 * Carries the sampling settings of the earlier format: the realtime, HRV and RR sampling time
 * modes plus the cycle sampling interval and time, rebuilt from a Parcel and read through getters.
 * writeToParcel emits five ints, three of them enum ordinals with -1 for null and two plain
 * numbers, and the Parcel constructor must read them back in exactly that order. Swapping the two
 * cycle ints on one side would silently exchange interval and time, since both are plain ints and
 * nothing checks them.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.SampleSettingConfigEnum.HrvSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RRSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RealtimeSampleTimeMode;

/**
 * @Description 采集设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class SampleSettingBean implements Parcelable {
    private RealtimeSampleTimeMode realtimeSampleTimeMode;
    /**
     * Plain ints, written and read with no range check; 0 or a negative value survives the round
     * trip like any other.
     */
    private int cycleSampleInterval;
    private int cycleSampleTime;
    private HrvSampleTimeMode hrvSampleTimeMode;
    private RRSampleTimeMode rrSampleTimeMode;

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

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected SampleSettingBean(Parcel in) {
        int tmpRealtimeSampleTimeMode = in.readInt();
        // A stored ordinal outside RealtimeSampleTimeMode's range throws
        // ArrayIndexOutOfBoundsException here, so the enum's constants must not be removed or
        // reordered while old parcels exist.
        realtimeSampleTimeMode = tmpRealtimeSampleTimeMode == -1 ? null : RealtimeSampleTimeMode.values()[tmpRealtimeSampleTimeMode];
        cycleSampleInterval = in.readInt();
        cycleSampleTime = in.readInt();
        int tmpHrvSampleTimeMode = in.readInt();
        hrvSampleTimeMode = tmpHrvSampleTimeMode == -1 ? null : HrvSampleTimeMode.values()[tmpHrvSampleTimeMode];
        int tmpRrSampleTimeMode = in.readInt();
        rrSampleTimeMode = tmpRrSampleTimeMode == -1 ? null : RRSampleTimeMode.values()[tmpRrSampleTimeMode];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(realtimeSampleTimeMode == null ? -1 : realtimeSampleTimeMode.ordinal());
        dest.writeInt(cycleSampleInterval);
        dest.writeInt(cycleSampleTime);
        dest.writeInt(hrvSampleTimeMode == null ? -1 : hrvSampleTimeMode.ordinal());
        dest.writeInt(rrSampleTimeMode == null ? -1 : rrSampleTimeMode.ordinal());
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public RealtimeSampleTimeMode getRealtimeSampleTimeMode() {
        return realtimeSampleTimeMode;
    }

    public int getCycleSampleInterval() {
        return cycleSampleInterval;
    }

    public int getCycleSampleTime() {
        return cycleSampleTime;
    }

    public HrvSampleTimeMode getHrvSampleTimeMode() {
        return hrvSampleTimeMode;
    }

    public RRSampleTimeMode getRrSampleTimeMode() {
        return rrSampleTimeMode;
    }
}
