/*
 * Wraps one CommunSettingEnum.FilenameParameter with a selection flag so it can be sent through an
 * Android Parcel or serialized. writeToParcel and the Parcel constructor must keep the same order:
 * the selection byte first, then the enum ordinal. getName builds the label from the app language
 * and from SettingManager's temporary settings, so the label can change while the object stays the
 * same.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lib.common.BaseApplication;
import com.lib.common.utils.LanguageSettingUtil;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.manager.SettingManager;

import java.io.Serializable;

/**
 * @Description: 文件命名参数Bean
 */
public class FilenameParameterBean implements Parcelable, Serializable {
    /**
     * Final, so only the selection flag can change after construction, and equals relies on this
     * value alone.
     */
    private final CommunSettingEnum.FilenameParameter filenameParameter;
    private boolean isSelect;

    public FilenameParameterBean(CommunSettingEnum.FilenameParameter filenameParameter, boolean isSelect) {
        this.filenameParameter = filenameParameter;
        this.isSelect = isSelect;
    }

    protected FilenameParameterBean(Parcel in) {
        isSelect = in.readByte() != 0;
        int number = in.readInt();
        CommunSettingEnum.FilenameParameter[] filenameParameters = CommunSettingEnum.FilenameParameter.values();
        // An ordinal outside the enum's range falls back to the first constant instead of
        // throwing. For example, with five constants a stored 7 or -1 both yield values()[0].
        if (number < 0 || number >= filenameParameters.length) {
            filenameParameter = filenameParameters[0];
        } else {
            filenameParameter = filenameParameters[number];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSelect ? 1 : 0));
        // Only the ordinal is written, so reordering the enum constants changes which parameter an
        // already parceled value decodes to.
        dest.writeInt(filenameParameter.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilenameParameterBean> CREATOR = new Creator<FilenameParameterBean>() {
        @Override
        public FilenameParameterBean createFromParcel(Parcel in) {
            return new FilenameParameterBean(in);
        }

        @Override
        public FilenameParameterBean[] newArray(int size) {
            return new FilenameParameterBean[size];
        }
    };

    public CommunSettingEnum.FilenameParameter getFilenameParameter() {
        return filenameParameter;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getName() {
        // FirstName gets a fixed Chinese label only when the app language is simplified Chinese.
        // In any other language it falls through to the last branch and uses its title.
        if (filenameParameter == CommunSettingEnum.FilenameParameter.FirstName
                && LanguageSettingUtil.getInstance(BaseApplication.getInstance()).isChineseSimple()) {
            return "姓名";
        } else if (filenameParameter == CommunSettingEnum.FilenameParameter.DateYMD) {
            return SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDateFormatMode().getName();
        } else if (filenameParameter == CommunSettingEnum.FilenameParameter.PID) {
            return SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName();
        } else {
            return filenameParameter.getTitle();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof FilenameParameterBean)) {
            return false;
        } else {
            FilenameParameterBean other = (FilenameParameterBean) obj;
            // Two beans are equal when they wrap the same parameter, whatever their selection
            // flags are.
            return other.getFilenameParameter().ordinal() == this.getFilenameParameter().ordinal();
        }
    }
}
