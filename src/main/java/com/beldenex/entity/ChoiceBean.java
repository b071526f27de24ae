/*
 * Describes one option of a choice list: its checked flag, display text, a position and an int
 * enum type. It is both Parcelable and Serializable. The Parcel form writes and reads the four
 * fields in one fixed order, and SingleChoiceAdapter flips the checked flag when the user picks an
 * option.
 */
package com.beldenex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChoiceBean implements Parcelable, Serializable {
    private boolean checked;
    private String content;
    private int position;
    private int enumType;

    public ChoiceBean(boolean checked, String content, int position,int enumType) {
        this.checked = checked;
        this.content = content;
        this.position = position;
        this.enumType=enumType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order checked, content, position, enumType must match the Parcel constructor below.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeString(this.content);
        dest.writeInt(this.position);
        dest.writeInt(this.enumType);

    }

    protected ChoiceBean(Parcel in) {
        // Any non-zero byte restores checked as true.
        this.checked = in.readByte() != 0;
        this.content = in.readString();
        this.position = in.readInt();
        this.enumType=in.readInt();
    }

    /**
     * Lets Parcel readers rebuild single ChoiceBean instances and arrays of them.
     */
    public static final Creator<ChoiceBean> CREATOR = new Creator<ChoiceBean>() {
        @Override
        public ChoiceBean createFromParcel(Parcel source) {
            return new ChoiceBean(source);
        }

        @Override
        public ChoiceBean[] newArray(int size) {
            return new ChoiceBean[size];
        }
    };

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getEnumType() {
        return enumType;
    }

    public void setEnumType(int enumType) {
        this.enumType = enumType;
    }
}
