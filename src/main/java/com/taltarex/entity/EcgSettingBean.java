/*
 * Carries ECG options across an Android Parcel: a lead work mode, a lead type, and three switches
 * for auto save, auto upload and preview. The enums travel as ordinals, with -1 for null, and the
 * booleans as one byte each. Both are written and read in one fixed order. Fields are set only by
 * the Parcel constructor and read through getters.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;

/**
 * @Description 心电设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class EcgSettingBean implements Parcelable {
    private LeadWorkModeType leadWorkModeType;
    private LeadType leadType;
    private boolean autoSave;
    private boolean autoUpload;
    private boolean preview;

    public static final Creator<EcgSettingBean> CREATOR = new Creator<EcgSettingBean>() {
        @Override
        public EcgSettingBean createFromParcel(Parcel in) {
            return new EcgSettingBean(in);
        }

        @Override
        public EcgSettingBean[] newArray(int size) {
            return new EcgSettingBean[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected EcgSettingBean(Parcel in) {
        int tmpLeadWorkModeType = in.readInt();
        leadWorkModeType = tmpLeadWorkModeType == -1 ? null : LeadWorkModeType.values()[tmpLeadWorkModeType];
        int tmpLeadType = in.readInt();
        leadType = tmpLeadType == -1 ? null : LeadType.values()[tmpLeadType];
        // Any nonzero byte reads as true. writeToParcel only writes 0 or 1, so a round trip keeps
        // each flag.
        autoSave = in.readByte() != 0;
        autoUpload = in.readByte() != 0;
        preview = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Example: a null leadWorkModeType and a leadType with ordinal 2 write -1 then 2. The
        // constructor turns these back into null and LeadType.values()[2].
        dest.writeInt(leadWorkModeType == null ? -1 : leadWorkModeType.ordinal());
        dest.writeInt(leadType == null ? -1 : leadType.ordinal());
        dest.writeByte((byte) (autoSave ? 1 : 0));
        dest.writeByte((byte) (autoUpload ? 1 : 0));
        dest.writeByte((byte) (preview ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LeadWorkModeType getLeadWorkModeType() {
        return leadWorkModeType;
    }

    public LeadType getLeadType() {
        return leadType;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public boolean isAutoUpload() {
        return autoUpload;
    }

    public boolean isPreview() {
        return preview;
    }
}
