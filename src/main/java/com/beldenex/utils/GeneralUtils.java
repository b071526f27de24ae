/*
 * Two small helpers for patient screens: one decides from the upload id and the diagnostic mode
 * whether a patient counts as uploaded in network mode, the other finds the value-change listener
 * for a config type.
 */
package com.beldenex.utils;

import android.text.TextUtils;

import com.beldenex.entity.ConfigCotentBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.widget.OnValueChangedListener;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class GeneralUtils {

    /**
     * 根据用户编号是否为空判断是本地存储还是本地未上传
     *
     * @param mPatientInfoBean
     * @return
     */
    public static boolean isLocalNoupdate(PatientInfoBean mPatientInfoBean) {
        // Returns true only when the upload id is neither empty nor "-1" and the diagnostic mode
        // is NET_MODE; for example, an id of "-1" gives false in any mode.
        boolean isUpdateUser = !TextUtils.isEmpty(mPatientInfoBean.getUploadId()) && !("-1").equals(mPatientInfoBean.getUploadId());
        return isUpdateUser && SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE;
    }

    /**
     * 获取对应Type OnValueChangedListener
     * @param mList
     * @param type
     * @return
     */
    public static OnValueChangedListener getListener(List<ConfigCotentBean> mList , PatientSettingConfigEnum.PatientInfoConfigType type) {
        // Returns the first entry whose type matches, in list order; no match gives null, and a
        // null list throws NullPointerException.
        for (ConfigCotentBean mConfigCotentBean : mList
        ) {
            if (mConfigCotentBean.getType() == type) {
                return mConfigCotentBean.getOnValueChangedListener();
            }
        }
        return null;
    }
}
