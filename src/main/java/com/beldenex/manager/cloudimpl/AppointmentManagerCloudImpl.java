/*
 * Serves appointment and case data for the cloud mode. Listings come from locally stored to-check
 * cases, while order creation, deletion and detail lookups go to the server through HTTP helpers
 * and remote-diagnosis managers. One lazily created instance holds the search page cursor, so
 * every caller shares it. loadData may start one remote appointment fetch, gated by a global flag,
 * but it always returns local data. Batch deletion reports failed cases in a map, and detail
 * lookup answers through a callback.
 */
package com.beldenex.manager.cloudimpl;

import android.util.Log;

import com.beldenex.entity.AppointmentBean;
import com.beldenex.entity.BookEntity;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.ServerCardiotAppointmentBean;
import com.beldenex.manager.AppointmentManager;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.Reachability;
import com.main.utils.Const;
import com.main.utils.SettingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentManagerCloudImpl extends AppointmentManager {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static AppointmentManagerCloudImpl instance = null;
    /**
     * Page cursor for OrderfuzzySearchData. Each call advances it by one, and a request for page 0
     * resets it to zero.
     */
    private int mCurSearchPage = 0;

    private AppointmentManagerCloudImpl() {

    }

    public static AppointmentManagerCloudImpl getInstance() {

        if (instance == null) {
            instance = new AppointmentManagerCloudImpl();
        }
        return instance;
    }

    public void init() {

    }

    public void destroy() {

    }

    /**
     * Both branches return the same local to-check cases. allCaseList gets the DAO list itself,
     * and beans2 gets a new list holding the same elements, so adding or removing entries in one
     * list leaves the other alone. pageIdx and searchConditionMap reach only the remote request,
     * whose return value is ignored.
     */
    @Override
    public BookEntity loadData(int pageIdx, HashMap<String, String> searchConditionMap) {
        if (Reachability.checkNetwork(BaseApplication.getInstance())) {//有网络
            // The remote fetch runs only while the shared flag is true and clears the flag
            // afterward, so it happens once until other code sets the flag again.
            if (Const.appointment_cliudimpl) {
                RemoteDiagnosisManager.getInstance().getAppointmentList(pageIdx, COUNT_ONE_PAGE, searchConditionMap);
                Const.appointment_cliudimpl = false;
            }

            List<PatientCaseBean> toCheckCases = PatientCaseDaoLocal.getToCheckCase();
            BookEntity bookEntity = new BookEntity();
            bookEntity.setAllCaseList(toCheckCases);
            List<PatientCaseBean> caseList = new ArrayList<PatientCaseBean>();
            for (int i = 0; i < toCheckCases.size(); i++) {
                caseList.add(toCheckCases.get(i));
            }
            bookEntity.setBeans2(caseList);
            return bookEntity;
        } else {
            List<PatientCaseBean> toCheckCases = PatientCaseDaoLocal.getToCheckCase();
            BookEntity bookEntity = new BookEntity();
            bookEntity.setAllCaseList(toCheckCases);
            List<PatientCaseBean> caseList = new ArrayList<PatientCaseBean>();
            for (int i = 0; i < toCheckCases.size(); i++) {
                caseList.add(toCheckCases.get(i));
            }
            bookEntity.setBeans2(caseList);
            return bookEntity;
        }
    }

    /**
     * Issues one createOrder per case with the same callback, so the callback may be invoked once
     * per case. An empty list sends nothing. Uses mContext, which is not declared in this class.
     */
    @Override
    public void addData(List<PatientCaseBean> caseBeans, CallBackCommon callback) {
        for (PatientCaseBean caseBean : caseBeans) {
            RemoteDiagnosisManager.getInstance().init(mContext).createOrder(caseBean.getArchivesBean(), false, callback);
        }
    }

    /**
     * Null yields false without touching storage. Otherwise the result is whatever the local DAO
     * delete returns.
     */
    @Override
    public boolean deleteData(PatientCaseBean bean) {
        if (bean == null)
            return false;
        else
            return PatientCaseDaoLocal.deleteItem(bean);

    }

    @Override
    public boolean deleteData() {
        return false;
    }

    /**
     * Sends one delete request per case, keyed by the case's upload id, and returns only the cases
     * that failed, each mapped to the server message or transport error. An exception stops the
     * loop, so the cases after it are neither sent nor listed.
     */
    @Override
    public HashMap<PatientCaseBean, String> deleteData(List<PatientCaseBean> beans) {
        final HashMap<PatientCaseBean, String> noDeleteMap = new HashMap<>();
        try {
            for (PatientCaseBean bean : beans) {
                JSONObject jobj = new JSONObject();
                jobj.put("ecgExecuteId", bean.getUploadId());
                OkHttpNetUtils.get().postJsonSync(mContext, SettingUtil.getDeletePatientCaseUrl(),
                        jobj.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                            @Override
                            public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {

                                // A reply that arrives but reports failure is recorded the same
                                // way as a transport failure.
                                if (!response.isSucceed()) {
                                    noDeleteMap.put(bean, response.getMessage());
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {

                                noDeleteMap.put(bean, error_msg);
                            }
                        });
            }
        } catch (Exception e) {
            com.lib.common.util.log.KLog.e(Log.getStackTraceString(e));
        }
        return noDeleteMap;
    }

    @Override
    public boolean modifyData(AppointmentBean bean) {
        return false;
    }

    /**
     * Requests the order by id and answers through the callback. An unsuccessful reply, a
     * transport error or a JSON build error each produce a failure message. Otherwise the server
     * appointment is converted to a local AppointmentBean and passed on.
     */
    @Override
    public void getAppointmentDetail(String aptmfId, final CallBackCommon callback) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("id", aptmfId);
            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getOrderDetailUrl(),
                    jobj.toString(), new GsonResponseHandler<ResponseCardIotDataBean<ServerCardiotAppointmentBean.Appointment>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<ServerCardiotAppointmentBean.Appointment> response) {

                            if (!response.isSucceed()) {
                                callback.callBackFail(response.getMessage());
                                return;
                            }
                            ServerCardiotAppointmentBean.Appointment serverAppointment = response.getData();
                            AppointmentBean appointmentBean = RemoteDiagnosisCardIotManager.getInstance()
                                    .convertServerAppointmentToLocal(serverAppointment);
                            callback.callBackSuccess(appointmentBean);
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            callback.callBackFail(error_msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.callBackFail(e.getMessage());
        }
    }

    /**
     * The page argument is only tested for zero, and the page sent to the DAO comes from the
     * shared cursor. Example: calls with 0, 5, 5 query pages 0, 1, 2.
     */
    @Override
    public Map<String, Object> OrderfuzzySearchData(int pageNumber, HashMap<String, String> condition) {
        Map<String, Object> result = null;
        mCurSearchPage = mCurSearchPage + 1;
        if (pageNumber == 0) {
            mCurSearchPage = pageNumber;
        }


        result = AppointmentDaoLocal.OrderfuzzySearchData(COUNT_ONE_PAGE, mCurSearchPage, condition, 1);

        return result;
    }
}
