package com.dallatec.manager;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.dallatec.entity.DownEcgAnalyseReqBase;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.MacureResultBean;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
import com.login.manager.GatewayManager;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    private static RemoteDiagnosisCardIotManager instance;

    private static final int TIMER_QUERY_RESULT_PERIOD = 60000;
    private static final int TIMER_QUERY_RESULT_HEARTBEAT = 180000;
    private static final int TIMER_QUERY_RESULT_GETTIME = 60 * 60 * 1000;
    private static final int TIMER_QUERY_RESULT_GETTIME2 = 10000;
    private ScheduledExecutorService queryResultTimer = null;
    private ScheduledExecutorService heartBeatTimer = null;
    private ScheduledExecutorService queryResultGetTimer = null;
    private ScheduledExecutorService queryResultGetTimer2 = null;

    /**
     * This is a lazy singleton with no synchronisation. destroy() clears it, so the next call
     * creates a new instance with an empty institution id and no timers.
     */
    public static RemoteDiagnosisCardIotManager getInstance(){
        if (instance == null)
            instance = new RemoteDiagnosisCardIotManager();
        return instance;
    }

    public void destroy() {
        instance = null;
    }

    private String remoteInstitutionsId = "";


    @Override
    public void upploadDataList(Context context, List<PatientCaseBean> beanList, final CallBackCommon callBackCommon) {
        for (final PatientCaseBean patientCaseBean:beanList){
            KLog.d("uploader   开始上传");
            // Cases without a local result file, analysis gateways and drug-test work mode use the
            // simple upload. All other cases are uploaded together with their diagnosis.
            if (TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())
                    || GatewayManager.isAnalysisGateway()
                    || patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST){
                uploadDataSimple(context,patientCaseBean,false,callBackCommon);
            }else {
                uploadCaseWithDiagnose(context, patientCaseBean, callBackCommon);
            }
        }
    }

    /**
     * Maps the dictionary sex codes to "0", "1" or "2". Any other code, a null check aside, gives
     * null.
     */
    private String getLocalSexStr(String sp) {
        int sex = 0;
        switch (sp) {
            case "00160001":
                sex = 0;//男
                break;
            case "00160002":
                sex = 1;//女
                break;
            case "00160003":
                sex = 2;//中性
                break;
            default:
                sex = 3;
                break;
        }
        String result = String.valueOf(sex);
        if (result.equals("3"))
            return null;
        return result;
    }

    /**
     * Returns true if any checked required field is null or empty on the patient. Both first and
     * last name check the same archive name. requireNonNull throws when a checked choice has an
     * unknown enum type.
     */
    public boolean isMustDataNull(PatientInfoBean patientInfoBean) {
        boolean result = false;
        // 必填项，遍历选择所有必填项目
        for (ChoiceBean maxDrugTestPerTime : SettingManager.getInstance().getChoicePatientInfoMustInputList()) {
            if (maxDrugTestPerTime.isChecked()) {
                switch (Objects.requireNonNull(PatientSettingConfigEnum.PatientInfoConfigMustType.getByValue(maxDrugTestPerTime.getEnumType()))){
                    case SEX:
                        if ((patientInfoBean.getSex() == null
                                ||TextUtils.isEmpty(patientInfoBean.getSex())))
                            result = true;
                        break;
                    case BIRTHDATE:
                        if (patientInfoBean.getBirthdate() == null
                                || TextUtils.isEmpty(patientInfoBean.getBirthdate()))
                            result = true;
                        break;
                    case AGE:
                        if (patientInfoBean.getAge() == null
                                || TextUtils.isEmpty(patientInfoBean.getAge()) )
                            result = true;
                        break;
                    case ID_NUMBER:
                        if (patientInfoBean.getIdNumber() == null
                                || TextUtils.isEmpty(patientInfoBean.getIdNumber()) )
                            result = true;
                        break;
                    case FIRST_NAME:
                        if (patientInfoBean.getArchivesName() == null
                                || TextUtils.isEmpty(patientInfoBean.getArchivesName()) )
                            result = true;
                        break;
                    case LAST_NAME:
                        if (patientInfoBean.getArchivesName() == null
                                || TextUtils.isEmpty(patientInfoBean.getArchivesName()) )
                            result = true;
                        break;
                    case PATIENT_ID:
                        if (patientInfoBean.getPatientNumber() == null
                                || TextUtils.isEmpty(patientInfoBean.getPatientNumber()))
                            result = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }

    @Override
    public void startQueryStatus(Context context) {
        init(context);
        // 只使用一个timer，所以做了判空处理
        if (queryResultTimer == null) {
            queryResultTimer = new ScheduledThreadPoolExecutor(1);
            // The first poll runs after 5 seconds, then once every 60 seconds.
            queryResultTimer.scheduleAtFixedRate(() -> queryResult(),
                    5000,
                    TIMER_QUERY_RESULT_PERIOD,
                    TimeUnit.MILLISECONDS);
        }

    }

    @Override
    public void cancelQueryStatus() {
        if (queryResultTimer != null) {
            try {
                queryResultTimer.shutdown();
                // A zero wait means shutdown does not block. If the running task has not finished,
                // it is interrupted at once.
                if (!queryResultTimer.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultTimer.shutdownNow();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } finally {
                queryResultTimer.shutdownNow();
                // The field is cleared so that startQueryStatus can create a new timer later.
                queryResultTimer = null;
            }
        }
    }

    public void queryPatientCaseBeanStatus(PatientCaseBean patientCaseBean, CallBackCommon callBackCommon) {
        // In local diagnostic mode no status query is sent.
        if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode()
                == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){
            return;
        }
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            // With no case or upload id, an empty JSON object is posted.
            if (patientCaseBean != null && !TextUtils.isEmpty(patientCaseBean.getUploadId())) {
                ja.put(patientCaseBean.getUploadId());
                jo.put("ecgExecuteIds", ja);
            }
        } catch (JSONException e) {
            KLog.e(Log.getStackTraceString(e));
        }
        OkHttpNetUtils.get().postJson(context, SettingUtil.getQueryStatusUrl(), jo.toString(), new GsonResponseHandler<ResponseCardIotDataBean<HashMap<String, String>>>() {
            @Override
            public void onSuccess(int statusCode, ResponseCardIotDataBean<HashMap<String, String>> result) {
                if (result.isSucceed()) {
                    // Each state in the response map is passed to the callback, one call per
                    // entry.
                    for (String state : result.getData().values()) {
                        callBackCommon.callBackSuccess(state);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
            }
        });
    }

    private void queryResult() {
        if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode()
                == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){
            return;
        }
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        ArrayList<PatientCaseBean> queryNetDiagnosticData = PatientCaseDaoLocal
                .getQueryNetDiagnosticData();
        // A null list skips the poll, and so does an empty one. Otherwise all pending upload ids
        // are sent in one request.
        if (queryNetDiagnosticData != null) {
            if (queryNetDiagnosticData.size() == 0){
                return;
            }
            try {
                for (PatientCaseBean patientCaseBean : queryNetDiagnosticData) {
                    ja.put(patientCaseBean.getUploadId());
                }
                jo.put("ecgExecuteIds", ja);
            } catch (JSONException e) {
                KLog.e(Log.getStackTraceString(e));
            }
            OkHttpNetUtils.get().postJson(context,
                    SettingUtil.getQueryStatusUrl(),
                    jo.toString(),
                    queryResponseDataHandler);
        }
    }

    private AlertDialog alertDialog;

    Button dialogCancelButton;

    Button dialogOkButton;

    private View progressView;


    private boolean cancelOpe = false;

    GsonResponseHandler<ResponseCardIotDataBean<HashMap<String, String>>> queryResponseDataHandler = new GsonResponseHandler<ResponseCardIotDataBean<HashMap<String, String>>>() {
        @Override
        public void onSuccess(int statusCode, ResponseCardIotDataBean<HashMap<String, String>> result) {
            if (result.isSucceed()) {
                try {
                    HashMap<String, String> data = result.getData();
                    Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
                    boolean isPlay = false;
                    while (iterator.hasNext()) {
                        String next = iterator.next().getKey();
                        // Either of these two state codes counts as a finished diagnosis. Each
                        // such upload then has its result fetched.
                        if ("10010321".equals(data.get(next)) || "10010391".equals(data.get(next))) {
                            PatientCaseBean patientCaseBean = new PatientCaseBean();
                            patientCaseBean.setUploadId(next);
                            patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                            // The completion sound plays only once per poll response, however many
                            // cases finished.
                            if (!isPlay) {
                                isPlay = true;
                                SettingManager.getInstance().playDiagnosisCompleted();
                            }

                            // 获取结果
                            downloadResult(patientCaseBean, null);
                        }
                    }
                } catch (Exception ex) {
                    KLog.e(Log.getStackTraceString(ex));
                }
                KLog.d("远程查询成功");
            } else {
                KLog.d("远程查询失败:" + result.getReason());
            }
        }

        @Override
        public void onFailure(int statusCode, String error_msg) {
            KLog.d("远程查询失败:" + error_msg);
        }
    };

    long drugTestDownMaxSize = 1024 * 1024 * 5;//最大5M

    //获取结果
    @Override
    public void downloadResult(PatientCaseBean patientCaseBean, CallBackCommon callBackCommon){
        JSONObject jo = new JSONObject();
        try {
            jo.put("ecgExecuteId", patientCaseBean.getUploadId());
        } catch (JSONException e) {
            KLog.e(Log.getStackTraceString(e));
        }

        GsonResponseHandler<ResponseCardIotDataBean<DownEcgAnalyseReqBase>> resultXmlHandler = new GsonResponseHandler<ResponseCardIotDataBean<DownEcgAnalyseReqBase>>() {
            @Override
            public void onSuccess(int statusCode, ResponseCardIotDataBean<DownEcgAnalyseReqBase> result) {
                KLog.i("NetTag", "下载结果返回：" + result.getCode(), result.getMessage());
                if (result.isSucceed()) {
                    String userSign = "";
                    if (result.getData().getUserSign() != null && !TextUtils.isEmpty(result.getData().getUserSign())) {
                        userSign = result.getData().getUserSign();
                        // Removes the data-URI prefix so that the Base64 decoder below gets plain
                        // Base64 text.
                        if (userSign.startsWith("data:image/jpeg;base64,")) {
                            userSign = userSign.replace("data:image/jpeg;base64,", "");
                        }
                        patientCaseBean.setUserSign(userSign);
                    }
                    String analyseCode = result.getData().getAnalyseCode();
                    // 设置结果且通知状态栏有未读报告

                    PatientCaseBean dbPatientCase = PatientCaseDaoLocal.getItemByUploadId(patientCaseBean.getUploadId());
                    // The signature is copied onto the stored case only when one came back. An
                    // empty signature never overwrites a stored one.
                    if (!TextUtils.isEmpty(userSign) && dbPatientCase != null) {
                        dbPatientCase.setUserSign(userSign);
                    }
                    KLog.d("hrTag", "-----------返回结果值000:" + analyseCode);
                    if (!analyseCode.isEmpty()) {
                        MacureResultBean macureResultBean = parseAnalysisDataResult(analyseCode);
                        KLog.d("hrTag", "-----------返回结果值:" + macureResultBean);
                        String drugTestHeartJson = heartListTransToLocal(macureResultBean.getHeartRate(),
                                macureResultBean.getRateMinute(),
                                macureResultBean.getContrastRate(),
                                dbPatientCase != null ? dbPatientCase.getDrugTestPoints() : null,
                                dbPatientCase != null ? dbPatientCase.getInjectionPos() : 0);
                        if (macureResultBean != null
                                && macureResultBean.getAiResultBean() != null
                                && !TextUtils.isEmpty(userSign)) {
                            byte[] decode = Base64.getDecoder().decode(userSign);
                            macureResultBean.getAiResultBean().setSignPicture(decode);
                        }

                        String filePath;
                        // There is no local case for this upload id, so the result file is written
                        // without a condition and no database row is updated.
                        if (dbPatientCase == null) {
                            String md5 = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                            // The file name comes from the MD5 of the upload id. Both branches
                            // therefore resolve to the same path for the same upload.
                            filePath = SdLocal.getDataDatPath(BaseApplication.getInstance(),
                                    String.format(Locale.getDefault(),
                                            "%s_result",
                                            md5));
                            // 写入结果
                            EcgDataManager.writeConfigMacureResultBean(macureResultBean, filePath);
                            patientCaseBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                        } else {
                            patientCaseBean.setDiagnosticMode(dbPatientCase.getDiagnosticMode());
                            String md5 = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                            filePath = SdLocal.getDataDatPath(BaseApplication.getInstance(),
                                    String.format(Locale.getDefault(),
                                            "%s_result",
                                            md5));
                            // For a stored case, the result file is written only when a result
                            // type was parsed. The path is still recorded either way.
                            if (macureResultBean!=null&&macureResultBean.getEcgMacureResultEnum()!= null){
                                // 写入结果
                                EcgDataManager.writeConfigMacureResultBean(macureResultBean, filePath);
                            }
                            dbPatientCase.setDrugTestHeartJson(drugTestHeartJson);
                            dbPatientCase.setEcgDataResultPath(filePath);
                            // In synchronous mode the unread flag and the diagnosed state are not
                            // set here. The caller's callback handles the result.
                            if (callBackCommon == null){
                                dbPatientCase.setUnReadStateReportRemote(true);
                                dbPatientCase.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                            }
                            // Writes the updated stored case back with the new heart JSON and
                            // result path.
                            PatientCaseDaoLocal.insertItem(dbPatientCase, true);
                        }
                        patientCaseBean.setDrugTestHeartJson(drugTestHeartJson);
                        patientCaseBean.setEcgDataResultPath(filePath);

                        if (callBackCommon == null) {
                            ObserverManager.getInstance().notifyAsync("notify_remote_diagnosis_report",
                                    this,
                                    patientCaseBean);
                        } else {
                            callBackCommon.callBackSuccess(patientCaseBean);
                        }

                    }
                } else {
                    if (callBackCommon != null)
                        callBackCommon.callBackFail(result.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                KLog.d("下载结果失败：" + error_msg);
                // 同步等待结果
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(error_msg);
                }
            }
        };
        // With a callback the request is synchronous, so the callback runs before this method
        // returns. Without one the post is asynchronous.
        if (callBackCommon != null) {//同步模式
            OkHttpNetUtils.get().postJsonSync(context, SettingUtil.getResultXmlUrl(), jo.toString(), resultXmlHandler);
        } else {
            OkHttpNetUtils.get().postJson(context, SettingUtil.getResultXmlUrl(), jo.toString(), resultXmlHandler);
        }
    }

    public static final int STUDY_ECG_TYPE = 1;
    public static final int STUDY_ECG_TYPE_15_RIGHT = 51;
    public static final int STUDY_ECG_TYPE_15_AFTER = 52;
    public static final int STUDY_ECG_TYPE_15_CHILD = 53;
    public static final int STUDY_ECG_TYPE_18 = 54;

    /**
     * 服务器心率数据转换成本地心率数据
     * @param heartList 心率数据
     * @param minuteHeart 分钟心率
     * @param contrastRate 反馈心率
     * @param drugTestPointStr 给药点数据
     * @param injectionPos 加样时多少秒
     * @return 本地心率数据
     */
    public static String heartListTransToLocal(int[] heartList, int[] minuteHeart, int contrastRate, String drugTestPointStr, int injectionPos) {
        // Returns an empty string, so no heart-rate points are built, when there are no drug-test
        // points or either rate array is null. contrastRate is never read here.
        if (TextUtils.isEmpty(drugTestPointStr) || heartList == null || minuteHeart == null) {
            return "";
        }
        List<DrugTestHeartPoint> data = new ArrayList<>();
        Type type = new TypeToken<List<DrugTestSaveBean>>() {
        }.getType();
        List<DrugTestSaveBean> drugTestList = new Gson().fromJson(drugTestPointStr, type);

        // The offset into the record is capped at 60 seconds. For example, injectionPos 90 gives
        // startTime 60, and injectionPos 20 gives startTime 20.
        int startTime = Math.min(injectionPos, 30 * 2);//加样时多少秒

        // Starts at index 1, so the first saved drug-test point never gets a minute-rate entry.
        // The first entry in the output comes from heartList[0] instead.
        for (int i=1;i<drugTestList.size();i++){
            DrugTestSaveBean drugTestSaveBean = drugTestList.get(i);
            // Converts the point's time into a minute index counted from startTime, rounded toward
            // zero by integer division. For example, time 185 with startTime 60 gives diff 125,
            // then 2, so the point reads minuteHeart[2]. Time 30 gives -30, then 0, and that still
            // falls in range.
            int diff = drugTestSaveBean.getTime() - startTime;
            diff = diff/60;
            // Points whose minute index falls outside minuteHeart are left out silently.
            if ( diff > -1 && diff< minuteHeart.length) {
                data.add(new DrugTestHeartPoint(drugTestSaveBean.getDrugTestStateId(), drugTestSaveBean.getTime(), minuteHeart[diff]));
            }
        }

        // heartList[1] is stamped at startTime, and each later sample is 10 seconds on. With
        // startTime 60, heartList[1..3] get times 60, 70 and 80.
        int time = startTime;
        for (int i = 0;i<heartList.length;i++) {
            if (i == 0){
                // The first heart-rate sample is put at the front of the list as an OBSERVE point
                // at time 0. The minute-rate points stay after it.
                data.add(0, new DrugTestHeartPoint(SampleSettingConfigEnum.DrugTestSamplePointsMode.OBSERVE.ordinal(),0, heartList[i]));
            }else {
                // Marks a plain sample with no drug-test state as -1.
                data.add(new DrugTestHeartPoint(-1, time, heartList[i]));
                time = time + 10;
            }
        }
        String drugTestHeartJson = new Gson().toJson(data);
        KLog.d("hrTag","服务器心率数据采样点:drugTestPointStr"+drugTestPointStr);
        KLog.d("hrTag","服务器心率数据转换:heartListStr"+ drugTestHeartJson);
        return drugTestHeartJson;
    }


    private void InitInstitute(Context context, CallBackCommon callBackCommon) {
        // The institution id is cached in the field after the first successful CheckMatch, so
        // later calls skip the request. It stays cached until the singleton is dropped.
        if (!remoteInstitutionsId.isEmpty()) {//已经获取机构ID，不需要再请求
            callBackCommon.callBackSuccess(remoteInstitutionsId);
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("UserBarCode", SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getSystemTechnician());
            jo.put("DeviceNumber", AppManager.getDeviceUniqueId(context));
            OkHttpNetUtils.get().postJson(context, SettingUtil.getCheckMatchUrl(), jo.toString(), new GsonResponseHandler<ResponseCardIotDataBean>() {
                LinkedTreeMap<String, String> dataMap;

                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean result) {
                    if (result.isSucceed()) {
                        dataMap = (LinkedTreeMap<String, String>) result.getData();
                        // The response data is read as a string map, and the id is taken from its
                        // "instituteId" key.
                        remoteInstitutionsId = dataMap.get("instituteId");
                        KLog.d("CheckMatch成功");
                        if (callBackCommon != null)
                            callBackCommon.callBackSuccess(remoteInstitutionsId);
                    } else {
                        KLog.d("CheckMatch失败：" + result.getMessage());
                        if (callBackCommon != null)
                            callBackCommon.callBackFail(result.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("CheckMatch失败：" + error_msg);
                    if (callBackCommon != null)
                        callBackCommon.callBackFail(error_msg);
                }
            });
        } catch (Exception ex) {
            KLog.e(Log.getStackTraceString(ex));
            KLog.e("CheckMatch失败", ex);
            // Unlike the response handlers, this path does not check callBackCommon for null.
            callBackCommon.callBackFail("CheckMatch error");
        }
    }

}
