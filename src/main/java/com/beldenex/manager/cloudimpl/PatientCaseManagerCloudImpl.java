/*
 * Builds paged patient case lists for the cloud mode by merging locally stored cases with cases
 * fetched from a remote diagnosis manager, and deletes cases together with their ECG files. One
 * shared instance keeps page cursors for plain paging, server paging and searches, plus a static
 * remote manager chosen at construction. refresh sets the cursors to the first page and returns
 * it, loadData advances from there, and the searches restart when page 0 is requested. In the
 * general case a local page is filled first and a server page is pulled only when the local page
 * comes up short. Offline or gateway login keeps results local.
 */
package com.beldenex.manager.cloudimpl;

import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.NetWorkStateEnum;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.manager.RemoteDiagnosisPlatformManager;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.login.manager.LoginManager;
import com.taltarex.entity.dictionary.UploadStateEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PatientCaseManagerCloudImpl extends PatientCaseManager {

    private static PatientCaseManagerCloudImpl instance = null;
    /**
     * Last server page requested. It moves to the next page only when a short local page needs
     * topping up, while full local pages query it unchanged just for a total.
     */
    private int mCurServerPage = 0;
    private int localPage = 0;
    /**
     * Static, so it outlives a replaced instance until destory clears it. The constructor picks
     * the CardIot or the platform manager from Setting.CARDIOT only while this field is null.
     */
    private static RemoteDiagnosisManager remoteDiagnosisManager;

    private PatientCaseManagerCloudImpl() {
        if (remoteDiagnosisManager == null) {
            if (Setting.CARDIOT) {
                remoteDiagnosisManager = RemoteDiagnosisCardIotManager.getInstance();
            } else {
                remoteDiagnosisManager = RemoteDiagnosisPlatformManager.getInstance();
            }
        }
    }

    public static PatientCaseManagerCloudImpl getInstance() {
        if (instance == null) {
            instance = new PatientCaseManagerCloudImpl();
        }
        return instance;
    }

    public void init() {
    }

    /**
     * Removes the raw ECG file and the result file when their paths are set and the files exist,
     * ignoring whether each removal worked. The return value reflects only the local database
     * delete, and null returns false.
     */
    @Override
    public boolean deleteData(PatientCaseBean bean) {

        if (bean == null)
            return false;
        else {
            if (!TextUtils.isEmpty(bean.getEcgDataPath())) {
                File f = new File(bean.getEcgDataPath());
                if (f.exists()) {
                    //删除Android本地
                    f.delete();
                }

            }
            if (!TextUtils.isEmpty(bean.getEcgDataResultPath())) {
                File f = new File(bean.getEcgDataResultPath());
                if (f.exists()) {
                    //删除Android本地
                    f.delete();
                }
            }
            return PatientCaseDaoLocal.deleteItem(bean);
        }

    }

    @Override
    public boolean deleteData() {
        return false;
    }

    @Override
    public boolean saveData(PatientCaseBean patientCaseBean) {

        return false;
    }

    /**
     * Sets the cursors to -1 and drops both the instance and the remote manager, so the next
     * getInstance builds a fresh instance and selects the manager again. A reference still held to
     * the old instance then sees a null manager.
     */
    @Override
    public void destory() {
        mCurPage = -1;
        mCurServerPage = -1;
        mCurSearchPage = -1;
        remoteDiagnosisManager = null;
        instance = null;
    }


    /**
     * Restarts paging at local page 0 and returns that page with TotalCount set to the local total
     * plus a server total. Offline or gateway login returns the DAO's offline page 0 instead.
     */
    @Override
    public Map<String, Object> refresh() {
        KLog.i("MyTag", "refresh:" + Log.getStackTraceString(new Throwable("刷新病例")));
        Map<String, Object> result = null;
        result = new HashMap<>();
        result.put("TotalCount", 0);
        result.put("PatientCaselist", new ArrayList<>());
        mCurPage = 0;
        mCurServerPage = 0;
        localPage = 0;
        if (!LoginManager.getInstance().isOfflineLogin() && !LoginManager.getInstance().isGateWayLogin()) {
            Map<String, Object> localData = PatientCaseDaoLocal.getLocalNotUploadDataByPage(COUNT_ONE_PAGE,
                    mCurPage);
            ArrayList<PatientCaseBean> localBeanList = (ArrayList<PatientCaseBean>) localData.get("PatientCaselist");
            int iTotalCount = (Integer) localData.get("TotalCount");

            // A short local page means local data is used up, so server page 1 is fetched to fill
            // it. Local cases whose uuid also appears in the server list are dropped before the
            // server list is appended, and the server total is added only when that list is
            // non-empty.
            if (localBeanList != null && localBeanList.size() < COUNT_ONE_PAGE) {
                List<PatientCaseBean> serveCaseBeanList = new ArrayList<>();

                mCurServerPage = 1;
                Map<String, Object> serverData = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                        COUNT_ONE_PAGE, null);

                serveCaseBeanList.addAll((List<PatientCaseBean>) serverData.get("PatientCaselist"));
                filterRepeat(localBeanList, serveCaseBeanList);

                if (serveCaseBeanList.size() > 0) {
                    localBeanList.addAll(serveCaseBeanList);
                    iTotalCount += (Integer) serverData.get("TotalCount");
                }
            } else {
                // A full local page needs no server cases, so the server is asked only for its
                // total, at cursor 0. A null manager returns null here.
                if (remoteDiagnosisManager == null) {
                    return null;
                }

                Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                        COUNT_ONE_PAGE, null);

                if (resultServer.get("TotalCount") != null) {
                    iTotalCount += (Integer) resultServer.get("TotalCount");
                }
            }
            result.put("PatientCaselist", localBeanList);
            result.put("TotalCount", iTotalCount);
        } else {
            return getOfflineData(mCurPage);
        }
        return result;
    }

    private Map<String, Object> getOfflineData(int mCurPage) {
        Map<String, Object> result = PatientCaseDaoLocal.getOffLineModeDataByPage(COUNT_ONE_PAGE,
                mCurPage);
        return result;
    }

    /**
     * Advances mCurPage on every call, and advances mCurServerPage only when the local page is
     * short. Example: refresh found a full local page, so mCurServerPage stayed 0. loadData then
     * reads local page 1, and if it is short, fetches server page 1 and appends it after dropping
     * local uuid duplicates.
     */
    @Override
    public Map<String, Object> loadData() {
        Map<String, Object> result = null;
        result = new HashMap<>();
        result.put("TotalCount", 0);
        result.put("PatientCaselist", new ArrayList<>());
        mCurPage = mCurPage + 1;

        // Offline or gateway login returns the DAO's offline page unchanged. The count and size
        // read here are only logged.
        if (LoginManager.getInstance().isOfflineLogin() || LoginManager.getInstance().isGateWayLogin()) {
            Map<String, Object> localData = getOfflineData(mCurPage);
            ArrayList<PatientCaseBean> localBeanList = (ArrayList<PatientCaseBean>) localData.get("PatientCaselist");
            int iTotalCount = (Integer) localData.get("TotalCount");

            KLog.d("isOfflineLogin", iTotalCount, localBeanList.size());
            return localData;
        }
        Map<String, Object> localData = PatientCaseDaoLocal.getLocalNotUploadDataByPage(COUNT_ONE_PAGE,
                mCurPage);
        ArrayList<PatientCaseBean> localBeanList = (ArrayList<PatientCaseBean>) localData.get("PatientCaselist");
        int iTotalCount = (Integer) localData.get("TotalCount");

        if (localBeanList != null && localBeanList.size() < COUNT_ONE_PAGE) {/* 如果本地数据已经无法满足当前所需，则查询网络数据 */
            mCurServerPage = mCurServerPage + 1;

            Map<String, Object> serverData = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                    COUNT_ONE_PAGE, null);
            List<PatientCaseBean> serveCaseBeanList = (List<PatientCaseBean>) serverData.get("PatientCaselist");

            //过滤服务器返回来的重复病例
            filterRepeat(localBeanList, serveCaseBeanList);

            // A missing server total leaves both the count and the list unchanged.
            if (serverData.get("TotalCount") != null) {
                iTotalCount += (Integer) serverData.get("TotalCount");
                if (serveCaseBeanList != null && serveCaseBeanList.size() > 0) {
                    localBeanList.addAll(serveCaseBeanList);
                }
            }
        } else {
            // The list stays local, and the server call at the current cursor only adds its total.
            Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                    COUNT_ONE_PAGE, null);

            if (resultServer.get("TotalCount") != null) {
                iTotalCount += (Integer) resultServer.get("TotalCount");
            }
        }
        result.put("PatientCaselist", localBeanList);
        result.put("TotalCount", iTotalCount);
        return result;
    }

    /*过滤服务器返回来的重复病例*/
    public void filterRepeat(List<PatientCaseBean> localBeanList, List<PatientCaseBean> serveCaseBeanList) {
        // Removes from localBeanList every case whose uuid equals that of some server case. The
        // server list is not changed, and a null server uuid matches nothing. Example: local [A,
        // B] and server [C] with C sharing B's uuid leave local as [A]. A null list leaves
        // everything as it is.
        if (localBeanList == null || serveCaseBeanList == null)
            return;

        for (PatientCaseBean p : serveCaseBeanList) {
            Iterator<PatientCaseBean> iterator = localBeanList.iterator();
            String uuid = p.getUuid();

            while (iterator.hasNext()) {
                PatientCaseBean patientCaseBean = iterator.next();

                if (uuid != null && uuid.equals(patientCaseBean.getUuid()))
                    iterator.remove();
            }
        }
    }

    /**
     * Page 0 resets both the search cursor and the server cursor, and any other value only
     * advances the search cursor. A null condition returns null.
     */
    @Override
    public Map<String, Object> searchData(int pageNum, HashMap<String, String> condition) {
        Map<String, Object> result = null;
        result = new HashMap<>();
        result.put("TotalCount", 0);
        result.put("PatientCaselist", new ArrayList<>());
        mCurSearchPage = mCurSearchPage + 1;
        if (pageNum == 0) {
            mCurSearchPage = pageNum;
            mCurServerPage = pageNum;
        }

        List<PatientCaseBean> beans = null;
        int iTotalCount = 0;

        if (condition != null) {
            KLog.d("Gavin", "全部的:");
            // Any UPLOAD_STATE other than "3", including none, searches local not-uploaded data.
            // "3" goes to the server alone at the next server page, and its list and total become
            // the result.
            if (!"3".equals(condition.get("UPLOAD_STATE"))) {/*查询本地的数据*/
                KLog.d("Gavin", "未上传");
                Map<String, Object> map = PatientCaseDaoLocal.searchNoUploadData(COUNT_ONE_PAGE, mCurSearchPage, condition);

                beans = (List<PatientCaseBean>) map.get("PatientCaselist");
                iTotalCount = (int) map.get("TotalCount");

                // The server adds cases only when UPLOAD_STATE is absent. A short local page is
                // topped up from the next server page, and a full one adds just the server total
                // from the current cursor. A state that is present but not "3" keeps the result
                // local.
                if (!condition.containsKey("UPLOAD_STATE")) {//没有指定病例状态的查询，需要向服务器端查询指定条件的病例
                    if (beans != null && beans.size() < COUNT_ONE_PAGE) {
                        if (remoteDiagnosisManager != null) {
                            mCurServerPage = mCurServerPage + 1;
                            //已上传的
                            Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                                    COUNT_ONE_PAGE, condition);

                            List<PatientCaseBean> beanList = (List<PatientCaseBean>) resultServer.get("PatientCaselist");
                            if (beanList != null) {
                                beans.addAll(beanList);
                                if (resultServer.get("TotalCount") != null) {
                                    iTotalCount += (Integer) resultServer.get("TotalCount");
                                }
                            }
                        }
                    } else {/*从服务器获取*/
                        Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                                COUNT_ONE_PAGE, condition);

                        if (resultServer.get("TotalCount") != null) {
                            iTotalCount += (Integer) resultServer.get("TotalCount");
                        }
                    }
                }

            } else {/*已上传,并进行查询*/
                KLog.d("Gavin", "已上传");
                mCurServerPage = mCurServerPage + 1;

                Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                        COUNT_ONE_PAGE, condition);
                beans = (List<PatientCaseBean>) resultServer.get("PatientCaselist");
                iTotalCount = (Integer) resultServer.get("TotalCount");
            }
        } else {
            return null;
        }

        result.put("PatientCaselist", beans);
        result.put("TotalCount", iTotalCount);

        return result;
    }

    @Override
    public PatientCaseBean getItemById(String id) {
        return null;
    }

    /**
     * Page 0 resets the search cursor and sets the server cursor to 0, and any other value only
     * advances the search cursor. A null condition returns null.
     */
    @Override
    public Map<String, Object> fuzzySearchData(int pageNum, HashMap<String, String> condition) {
        Map<String, Object> result = null;
        result = new HashMap<>();
        result.put("TotalCount", 0);
        result.put("PatientCaselist", new ArrayList<>());
        mCurSearchPage = mCurSearchPage + 1;
        if (pageNum == 0) {
            mCurSearchPage = pageNum;
            mCurServerPage = 0;
        }

        if (condition != null && !TextUtils.isEmpty(condition.get("UPLOAD_STATE"))) {
            String uploadState = condition.get("UPLOAD_STATE");
            KLog.d("Gavin", "uploadState:" + uploadState);
            // A non-empty UPLOAD_STATE returns a single source directly. The test is a substring
            // match on the UPLOAD_SUCCESS ordinal, and a match queries the server using the search
            // cursor as its page. Any other value goes to the local DAO's searchData.
            if(uploadState.contains(String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()))){/**已上传的病例需要从服务器进行查询*/
                result =remoteDiagnosisManager.getPatientCaseList(mCurSearchPage, COUNT_ONE_PAGE,condition);
            }else{
                result = PatientCaseDaoLocal.searchData(COUNT_ONE_PAGE,mCurSearchPage,condition);
            }
            return result;
        }

        // Without UPLOAD_STATE, the local fuzzy result is extended from the server the same way as
        // in searchData, but only in normal login.
        if (condition != null) {
            Map<String,Object> map;
            KLog.d("Gavin", "全部的:");
            if (!LoginManager.getInstance().isOfflineLogin() && !LoginManager.getInstance().isGateWayLogin()) {/*非离线登录模式，才查询本地库和远程的*/
                // The local query covers AI-state data in normal login and local-only data in
                // offline or gateway login, and the server fill below runs only in normal login.
                map = PatientCaseDaoLocal.fuzzySearchData(COUNT_ONE_PAGE, mCurSearchPage, condition, NetWorkStateEnum.NET_WORK_STATE_AI);
            } else {
                map = PatientCaseDaoLocal.fuzzySearchData(COUNT_ONE_PAGE, mCurSearchPage, condition, NetWorkStateEnum.NET_WORK_STATE_LOCAL);
            }

            List<PatientCaseBean> beans = (List<PatientCaseBean>) map.get("PatientCaselist");
            int iTotalCount = (int) map.get("TotalCount");

            // Offline or gateway login skips both server calls, so the local list and total are
            // returned as they are.
            if (beans != null && beans.size() < COUNT_ONE_PAGE) {
                if (remoteDiagnosisManager != null && !LoginManager.getInstance().isOfflineLogin() && !LoginManager.getInstance().isGateWayLogin()) {
                    mCurServerPage = mCurServerPage + 1;
                    //已上传的
                    Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                            COUNT_ONE_PAGE, condition);

                    List<PatientCaseBean> beanList = (List<PatientCaseBean>) resultServer.get("PatientCaselist");
                    if (beanList != null) {
                        beans.addAll(beanList);
                        if (resultServer.get("TotalCount") != null) {
                            iTotalCount += (Integer) resultServer.get("TotalCount");
                        }
                    }
                }
            } else if (!LoginManager.getInstance().isOfflineLogin() && !LoginManager.getInstance().isGateWayLogin()) {/*从服务器获取*/
                Map<String, Object> resultServer = remoteDiagnosisManager.getPatientCaseList(mCurServerPage,
                        COUNT_ONE_PAGE, condition);

                if (resultServer.get("TotalCount") != null) {
                    iTotalCount += (Integer) resultServer.get("TotalCount");
                }
            }

            result.put("PatientCaselist", beans);
            result.put("TotalCount", iTotalCount);
        } else {
            return null;
        }


        return result;
    }

}
