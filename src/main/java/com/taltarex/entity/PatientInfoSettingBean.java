/*
 * Holds patient-info settings: four enum choices and two lists of per-field config beans. The
 * enums are unique code type, height/weight unit, blood pressure unit and ID make type. The lists
 * hold PatientInfoConfigMustBean and PatientInfoConfigBean. writeToParcel puts the four ordinals
 * first, using -1 for null, then writes the two lists with writeTypedList. The Parcel constructor
 * reads them back in that order, rebuilding each list through its element type's CREATOR. Fields
 * are set only from a Parcel, and the getters return the stored lists themselves.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum.BloodPressureUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.HeightWeightUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.IdMakeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.UniqueCodeType;

import java.util.List;

/**
 * @Description 病人信息设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class PatientInfoSettingBean implements Parcelable {
    private UniqueCodeType uniqueCodeType;
    private HeightWeightUnit heightWeightUnit;
    private BloodPressureUnit bloodPressureUnit;
    private IdMakeType idMakeType;
    /**
     * writeTypedList stores no class name for each element, and the constructor rebuilds every
     * element with the declared type's CREATOR. A subclass instance in the list would therefore
     * come back as the declared type.
     */
    private List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList;
    private List<PatientInfoConfigBean> patientInfoConfigBeanList;

    public static final Creator<PatientInfoSettingBean> CREATOR = new Creator<PatientInfoSettingBean>() {
        @Override
        public PatientInfoSettingBean createFromParcel(Parcel in) {
            return new PatientInfoSettingBean(in);
        }

        @Override
        public PatientInfoSettingBean[] newArray(int size) {
            return new PatientInfoSettingBean[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected PatientInfoSettingBean(Parcel in) {
        int tmpUniqueCodeType = in.readInt();
        uniqueCodeType = tmpUniqueCodeType == -1 ? null : UniqueCodeType.values()[tmpUniqueCodeType];
        int tmpHeightWeightUnit = in.readInt();
        heightWeightUnit = tmpHeightWeightUnit == -1 ? null : HeightWeightUnit.values()[tmpHeightWeightUnit];
        int tmpBloodPressureUnit = in.readInt();
        bloodPressureUnit = tmpBloodPressureUnit == -1 ? null : BloodPressureUnit.values()[tmpBloodPressureUnit];
        int tmpIdMakeType = in.readInt();
        idMakeType = tmpIdMakeType == -1 ? null : IdMakeType.values()[tmpIdMakeType];
        // createTypedArrayList gives a new ArrayList, or null when the stored count is -1, which
        // is what writeTypedList writes for a null list. A null list therefore comes back null,
        // and an empty list comes back as an empty ArrayList.
        patientInfoConfigMustBeanList = in.createTypedArrayList(PatientInfoConfigMustBean.CREATOR);
        patientInfoConfigBeanList = in.createTypedArrayList(PatientInfoConfigBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: four null enums and two empty lists write -1, -1, -1, -1, then a count of 0 for
        // each list.
        dest.writeInt(uniqueCodeType == null ? -1 : uniqueCodeType.ordinal());
        dest.writeInt(heightWeightUnit == null ? -1 : heightWeightUnit.ordinal());
        dest.writeInt(bloodPressureUnit == null ? -1 : bloodPressureUnit.ordinal());
        dest.writeInt(idMakeType == null ? -1 : idMakeType.ordinal());
        dest.writeTypedList(patientInfoConfigMustBeanList);
        dest.writeTypedList(patientInfoConfigBeanList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UniqueCodeType getUniqueCodeType() {
        return uniqueCodeType;
    }

    public HeightWeightUnit getHeightWeightUnit() {
        return heightWeightUnit;
    }

    public BloodPressureUnit getBloodPressureUnit() {
        return bloodPressureUnit;
    }

    public IdMakeType getIdMakeType() {
        return idMakeType;
    }

    public List<PatientInfoConfigMustBean> getPatientInfoConfigMustBeanList() {
        return patientInfoConfigMustBeanList;
    }

    public List<PatientInfoConfigBean> getPatientInfoConfigBeanList() {
        return patientInfoConfigBeanList;
    }
}
