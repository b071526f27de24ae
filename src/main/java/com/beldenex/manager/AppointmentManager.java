/*
 * Abstract appointment store whose implementation is picked by settings on every getInstance call.
 * The cloud implementation is used only when network diagnosis mode is on and demo mode is off;
 * otherwise the local one is used. Callers reach all add, delete, load, search, modify and detail
 * operations through the returned instance, and may call init to give it a context.
 */
package com.beldenex.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.beldenex.entity.AppointmentBean;
import com.beldenex.entity.BookEntity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.cloudimpl.AppointmentManagerCloudImpl;
import com.beldenex.manager.localimpl.AppointmentManagerLocalImpl;
import com.lib.common.utils.CallBackCommon;
import com.taltarex.manager.SettingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AppointmentManager {
    @SuppressLint("StaticFieldLeak")
    private static AppointmentManager mInstance = null;

    /**
     * The choice is made again on each call, so a mode change in SettingManager takes effect on
     * the next call. The static field only keeps the last pick.
     */
    public static AppointmentManager getInstance() {
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            if (SettingManager.getInstance().isDemoMode()) {
                mInstance = AppointmentManagerLocalImpl.getInstance();
            } else {
                mInstance = AppointmentManagerCloudImpl.getInstance();
            }
        } else {
            mInstance = AppointmentManagerLocalImpl.getInstance();
        }

        return mInstance;
    }

    public static final String AppointmentTotalCount = "AppointmentTotalCount";
    public static final String PatientAppointmentlist = "PatientAppointmentOrderlist";

    /**
     * Public and not final, so any caller can change the page size for all implementations.
     */
    public static int COUNT_ONE_PAGE = 10;
    protected Context mContext;

    /**
     * Returns the implementation last picked by getInstance, not this object itself. If
     * getInstance has never run, the return value is null.
     */
    public AppointmentManager init(Context context) {
        mContext = context;
        return mInstance;
    }


    public abstract void addData(List<PatientCaseBean> newAppointment, CallBackCommon callback);

    public abstract boolean deleteData(PatientCaseBean appointment);

    public abstract boolean deleteData();

    public abstract BookEntity loadData(int type, HashMap<String, String> map);

    public abstract Map<String, Object> OrderfuzzySearchData(int type, HashMap<String, String> map);

    public abstract boolean modifyData(AppointmentBean appointmentBean);

    public abstract HashMap<PatientCaseBean, String> deleteData(List<PatientCaseBean> beans);

    public abstract void getAppointmentDetail(String param, CallBackCommon callbackCommon);

}
