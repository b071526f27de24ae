package com.login.entity;

import android.os.Parcel;

/**
 * The login info as the settings of older versions (com.taltarex.entity.ConfigBean) stored it: the
 * same data as {@link com.login.newentity.LoginInfoBean}, read back from the old parcel and
 * converted by ConfigBeanConvertUtils.
 */
public class LoginInfoBean extends com.login.newentity.LoginInfoBean {
    private static final long serialVersionUID = 1L;

    public LoginInfoBean() {
    }

    protected LoginInfoBean(Parcel in) {
        // The parent reads the fields in its own order, so the old parcel must have the same
        // layout.
        super(in);
    }

    /**
     * Without this field the parent's CREATOR would be found for this class and would build a
     * parent object.
     */
    public static final Creator<LoginInfoBean> CREATOR = new Creator<LoginInfoBean>() {
        @Override
        public LoginInfoBean createFromParcel(Parcel in) {
            return new LoginInfoBean(in);
        }

        @Override
        public LoginInfoBean[] newArray(int size) {
            return new LoginInfoBean[size];
        }
    };
}
