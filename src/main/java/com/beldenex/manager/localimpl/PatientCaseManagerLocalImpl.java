/*
 * Local, database-backed patient case manager exposed as a lazily created singleton that destory
 * can discard. It forwards paging, searching, saving and deleting to PatientCaseDaoLocal, and
 * keeps the current list page and search page in counters between calls.
 */
package com.beldenex.manager.localimpl;

import android.text.TextUtils;

import com.beldenex.entity.NetWorkStateEnum;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.PatientCaseManager;
import com.lib.common.BaseApplication;
import com.main.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PatientCaseManagerLocalImpl extends PatientCaseManager {
    private static PatientCaseManagerLocalImpl instance;

    private PatientCaseManagerLocalImpl() {
    }

    public static PatientCaseManagerLocalImpl getInstance() {
        if (instance == null) {
            instance = new PatientCaseManagerLocalImpl();
        }
        return instance;
    }

    public void init() {

    }

    @Override
    public Map<String, Object> loadData() {
        // The counter is advanced before the query, so after refresh has loaded page 0 the next
        // call loads page 1.
        this.mCurPage++;
        return PatientCaseDaoLocal.getDataByPage(COUNT_ONE_PAGE, this.mCurPage);

    }

    @Override
    public Map<String, Object> searchData(int pageIndex, HashMap<String, String> param) {
        this.mCurSearchPage++;
        if (pageIndex == 0) {
            this.mCurSearchPage = pageIndex;
        }
        return PatientCaseDaoLocal.searchData(COUNT_ONE_PAGE, this.mCurSearchPage, param);
    }

    @Override
    public Map<String, Object> fuzzySearchData(int pageIndex, HashMap<String, String> param) {
        // Same paging rule as searchData: page 0 restarts the counter and any other value moves to
        // the next page; the DAO is told the search runs in the local network state.
        this.mCurSearchPage++;
        if (pageIndex == 0) {
            this.mCurSearchPage = pageIndex;
        }
        return PatientCaseDaoLocal.fuzzySearchData(COUNT_ONE_PAGE, this.mCurSearchPage, param, NetWorkStateEnum.NET_WORK_STATE_LOCAL);
    }


    @Override
    public boolean deleteData() {
        return PatientCaseDaoLocal.deleteAllItem();
    }

    @Override
    public boolean deleteData(PatientCaseBean bean) {
        if (bean == null) {
            return false;
        }
        String patientId = "";
        // The patient number is read only for the log, so any exception from reading it or from
        // writing the log is swallowed and the deletion continues.
        try {
            patientId = bean.getArchivesBean().getPatientNumber();
            Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("在病例管理界面试图删除  患者id是:%s", patientId));
        } catch (Exception e) {
        }
        //删除本地文件
        if (!TextUtils.isEmpty(bean.getEcgDataPath())) {
            // The ECG data file and its result file are removed before the row; their delete
            // results are ignored, so the return value reflects only the database delete.
            File file = new File(bean.getEcgDataPath());
            if (file.exists()) {
                file.delete();
            }
        }
        if (!TextUtils.isEmpty(bean.getEcgDataResultPath())) {
            File file = new File(bean.getEcgDataResultPath());
            if (file.exists()) {
                file.delete();
            }
        }
        return PatientCaseDaoLocal.deleteItem(bean);
    }

    @Override
    public boolean saveData(PatientCaseBean bean) {
        // Always inserts a new row, because isUpdate is passed as false.
        return PatientCaseDaoLocal.insertItem(bean, false);
    }

    @Override
    public Map<String, Object> refresh() {
        this.mCurPage = 0;
        return PatientCaseDaoLocal.getDataByPage(COUNT_ONE_PAGE, this.mCurPage);
    }

    @Override
    public PatientCaseBean getItemById(String reportUuid) {
        return PatientCaseDaoLocal.getItem(reportUuid);
    }

    @Override
    public void destory() {
        // Counters go to -1 so the next loadData or search on this object starts at page 0, and
        // clearing instance makes the next getInstance build a fresh manager.
        mCurPage = -1;
        mCurSearchPage = -1;
        instance = null;
    }
}
