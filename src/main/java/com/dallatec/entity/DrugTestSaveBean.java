/*
 * Holds two ints: a state id and the time that state starts. It can be passed through an Android
 * Parcel or through Java serialization. writeToParcel writes the id and then the time. The Parcel
 * constructor and readFromParcel read them back in that same order, so the write and both reads
 * must change together.
 */
package com.dallatec.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DrugTestSaveBean implements Parcelable, Serializable {
    // 标准状态ID
    private int drugTestStateId;
    // 标准状态开始的时间
    private int time;

    public DrugTestSaveBean(int drugTestStateId, int time) {
        this.drugTestStateId = drugTestStateId;
        this.time = time;
    }

    public int getDrugTestStateId() {
        return drugTestStateId;
    }

    public void setDrugTestStateId(int drugTestStateId) {
        this.drugTestStateId = drugTestStateId;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order, id then time, is the contract both readers rely on. Swapping the lines would
        // silently swap the two values on the other side.
        dest.writeInt(drugTestStateId);
        dest.writeInt(time);
    }

    /**
     * Refills this existing instance from src rather than creating a new one. It reads from the
     * parcel's current position, so src must be positioned at data written by writeToParcel.
     */
    public void readFromParcel(Parcel src){
        drugTestStateId = src.readInt();
        time = src.readInt();
    }

    /**
     * Parcelable requires a public static CREATOR field; the framework uses it to rebuild
     * instances and arrays from a Parcel.
     */
    public static final Creator<DrugTestSaveBean> CREATOR = new Creator<DrugTestSaveBean>() {
        @Override
        public DrugTestSaveBean createFromParcel(Parcel source) {
            return new DrugTestSaveBean(source);
        }

        @Override
        public DrugTestSaveBean[] newArray(int size) {
            return new DrugTestSaveBean[size];
        }
    };

    /**
     * Protected, so outside its package only subclasses and CREATOR use it to rebuild from a
     * Parcel.
     */
    protected DrugTestSaveBean(Parcel in) {
        drugTestStateId = in.readInt();
        time = in.readInt();
    }

    /**
     * Leaves both fields at 0.
     */
    public DrugTestSaveBean() {
    }
}
