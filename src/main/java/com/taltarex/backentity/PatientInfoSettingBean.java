/*
 * Holds patient information settings as a mutable bean that can cross Android components as a
 * Parcel and is marked Serializable. The protected Parcel constructor reads back, in the same
 * order, what writeToParcel writes. That order is four enums as ordinals with -1 for null, then
 * the PatientInfoConfigMustBean list, the PatientInfoConfigBean list and the institute name
 * string. Both methods must change together whenever a field changes.
 */
package com.taltarex.backentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.PatientSettingConfigEnum.BloodPressureUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.HeightWeightUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.IdMakeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.UniqueCodeType;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 病人信息设置
 */
public class PatientInfoSettingBean implements Parcelable, Serializable {
    /**
     * Each of the four enum fields may be null; null is parcelled as -1 and read back as null.
     */
    private UniqueCodeType uniqueCodeType;//唯一编号
    private HeightWeightUnit heightWeightUnit;//身高体重单位
    private BloodPressureUnit bloodPressureUnit;//血压单位
    private IdMakeType idMakeType;//ID生成方式
    /**
     * Either list may be null; writeTypedList writes null as length -1 and createTypedArrayList
     * returns null for it, while an empty list returns as an empty ArrayList.
     */
    private List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList;//必填项
    private List<PatientInfoConfigBean> patientInfoConfigBeanList;//可选项
    /**
     * May be null; writeString and readString carry null through unchanged.
     */
    private String instituteName;//机构名称

    /**
     * Android looks up this field by name and builds the bean through the protected Parcel
     * constructor.
     */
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

    public PatientInfoSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected PatientInfoSettingBean(Parcel in) {
        int tmpUniqueCodeType = in.readInt();
        // The ordinal only maps back to the same constant while the enum keeps its declaration
        // order; for example ordinal 1 is read as UniqueCodeType.values()[1], and an ordinal past
        // the last constant throws ArrayIndexOutOfBoundsException.
        uniqueCodeType = tmpUniqueCodeType == -1 ? null : UniqueCodeType.values()[tmpUniqueCodeType];
        int tmpHeightWeightUnit = in.readInt();
        heightWeightUnit = tmpHeightWeightUnit == -1 ? null : HeightWeightUnit.values()[tmpHeightWeightUnit];
        int tmpBloodPressureUnit = in.readInt();
        bloodPressureUnit = tmpBloodPressureUnit == -1 ? null : BloodPressureUnit.values()[tmpBloodPressureUnit];
        int tmpIdMakeType = in.readInt();
        idMakeType = tmpIdMakeType == -1 ? null : IdMakeType.values()[tmpIdMakeType];
        // The two lists are read in write order, each with its own CREATOR; swapping these lines
        // would feed each list's bytes to the wrong element type.
        patientInfoConfigMustBeanList = in.createTypedArrayList(PatientInfoConfigMustBean.CREATOR);
        patientInfoConfigBeanList = in.createTypedArrayList(PatientInfoConfigBean.CREATOR);
        instituteName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueCodeType == null ? -1 : uniqueCodeType.ordinal());
        dest.writeInt(heightWeightUnit == null ? -1 : heightWeightUnit.ordinal());
        dest.writeInt(bloodPressureUnit == null ? -1 : bloodPressureUnit.ordinal());
        dest.writeInt(idMakeType == null ? -1 : idMakeType.ordinal());
        // Each list is written as its length, then its elements through their own writeToParcel.
        dest.writeTypedList(patientInfoConfigMustBeanList);
        dest.writeTypedList(patientInfoConfigBeanList);
        dest.writeString(instituteName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public UniqueCodeType getUniqueCodeType() {
        return uniqueCodeType;
    }

    public void setUniqueCodeType(UniqueCodeType uniqueCodeType) {
        this.uniqueCodeType = uniqueCodeType;
    }

    public HeightWeightUnit getHeightWeightUnit() {
        return heightWeightUnit;
    }

    public void setHeightWeightUnit(HeightWeightUnit heightWeightUnit) {
        this.heightWeightUnit = heightWeightUnit;
    }

    public BloodPressureUnit getBloodPressureUnit() {
        return bloodPressureUnit;
    }

    public void setBloodPressureUnit(BloodPressureUnit bloodPressureUnit) {
        this.bloodPressureUnit = bloodPressureUnit;
    }

    public IdMakeType getIdMakeType() {
        return idMakeType;
    }

    public void setIdMakeType(IdMakeType idMakeType) {
        this.idMakeType = idMakeType;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<PatientInfoConfigMustBean> getPatientInfoConfigMustBeanList() {
        return patientInfoConfigMustBeanList;
    }

    /**
     * Keeps the caller's reference, so later edits to that list appear here.
     */
    public void setPatientInfoConfigMustBeanList(List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList) {
        this.patientInfoConfigMustBeanList = patientInfoConfigMustBeanList;
    }

    public List<PatientInfoConfigBean> getPatientInfoConfigBeanList() {
        return patientInfoConfigBeanList;
    }

    public void setPatientInfoConfigBeanList(List<PatientInfoConfigBean> patientInfoConfigBeanList) {
        this.patientInfoConfigBeanList = patientInfoConfigBeanList;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public void setInstituteName(String instituteName) {
        this.instituteName = instituteName;
    }
}
