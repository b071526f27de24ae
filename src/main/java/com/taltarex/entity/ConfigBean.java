/*
 * Bundles six setting beans (ECG, system, patient info, sample, record and communication) into one
 * Parcelable, so the whole set travels as a single Parcel entry. Each nested bean is written with
 * writeParcelable, which stores its class name ahead of its data. It is read back with
 * readParcelable, using that bean class's loader. Like its parts, the object is built only from a
 * Parcel and exposes getters only.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 全部设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class ConfigBean implements Parcelable {
    private EcgSettingBean ecgSettingBean;
    private SystemSettingBean systemSettingBean;
    private PatientInfoSettingBean patientInfoSettingBean;
    private SampleSettingBean sampleSettingBean;
    private RecordSettingBean recordSettingBean;
    private CommunSettingBean communSettingBean;

    public static final Creator<ConfigBean> CREATOR = new Creator<ConfigBean>() {
        @Override
        public ConfigBean createFromParcel(Parcel in) {
            return new ConfigBean(in);
        }

        @Override
        public ConfigBean[] newArray(int size) {
            return new ConfigBean[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ConfigBean(Parcel in) {
        // The stored class name must be resolved by a loader that knows the app's classes, so each
        // read passes the matching bean class's loader. A null written by writeParcelable reads
        // back as null, so any of the six fields may be null.
        ecgSettingBean = in.readParcelable(EcgSettingBean.class.getClassLoader());
        systemSettingBean = in.readParcelable(SystemSettingBean.class.getClassLoader());
        patientInfoSettingBean = in.readParcelable(PatientInfoSettingBean.class.getClassLoader());
        sampleSettingBean = in.readParcelable(SampleSettingBean.class.getClassLoader());
        recordSettingBean = in.readParcelable(RecordSettingBean.class.getClassLoader());
        communSettingBean = in.readParcelable(CommunSettingBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These six writes must keep the constructor's read order. flags is passed down unchanged
        // to each nested writeToParcel.
        dest.writeParcelable(ecgSettingBean, flags);
        dest.writeParcelable(systemSettingBean, flags);
        dest.writeParcelable(patientInfoSettingBean, flags);
        dest.writeParcelable(sampleSettingBean, flags);
        dest.writeParcelable(recordSettingBean, flags);
        dest.writeParcelable(communSettingBean, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EcgSettingBean getEcgSettingBean() {
        return ecgSettingBean;
    }

    public SystemSettingBean getSystemSettingBean() {
        return systemSettingBean;
    }

    public PatientInfoSettingBean getPatientInfoSettingBean() {
        return patientInfoSettingBean;
    }

    public SampleSettingBean getSampleSettingBean() {
        return sampleSettingBean;
    }

    public RecordSettingBean getRecordSettingBean() {
        return recordSettingBean;
    }

    public CommunSettingBean getCommunSettingBean() {
        return communSettingBean;
    }
}
