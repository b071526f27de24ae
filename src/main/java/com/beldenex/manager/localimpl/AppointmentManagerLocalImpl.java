/*
 * Local, database-backed appointment manager exposed as a lazily created singleton. It passes
 * searching, listing and deleting to AppointmentDaoLocal and PatientCaseDaoLocal, and keeps a
 * search page counter between calls.
 */
package com.beldenex.manager.localimpl;

import com.beldenex.entity.AppointmentBean;
import com.beldenex.entity.BookEntity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.AppointmentManager;
import com.lib.common.BaseApplication;
import com.lib.common.utils.CallBackCommon;
import com.main.R;
import com.main.utils.Const;
import com.main.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointmentManagerLocalImpl extends AppointmentManager {
    private static AppointmentManagerLocalImpl instance;
    private int mCurSearchPage = 0;

    private AppointmentManagerLocalImpl() {
    }

    public static AppointmentManagerLocalImpl getInstance() {
        if (instance == null) {
            instance = new AppointmentManagerLocalImpl();
        }
        return instance;
    }

    @Override
    public Map<String, Object> OrderfuzzySearchData(int pageIndex, HashMap<String, String> param) {
        // The counter, not pageIndex, picks the page: calls with pageIndex 0, 3, 3 pass offsets 0,
        // 1, 2, because any non-zero pageIndex only means "next page".
        this.mCurSearchPage++;
        if (pageIndex == 0) {
            this.mCurSearchPage = pageIndex;
        }

        // The final 0 asks the DAO for cases of all users rather than only those of the logged-in
        // user.
        return AppointmentDaoLocal.OrderfuzzySearchData(COUNT_ONE_PAGE, this.mCurSearchPage, param,0);
    }

    public void init() {

    }

    public void destroy() {

    }

    @Override
    public void addData(List<PatientCaseBean> reportInfos, CallBackCommon callBackCommon) {

    }

    @Override
    public boolean deleteData() {
        return false;
    }

    @Override
    public boolean modifyData(AppointmentBean data) {
        return false;
    }

    @Override
    public BookEntity loadData(int offset, HashMap<String, String> param) {
        /**
         * 获取预约病例列表
         */
        BookEntity book=new BookEntity();

        // Loads every TO_CHECK case for the current demo setting; a second, new list holding the
        // same beans in the same order is set as beans2, so the list objects differ while the
        // beans inside them are shared.
        List<PatientCaseBean> allCaseList = AppointmentDaoLocal.queryListByUserId(null);
        book.setAllCaseList(allCaseList);
        List<PatientCaseBean> list = new ArrayList<>();
        for (int i = 0; i < allCaseList.size(); i++) {
            list.add(allCaseList.get(i));
        }
        book.setBeans2(list);
        if (Const.appointment_cliudimpl) {
            Const.appointment_cliudimpl = false;
        }
        return book;
    }

    @Override
    public HashMap<PatientCaseBean, String> deleteData(List<PatientCaseBean> appointmentBeans) {
        /**
         * 删除预约病例
         */
        Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", "删除预约信息");
        // Maps each case whose row could not be deleted to the localized failure message; a
        // failure does not stop the loop, and an empty map means every delete succeeded.
        HashMap<PatientCaseBean, String> errorNoDeltedItems = new HashMap<>();
        String responseString="";
        for (PatientCaseBean item : appointmentBeans) {
            boolean deleteFlag = AppointmentDaoLocal.deleteItem(item);
            if (!deleteFlag) {
                responseString=BaseApplication.getInstance().getString(R.string.usercenter_text_delete_fail);
                errorNoDeltedItems.put(item,responseString);
            }

        }
        return errorNoDeltedItems;
    }

    @Override
    public void getAppointmentDetail(String appointmentId, CallBackCommon callBackCommon) {
        // No details are loaded here, so the callback always reports failure with an empty
        // message.
        callBackCommon.callBackFail("");
    }

    @Override
    public boolean deleteData(PatientCaseBean bean) {
        // A null bean is rejected with false; otherwise the row is removed through
        // PatientCaseDaoLocal rather than AppointmentDaoLocal.
        if (bean == null) {
            return false;
        }
        return PatientCaseDaoLocal.deleteItem(bean);
    }


}
