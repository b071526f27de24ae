/*
 * Bundles one recording's measurement outcome and can travel between Android components as a
 * Parcelable or be Java-serialized. writeToParcel and the Parcel constructor must write and read
 * the seven fields in the same order and with matching types. The two nested result beans go
 * through Java serialization inside the parcel, so they must stay Serializable.
 */
package com.dallatec.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallatec.entity.dictionary.EcgMacureResultEnum;

import java.io.Serializable;

/**
 * The measurement result of one recording: which analysis made it, the measurement and diagnosis
 * (AiResultBean), the RR/HRV result, and for drug tests the heart-rate trend sent back by the
 * diagnosis platform (heartRate per point, rateMinute, contrastRate and maxRate).
 */
public class MacureResultBean implements Parcelable, Serializable {
    private EcgMacureResultEnum ecgMacureResultEnum;
    private AiResultBean aiResultBean;
    private RRAnalysisResultBean rrAnalysisResultBean;
    private short contrastRate;
    private short maxRate;
    private int[] heartRate;
    private int[] rateMinute;

    public MacureResultBean() {
    }

    protected MacureResultBean(Parcel in) {
        int type = in.readInt();
        // The enum travels as its ordinal, with -1 for null. Reordering the EcgMacureResultEnum
        // constants therefore changes what a parcel decodes to, and an ordinal past the end throws
        // ArrayIndexOutOfBoundsException.
        ecgMacureResultEnum = type < 0 ? null : EcgMacureResultEnum.values()[type];
        aiResultBean = (AiResultBean) in.readSerializable();
        rrAnalysisResultBean = (RRAnalysisResultBean) in.readSerializable();
        // Both shorts are written as ints and cast back, which loses nothing because they started
        // as shorts.
        contrastRate = (short) in.readInt();
        maxRate = (short) in.readInt();
        // A null array written by writeIntArray comes back as null here, so heartRate and
        // rateMinute may be null after unparcelling.
        heartRate = in.createIntArray();
        rateMinute = in.createIntArray();
    }

    public static final Creator<MacureResultBean> CREATOR = new Creator<MacureResultBean>() {
        @Override
        public MacureResultBean createFromParcel(Parcel in) {
            return new MacureResultBean(in);
        }

        @Override
        public MacureResultBean[] newArray(int size) {
            return new MacureResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ecgMacureResultEnum == null ? -1 : ecgMacureResultEnum.ordinal());
        dest.writeSerializable(aiResultBean);
        dest.writeSerializable(rrAnalysisResultBean);
        dest.writeInt(contrastRate);
        dest.writeInt(maxRate);
        dest.writeIntArray(heartRate);
        dest.writeIntArray(rateMinute);
    }

    /**
     * The heart rate of the result (bpm), 0 without a measurement.
     */
    public int getHrValue() {
        // A missing AiResultBean gives 0, the same value as a measured HR of 0, so callers cannot
        // tell the two apart from this method alone.
        return aiResultBean == null ? 0 : aiResultBean.getHR();
    }

    public EcgMacureResultEnum getEcgMacureResultEnum() {
        return ecgMacureResultEnum;
    }

    public void setEcgMacureResultEnum(EcgMacureResultEnum ecgMacureResultEnum) {
        this.ecgMacureResultEnum = ecgMacureResultEnum;
    }

    public AiResultBean getAiResultBean() {
        return aiResultBean;
    }

    public void setAiResultBean(AiResultBean aiResultBean) {
        this.aiResultBean = aiResultBean;
    }

    public RRAnalysisResultBean getRrAnalysisResultBean() {
        return rrAnalysisResultBean;
    }

    public void setRrAnalysisResultBean(RRAnalysisResultBean rrAnalysisResultBean) {
        this.rrAnalysisResultBean = rrAnalysisResultBean;
    }

    public short getContrastRate() {
        return contrastRate;
    }

    public void setContrastRate(short contrastRate) {
        this.contrastRate = contrastRate;
    }

    public short getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(short maxRate) {
        this.maxRate = maxRate;
    }

    public int[] getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int[] heartRate) {
        this.heartRate = heartRate;
    }

    public int[] getRateMinute() {
        return rateMinute;
    }

    public void setRateMinute(int[] rateMinute) {
        this.rateMinute = rateMinute;
    }
}
