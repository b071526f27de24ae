/*
 * Talks to the remote ECG diagnosis server. It registers patients, creates checks and uploads
 * recordings, either as base64 HL7 XML inside JSON or, for drug tests, as file chunks. It also
 * downloads recordings and analysis results, and converts server case, HIS and appointment records
 * into local beans. Requests are JSON posts through OkHttpNetUtils whose handlers update the local
 * case database, rename data files after the MD5 of the server id, and then call a CallBackCommon.
 * Four single-thread scheduled executors poll diagnosis status, send heartbeats and sync the
 * clock; each is created only when its field is null and is set back to null when cancelled.
 */
package com.dallatec.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.RequiresApi;
import com.beldenex.entity.AppointmentBean;
import com.beldenex.entity.BookEntity;
import com.beldenex.entity.CardIotDeviceInfo;
import com.beldenex.entity.CardIotServicesInfo;
import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerCardIotPatientCase;
import com.beldenex.entity.ServerCardIotPatientCaseList;
import com.beldenex.entity.ServerCardiotAppointmentBean;
import com.beldenex.entity.ServerHisPatientCaseInfoBean;
import com.beldenex.entity.SmartEcgItemAddParam;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;
import com.common.manager.AppManager;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.DownEcgAnalyseReqBase;
import com.dallatec.entity.DownEcgLeadExtendAnalyseReqBase;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.UserSignBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.DownloadResponseHandler;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.FileCutUtils;
import com.lib.common.utils.FileSizeUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.SystemDateTime;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.Util;
import com.login.manager.GatewayManager;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.receiver.AppReceiver;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.Utils;
import com.main.utils.WaveEncodeUtil;
import com.main.utils.XmlUtil;
import com.main.utils.ftp.FtpManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of RemoteDiagnosisManager that overrides its server operations. The context field that
 * most requests pass to OkHttpNetUtils is inherited rather than declared here, and the timer
 * starters call init(context) before they schedule anything. Besides the executors, the singleton
 * holds the views of the optional upload progress dialog. Those views are shared by
 * showProgressUpload, uploadSuccess, uploadFail and removeProgressView, so only one upload dialog
 * can be tracked at a time.
 */
public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {


    /**
     * Set on the first getInstance call and reset to null by destroy. After destroy the next
     * getInstance builds a fresh manager whose timers, cached institute id and dialog fields all
     * start unset.
     */
    private static RemoteDiagnosisCardIotManager instance;


    /**
     * Period of the diagnosis status poll started by startQueryStatus: 60000 ms, so queryResult
     * runs once a minute after its first 5000 ms delay.
     */
    private static final int TIMER_QUERY_RESULT_PERIOD = 60000;

    /**
     * Period of the heartbeat started by startQueryHeartbeatStatus: 180000 ms, one run every three
     * minutes.
     */
    private static final int TIMER_QUERY_RESULT_HEARTBEAT = 180000;

    /**
     * Period of the clock sync started by cardiotGetTime: 60 * 60 * 1000 = 3,600,000 ms.
     * ServicesInfo starts this loop after a successful reply.
     */
    private static final int TIMER_QUERY_RESULT_GETTIME = 60 * 60 * 1000;

    /**
     * Period of the retry clock sync started by cardiotGetTimeRetry: 10,000 ms. It keeps running
     * until a ServicesInfo reply arrives, and that reply cancels it.
     */
    private static final int TIMER_QUERY_RESULT_GETTIME_RETRY = 10000;

    /**
     * Executor of the status poll. A null value means no poll is running, which is how
     * startQueryStatus avoids scheduling a second one; cancelQueryStatus sets it back to null.
     */
    private ScheduledExecutorService queryResultTimer = null;

    /**
     * Executor of the heartbeat loop. It stays non-null once started, because no method in this
     * class shuts it down.
     */
    private ScheduledExecutorService heartBeatTimer = null;

    /**
     * Executor of the hourly clock sync. cancelQueryGetTime shuts it down and nulls it, so a later
     * cardiotGetTime can start it again.
     */
    private ScheduledExecutorService queryResultGetTimer = null;

    /**
     * Executor of the 10-second clock-sync retry. cancelQueryGetTimeRetry, which each ServicesInfo
     * reply calls, shuts it down and nulls it.
     */
    private ScheduledExecutorService queryResultGetRetryTimer = null;


    /**
     * Returns the shared manager and creates it on first use. The null check and the assignment
     * are not synchronized, so the single instance relies on callers not racing on the first call.
     */
    public static RemoteDiagnosisCardIotManager getInstance(){
        if (instance == null)
            instance = new RemoteDiagnosisCardIotManager();
        return instance;
    }


    /**
     * Only clears the static reference. Executors and dialogs held by the old object are left as
     * they are, so they keep running unless their cancel methods are called first.
     */
    public void destroy() {
        instance = null;
    }


    /**
     * Institute id of the login. uploadDataSimple overwrites it from the login info on each call,
     * and InitInstitute fills it from the check-match reply. An empty string means unknown, which
     * makes InitInstitute ask the server instead of answering from this cache.
     */
    private String remoteInstitutionsId = "";


    /**
     * Starts one upload per case and does not wait between them, so every callback result arrives
     * asynchronously and the same callback may be called once per case. Cases with no local result
     * file, any case on an analysis gateway, and drug-test cases go through uploadDataSimple
     * without a dialog. Every other case has a local result and goes through
     * uploadCaseWithDiagnose, which sends the data, result and report together.
     */
    @Override
    public void upploadDataList(Context context, List<PatientCaseBean> beanList, final CallBackCommon callBackCommon) {
        for (final PatientCaseBean patientCaseBean:beanList){
            KLog.d("uploader   开始上传");
            // A non-empty result path is what marks a case as locally analysed. Drug tests are
            // routed to uploadDataSimple because that path ends in addCheck or drugTestDetailAll,
            // which run the chunked file upload.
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
     * Maps a server gender code to the local sex string: 00160001 gives "0", 00160002 gives "1"
     * and 00160003 gives "2". Any other code gives null, which leaves the patient's sex unset. A
     * null code throws NullPointerException from the string switch, so callers must pass a
     * non-null value.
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
        // The value 3 only marks an unknown code inside this method; it is turned into null below
        // and never returned.
        String result = String.valueOf(sex);
        if (result.equals("3"))
            return null;
        return result;
    }


    /**
     * Returns true when at least one field that the settings mark as required, and whose choice is
     * checked, is null or empty on the patient. The loop never stops early, so the result is an OR
     * over every checked required field. A choice whose enum type getByValue cannot resolve makes
     * requireNonNull throw, so an unknown configured type aborts the whole check instead of being
     * skipped.
     */
    public boolean isMustDataNull(PatientInfoBean patientInfoBean) {
        boolean result = false;
        // 必填项，遍历选择所有必填项目
        for (ChoiceBean mustInputChoice : SettingManager.getInstance().getChoicePatientInfoMustInputList()) {
            // Unchecked choices are required types the user has not turned on; they are ignored.
            if (mustInputChoice.isChecked()) {
                // getByValue turns the stored int into the required-field enum. A null result
                // throws NullPointerException here.
                switch (Objects.requireNonNull(PatientSettingConfigEnum.PatientInfoConfigMustType.getByValue(mustInputChoice.getEnumType()))){
                    case SEX:
                        // TextUtils.isEmpty already treats null as empty, so the explicit null
                        // test gives the same result; the pattern repeats for each field below.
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


    /**
     * Starts the diagnosis poll: queryResult runs on the executor thread 5000 ms after this call
     * and then every minute. Calling this again while the poll runs only repeats init(context),
     * because the executor field is already set.
     */
    @Override
    public void startQueryStatus(Context context) {
        init(context);
        // 只使用一个timer，所以做了判空处理
        if (queryResultTimer == null) {
            // A single worker thread means two runs never overlap. With scheduleAtFixedRate, a run
            // that takes longer than the period delays the next one instead of starting a
            // concurrent one.
            queryResultTimer = new ScheduledThreadPoolExecutor(1);
            queryResultTimer.scheduleAtFixedRate(() -> queryResult(),
                    5000,
                    TIMER_QUERY_RESULT_PERIOD,
                    TimeUnit.MILLISECONDS);
        }

    }


    /**
     * Stops the poll and nulls the field so a later startQueryStatus can build a new executor.
     * shutdown stops new runs. awaitTermination with a 0 ms wait returns at once, and the finally
     * block calls shutdownNow in every case, including an interrupt, so a run in progress is
     * interrupted.
     */
    @Override
    public void cancelQueryStatus() {
        if (queryResultTimer != null) {
            try {
                queryResultTimer.shutdown();
                if (!queryResultTimer.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultTimer.shutdownNow();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } finally {
                queryResultTimer.shutdownNow();
                queryResultTimer = null;
            }
        }
    }


    /**
     * Asks the server for the current state of one uploaded case. Its reply is handled here,
     * unlike the periodic poll, which uses queryResponseDataHandler.
     */
    public void queryPatientCaseBeanStatus(PatientCaseBean patientCaseBean, CallBackCommon callBackCommon) {
        // In local diagnostic mode no status query is sent, and the callback gets a failure.
        if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode()
                == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){
            callBackCommon.callBackFail(null);
            return;
        }
        // The body holds ecgExecuteIds as an array of one upload id. When the case or its upload
        // id is missing, the body is an empty JSON object and the request is still sent.
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        try {
            if (patientCaseBean != null && !TextUtils.isEmpty(patientCaseBean.getUploadId())) {
                ja.put(patientCaseBean.getUploadId());
                jo.put("ecgExecuteIds", ja);
            }
        } catch (JSONException e) {
            KLog.e(Log.getStackTraceString(e));
        }
        // The post is asynchronous, so this method returns before either handler runs; the
        // callback is then called from the network layer's handler.
        OkHttpNetUtils.get().postJson(context, SettingUtil.getQueryStatusUrl(), jo.toString(), new GsonResponseHandler<ResponseCardIotDataBean<HashMap<String, String>>>() {
            @Override
            public void onSuccess(int statusCode, ResponseCardIotDataBean<HashMap<String, String>> result) {
                // On a succeeded reply with a non-empty map, callBackSuccess receives each state
                // string of the map, one call per entry. A one-id query therefore gives one call.
                // A failed reply, or one with no data, gives callBackFail(null), and transport
                // errors pass their message.
                if (result.isSucceed() && result.getData() != null && !result.getData().isEmpty()) {
                    for (String state : result.getData().values()) {
                        callBackCommon.callBackSuccess(state);
                    }
                } else {
                    callBackCommon.callBackFail(null);
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                callBackCommon.callBackFail(error_msg);
            }
        });
    }


    /**
     * Timer body of the status poll. It collects the upload ids of cases the local database
     * reports as waiting for a net diagnosis and posts them in one query, whose reply goes to
     * queryResponseDataHandler. Nothing is sent in local diagnostic mode, when the DAO returns
     * null, or when it returns an empty list.
     */
    private void queryResult() {
        // The diagnostic mode is read from MainEcgManager's current config on every run, so
        // switching to local mode stops the requests without stopping the timer.
        if (MainEcgManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode()
                == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE){
            return;
        }
        JSONArray ja = new JSONArray();
        JSONObject jo = new JSONObject();
        ArrayList<PatientCaseBean> queryNetDiagnosticData = PatientCaseDaoLocal
                .getQueryNetDiagnosticData();
        if (queryNetDiagnosticData != null) {
            if (queryNetDiagnosticData.size() == 0){
                return;
            }
            try {
                // Every pending case adds its upload id; the server answers with one state per id
                // in a single map.
                for (PatientCaseBean patientCaseBean : queryNetDiagnosticData) {
                    ja.put(patientCaseBean.getUploadId());
                }
                jo.put("ecgExecuteIds", ja);
            } catch (JSONException e) {
                KLog.e(Log.getStackTraceString(e));
            }
            // Uses the inherited context and the shared handler field, so every poll reply goes
            // through the same handler object.
            OkHttpNetUtils.get().postJson(context,
                    SettingUtil.getQueryStatusUrl(),
                    jo.toString(),
                    queryResponseDataHandler);
        }
    }


    /**
     * Upload progress dialog built by showProgressUpload and dismissed by closeDialog. Each
     * showProgressUpload replaces it with a new dialog, so closeDialog only reaches the latest
     * one.
     */
    private AlertDialog alertDialog;


    /**
     * Cancel button of the progress dialog, found by id after the dialog is built. uploadSuccess
     * relabels it as OK, and uploadFail shows it next to the re-upload button.
     */
    Button dialogCancelButton;


    /**
     * OK button of the progress dialog. It is hidden while uploading, and uploadFail turns it into
     * the re-upload button with its own click listener.
     */
    Button dialogOkButton;


    /**
     * Progress layout shared by the dialog helpers. showProgressUpload inflates it when it is
     * null. Either dialog button sets it back to null, after which updateProgress,
     * updateProgressMessage, uploadSuccess and uploadFail return without touching any view.
     */
    private View progressView;


    /**
     * Set to true when the user presses the dialog's cancel button and to false on OK. It is
     * private, and only the showProgressUpload button handlers write it.
     */
    private boolean cancelOpe = false;


    /**
     * Handles the periodic status reply, whose data maps upload id to state code. For each id
     * whose code is 10010321 or 10010391 (the two codes convertServerPatientCaseToLocal maps to
     * DIAGNOSTIC_YES), it builds a bare case holding only that id and fetches its result through
     * downloadResult without a callback. That call runs asynchronously and ends in an observer
     * notification.
     */
    GsonResponseHandler<ResponseCardIotDataBean<HashMap<String, String>>> queryResponseDataHandler = new GsonResponseHandler<ResponseCardIotDataBean<HashMap<String, String>>>() {
        @Override
        public void onSuccess(int statusCode, ResponseCardIotDataBean<HashMap<String, String>> result) {
            if (result.isSucceed()) {
                try {
                    HashMap<String, String> data = result.getData();
                    Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
                    // isPlay limits the completion sound to one play per reply, even when several
                    // cases finished in the same poll.
                    boolean isPlay = false;
                    while (iterator.hasNext()) {
                        String next = iterator.next().getKey();
                        if ("10010321".equals(data.get(next)) || "10010391".equals(data.get(next))) {
                            // Only the upload id is needed here, because downloadResult looks the
                            // stored case up in the database by that id.
                            PatientCaseBean patientCaseBean = new PatientCaseBean();
                            patientCaseBean.setUploadId(next);
                            patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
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
                KLog.d("远程查询失败:" + result.getMessage());
            }
        }

        @Override
        public void onFailure(int statusCode, String error_msg) {
            KLog.d("远程查询失败:" + error_msg);
        }
    };


    /**
     * Size limit for one drug-test wave download: 1024 * 1024 * 5 = 5,242,880 bytes. A file no
     * larger than this is fetched in a single request straight to its final name. A larger one is
     * fetched as ranged pieces into a cache folder and merged afterwards.
     */
    long drugTestDownMaxSize = 1024 * 1024 * 5;//最大5M

    //获取结果
    @Override
    public void downloadResult(PatientCaseBean patientCaseBean, CallBackCommon callBackCommon){
        // Fetches the analysis result of a case by its upload id. With a callback the request runs
        // through postJsonSync, and the caller is answered with the updated bean before this
        // method returns. Without a callback it runs asynchronously and the outcome is announced
        // through the notify_remote_diagnosis_report observer, which is how the status poll uses
        // it.
        JSONObject jo = new JSONObject();
        try {
            jo.put("ecgExecuteId", patientCaseBean.getUploadId());
        } catch (JSONException e) {
            KLog.e(Log.getStackTraceString(e));
        }

        // The handler captures both beans: patientCaseBean as passed in, which may hold only the
        // upload id, and the stored case read later by the same id.
        GsonResponseHandler<ResponseCardIotDataBean<DownEcgAnalyseReqBase>> resultXmlHandler = new GsonResponseHandler<ResponseCardIotDataBean<DownEcgAnalyseReqBase>>() {
            @Override
            public void onSuccess(int statusCode, ResponseCardIotDataBean<DownEcgAnalyseReqBase> result) {
                KLog.i("NetTag", "下载结果返回：" + result.getCode(), result.getMessage());
                // Only a succeeded reply is parsed. A failed reply, or one with an empty analyse
                // code, reaches only a waiting caller, through callBackFail with the server
                // message.
                if (result.isSucceed()) {
                    String userSign = "";
                    if (result.getData().getUserSign() != null && !TextUtils.isEmpty(result.getData().getUserSign())) {
                        userSign = result.getData().getUserSign();
                        // The signature may arrive as a data URL. Removing the jpeg prefix leaves
                        // plain base64, which Base64.getDecoder can decode below.
                        if (userSign.startsWith("data:image/jpeg;base64,")) {
                            userSign = userSign.replace("data:image/jpeg;base64,", "");
                        }
                        patientCaseBean.setUserSign(userSign);
                    }
                    String analyseCode = result.getData().getAnalyseCode();
                    // 设置结果且通知状态栏有未读报告

                    PatientCaseBean dbPatientCase = PatientCaseDaoLocal.getItemByUploadId(patientCaseBean.getUploadId());
                    // dbPatientCase is null when the case exists only on the server. In that case
                    // the result file is still written, but no database row is changed.
                    if (!TextUtils.isEmpty(userSign) && dbPatientCase != null) {
                        dbPatientCase.setUserSign(userSign);
                    }
                    KLog.d("hrTag", "-----------返回结果值000:" + analyseCode);
                    // An empty analyse code means the server has no result yet.
                    if (!analyseCode.isEmpty()) {
                        MacureResultBean macureResultBean = parseAnalysisDataResult(analyseCode);
                        KLog.d("hrTag", "-----------返回结果值:" + macureResultBean);
                        // Builds the drug-test heart JSON from the server series.
                        // heartListTransToLocal returns "" unless the stored case has drug-test
                        // points, so a missing stored case or a non-drug-test case gets an empty
                        // string.
                        String drugTestHeartJson = heartListTransToLocal(macureResultBean.getHeartRate(),
                                macureResultBean.getRateMinute(),
                                macureResultBean.getContrastRate(),
                                dbPatientCase != null ? dbPatientCase.getDrugTestPoints() : null,
                                dbPatientCase != null ? dbPatientCase.getInjectionPos() : 0);
                        if (macureResultBean != null
                                && macureResultBean.getAiResultBean() != null
                                && !TextUtils.isEmpty(userSign)) {
                            // The decoded signature becomes the signature picture of the AI
                            // result, so it is saved inside the result file with the measurements.
                            byte[] signPicture = Base64.getDecoder().decode(userSign);
                            macureResultBean.getAiResultBean().setSignPicture(signPicture);
                        }

                        String filePath;
                        if (dbPatientCase == null) {
                            // The result file is named after the MD5 of the upload id plus
                            // "_result", the same name convertServerPatientCaseToLocal,
                            // uploadCaseWithDiagnose and downLoadLeadExtendAnalysisEcgData build,
                            // so every path finds the same file.
                            String md5 = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                            filePath = SdLocal.getDataDatPath(BaseApplication.getInstance(),
                                    String.format(Locale.getDefault(),
                                            "%s_result",
                                            md5));
                            // 写入结果
                            EcgDataManager.writeConfigMacureResultBean(macureResultBean, filePath);
                            // A result for a case with no local row counts as a net-mode
                            // diagnosis.
                            patientCaseBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                        } else {
                            // A stored case keeps its own diagnostic mode on the bean returned or
                            // announced.
                            patientCaseBean.setDiagnosticMode(dbPatientCase.getDiagnosticMode());
                            String md5 = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                            filePath = SdLocal.getDataDatPath(BaseApplication.getInstance(),
                                    String.format(Locale.getDefault(),
                                            "%s_result",
                                            md5));
                            // For a stored case the file is written only when the result carries
                            // an ECG measure enum; the row still gets the path either way.
                            if (macureResultBean!=null&&macureResultBean.getEcgMacureResultEnum()!= null){
                                // 写入结果
                                EcgDataManager.writeConfigMacureResultBean(macureResultBean, filePath);
                            }
                            dbPatientCase.setDrugTestHeartJson(drugTestHeartJson);
                            dbPatientCase.setEcgDataResultPath(filePath);
                            // Only background fetches mark the report unread and the case
                            // diagnosed. Callers that pass a callback leave these two fields as
                            // the database had them.
                            if (callBackCommon == null){
                                dbPatientCase.setUnReadStateReportRemote(true);
                                dbPatientCase.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                            }
                            PatientCaseDaoLocal.insertItem(dbPatientCase, true);
                        }
                        patientCaseBean.setDrugTestHeartJson(drugTestHeartJson);
                        patientCaseBean.setEcgDataResultPath(filePath);

                        // Background fetches notify observers asynchronously with the bean. Direct
                        // fetches receive the same bean, now holding the result path and heart
                        // JSON, through callBackSuccess.
                        if (callBackCommon == null) {
                            ObserverManager.getInstance().notifyAsync("notify_remote_diagnosis_report",
                                    this,
                                    patientCaseBean);
                        } else {
                            callBackCommon.callBackSuccess(patientCaseBean);
                        }

                    } else if (callBackCommon != null) {
                        callBackCommon.callBackFail(result.getMessage());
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
        // The callback decides both the transport and the reporting: synchronous with a callback,
        // asynchronous without one.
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
        // Turns the server's heart-rate arrays into the local drug-test JSON list. It returns ""
        // when there are no drug-test points or either array is null. Otherwise it adds one entry
        // for each saved point after the first, using the minute heart rate at that point's time.
        // It then puts the first sample of heartList at the front at time 0 and appends the
        // remaining samples every 10 s from the start time.
        if (TextUtils.isEmpty(drugTestPointStr) || heartList == null || minuteHeart == null) {
            return "";
        }
        List<DrugTestHeartPoint> data = new ArrayList<>();
        Type type = new TypeToken<List<DrugTestSaveBean>>() {
        }.getType();
        // The points string is a JSON array of DrugTestSaveBean, the same text stored on the case
        // as drug-test points; malformed text makes Gson throw to the caller.
        List<DrugTestSaveBean> drugTestList = new Gson().fromJson(drugTestPointStr, type);

        // The start time is the injection second capped at 60. For injectionPos 45 it is 45; for
        // injectionPos 90 it is 60.
        int startTime = Math.min(injectionPos, 30 * 2);//加样时多少秒

        // The loop starts at index 1, so the first saved point never produces a minute entry.
        for (int i=1;i<drugTestList.size();i++){
            DrugTestSaveBean drugTestSaveBean = drugTestList.get(i);
            // Worked example with start time 60: a point at 200 s gives (200 - 60) / 60 = 2 by
            // integer division, so minuteHeart[2]. A point at 30 s gives -30 / 60 = 0, because
            // Java truncates toward zero, so it still maps to minute 0. A point at 0 s gives -1
            // and is dropped.
            int diff = drugTestSaveBean.getTime() - startTime;
            diff = diff/60;
            // Indices past the end of minuteHeart are dropped rather than clamped, so points after
            // the recorded minutes produce no entry.
            if ( diff > -1 && diff< minuteHeart.length) {
                data.add(new DrugTestHeartPoint(drugTestSaveBean.getDrugTestStateId(), drugTestSaveBean.getTime(), minuteHeart[diff]));
            }
        }

        // Time counter for the plain samples. With start time 60, heartList[1] is placed at 60 s,
        // heartList[2] at 70 s and heartList[3] at 80 s.
        int time = startTime;
        for (int i = 0;i<heartList.length;i++) {
            if (i == 0){
                // add(0, ...) puts the first sample before the point entries already in the list,
                // with time 0 and the OBSERVE ordinal as its state.
                data.add(0, new DrugTestHeartPoint(SampleSettingConfigEnum.DrugTestSamplePointsMode.OBSERVE.ordinal(),0, heartList[i]));
            }else {
                // The state id -1 marks a plain heart-rate sample rather than a drug-test point.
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
        // Answers at once from the cached institute id when it is known. Otherwise it posts the
        // technician code and device id to the check-match URL and caches the reply's instituteId.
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
                        // The handler has no type argument, so Gson leaves data as a
                        // LinkedTreeMap. The cast reads it as a string map, and a reply without
                        // instituteId leaves the cache null.
                        dataMap = (LinkedTreeMap<String, String>) result.getData();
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
            callBackCommon.callBackFail("CheckMatch error");
        }
    }


    /**
     * 功能：新增接收者
     */
    private void addOrUpdateReceiver(final int patientCaseId, final PatientInfoBean patientInfoBean, final Context context,
                                     final CallBackCommon callBack) {
        // Returns the server patient id of a patient, creating the patient remotely when needed. A
        // bean that already has an id is answered at once. Otherwise the patient fields go to the
        // receiver-add URL. The returned id is stored on the bean and, when patientCaseId is 0 or
        // more, in that case's row. createOrder passes -1 so no row is touched.
        if (!TextUtils.isEmpty(patientInfoBean.getPatientId())) {
            callBack.callBackSuccess(patientInfoBean.getPatientId());
            KLog.e("dev-log patientId已存在");
            return;
        }
        JSONObject jObj = new JSONObject();
        try {
            // pid is the local patient number; the server id comes back in the reply rather than
            // being sent here.
            jObj.put("pid", patientInfoBean.getPatientNumber());
            // 性别为空时，仅在非必填的情况下上传默认性别
            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                jObj.put("gender", getNetGender(Util.parseInt(patientInfoBean.getSex())));
            } else {
                if (!SettingManager.getInstance().isGenderConditionRequired()) {
                    jObj.put("gender", getNetGender(2));
                }
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBirthdate())) {
                // 为匹配iot服务器的格式，需要补上对应的时间
                jObj.put("dob", patientInfoBean.getBirthdate() + "T08:10:00.000Z");
            }
            jObj.put("phone", "");
            jObj.put("idCard", patientInfoBean.getIdNumber());
            jObj.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode());
            jObj.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName());
            if (!TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                jObj.put("patientName", patientInfoBean.getArchivesName());
            } else {
                jObj.put("patientName", "");
            }
            // The split name parts are sent only when the UI language is not simplified Chinese.
            // In simplified Chinese only patientName is sent.
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                jObj.put("fName", patientInfoBean.getFirstName());
                jObj.put("lName", patientInfoBean.getLastName());
                jObj.put("mName", patientInfoBean.getMiddleName());
            }

            // Age is sent as the JSON text getNetAge builds from the age PatientInfoManager
            // computes for the bean. That value must parse as an int, or the catch reports
            // ReceiverAdd error.
            if (!TextUtils.isEmpty(patientInfoBean.getAge())) {
                jObj.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(patientInfoBean)),
                        patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit()));
            }
            jObj.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            if (!TextUtils.isEmpty(patientInfoBean.getBloodPressure())) {
                // Blood pressure is stored as "systolic/diastolic". "120/80" sends systolic 120
                // and diastolic 80. "120" alone sends diastolic as an empty string.
                String bloodPressure[] = patientInfoBean.getBloodPressure().split("/");
                if (bloodPressure.length > 0) {
                    jObj.put("diastolicPressure", bloodPressure.length == 2 ? String.valueOf(bloodPressure[1]) : "");
                    jObj.put("systolicPressure", bloodPressure[0]);
                }
            }
            // Race 0 is not sent. Other values index Race.values(), so the stored int is an enum
            // ordinal, the same form convertServerPatientCaseToLocal stores back.
            if (patientInfoBean.getRace() > 0) {
                jObj.put("race", PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName());
            }
            jObj.put("isPace", patientInfoBean.isPacemaker());
            jObj.put("hisCode", "");
            if (!TextUtils.isEmpty(patientInfoBean.getPatientId())) {
                jObj.put("patientId", patientInfoBean.getPatientId());
            }
            // 身高、体重按整数上传
            if (!TextUtils.isEmpty(patientInfoBean.getHeight())) {
                jObj.put("heightDecimal", Integer.parseInt(patientInfoBean.getHeight()));
            }
            if (!TextUtils.isEmpty(patientInfoBean.getWeight())) {
                jObj.put("weightDecimal", Integer.parseInt(patientInfoBean.getWeight()));
            }
            jObj.put("medicalHistory", patientInfoBean.getHistoryDescribed());// 病史
            jObj.put("ssn", "");
            jObj.put("updateSourceCode", "");
            jObj.put("medicate", patientInfoBean.getNowUseMedicine());// 当前用药
            if (!TextUtils.isEmpty(patientInfoBean.getOtherContent())) {
                jObj.put("other", patientInfoBean.getOtherContent());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                jObj.put("patientFromCode", patientInfoBean.getPatientFrom());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                jObj.put("nTestNo", patientInfoBean.getCheckNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getInPatientNo())) {
                jObj.put("nAdNo", patientInfoBean.getInPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOutPatientNo())) {
                jObj.put("nOutpatientNo", patientInfoBean.getOutPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                jObj.put("nBedNo", patientInfoBean.getBedNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPhysicalNumber())) {
                jObj.put("nExaminationNo", patientInfoBean.getPhysicalNumber());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getDoctorAdviceNo())) {
                jObj.put("nDoctorAdviceNo", patientInfoBean.getDoctorAdviceNo());
            }
            // The required-field check runs after the body is built but before the request. It
            // only blocks the upload when a callback is given; with a null callback the request is
            // sent anyway.
            if (isMustDataNull(patientInfoBean) && callBack != null) {
                // 选中必填，但用户没有输入，给出提示
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                return;
            }
            // Reply data is the server patient id as a string; it is also what the callback
            // receives on success.
            OkHttpNetUtils.get().postJson(context, SettingUtil.getReceiverAddUrl(), jObj.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> bean) {
                            if (bean.isSucceed()) {
                                String iotPatientId = bean.getData();
                                patientInfoBean.setPatientId(iotPatientId);
                                // Only non-negative case ids have a row to update; the DAO call
                                // writes the new patient id into that row through the bean.
                                if (patientCaseId >= 0) {
                                    PatientCaseBean caseBean = new PatientCaseBean();
                                    caseBean.setId(patientCaseId);
                                    caseBean.setArchivesBean(patientInfoBean);
                                    PatientCaseDaoLocal.updatePatientId(caseBean);
                                }
                                KLog.d("dev-log " + "CardIotReceiverAdd成功" + iotPatientId);
                                if (callBack != null) {
                                    callBack.callBackSuccess(iotPatientId);
                                }
                            } else {
                                KLog.d("ReceiverAdd失败：" + bean.getMessage());
                                if (callBack != null) {
                                    callBack.callBackFail(bean.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("dev-log " + "CardIotReceiverAdd失败：" + error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(error_msg);
                            }
                        }
                    });

        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            KLog.e("CardIotReceiverAdd失败", e);
            if (callBack != null) {
                callBack.callBackFail("ReceiverAdd error");
            }
        }
    }


    /**
     * 功能：获取HIS医疗信息
     */
    @Override
    public void getHisMedical(String uid, String pwd, final Context context, final CallBackCommon callBack) {
        // Looks up HIS patient records by barcode: uid is sent as the barcode type and pwd as the
        // barcode value, with the device id and a fixed check type code. Each record is converted
        // by convertServerPatientinfoToLocal. callBackSuccess gets the resulting list, which is
        // empty when the data is null.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("barcodeType", uid);
            jObj.put("barcodeValue", pwd);
            jObj.put("deviceNo", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            jObj.put("checkTypeCode", "00020003");
            LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
            // The user and office ids are added only when someone is logged in; without login the
            // lookup is sent without them.
            if (loginInfoBean != null) {
                jObj.put("userId", loginInfoBean.getUserID());
                jObj.put("officeId", loginInfoBean.getOfficeId());
            }
            OkHttpNetUtils.get().postJson(context, SettingUtil.getHisMedical(), jObj.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<List<ServerHisPatientCaseInfoBean>>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<List<ServerHisPatientCaseInfoBean>> bean) {
                            // The callback check sits inside the success branch. A null callback
                            // means the records are never converted, so no HIS temp copy is
                            // written.
                            if (bean.isSucceed()) {
                                if (callBack != null) {
                                    List<PatientInfoBean> patientDatas = new ArrayList<>();
                                    if (bean != null && bean.getData() != null) {
                                        for (int i = 0; i < bean.getData().size(); i++) {
                                            patientDatas.add(convertServerPatientinfoToLocal(bean.getData().get(i)));
                                        }
                                    }
                                    callBack.callBackSuccess(patientDatas);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.callBackFail(bean.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            if (callBack != null) {
                                callBack.callBackFail(error_msg);
                            }
                        }
                    });

        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            if (callBack != null) {
                callBack.callBackFail("error");
            }
        }
    }


    /**
     * 功能：上传数据向服务器
     */
    @Override
    public void uploadDataSimple(final Context context, final PatientCaseBean recordsBean, boolean showDialogUI,
                                 CallBackCommon callBack) {

        // Without the dialog the caller's callback is passed on unchanged. With it, the dialog is
        // shown on the main thread through commonHandler, and the callback is replaced by one that
        // only drives the dialog. The caller's callback is then not called at all.
        CallBackCommon finalCallBack = callBack;
        if (showDialogUI) {
            BaseApplication.commonHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressUpload();
                }
            });
            // The wrapper drives the dialog: success fills the bar, and failure turns the dialog
            // into a re-upload prompt for this same case.
            finalCallBack = new CallBackCommon() {
                @Override
                public void callBackSuccess(Object obj) {
                    super.callBackSuccess(obj);
                    uploadSuccess();
                }

                @Override
                public void callBackFail(Object obj) {
                    super.callBackFail(obj);
                    uploadFail("", context, recordsBean, showDialogUI);
                }
            };
        }
        final CallBackCommon finalcallBack = finalCallBack;

        // The institute id is reset from the login info on every call, and to empty when nobody is
        // logged in.
        if (LoginManager.getInstance().getLoginInfoBean() != null) {
            remoteInstitutionsId = LoginManager.getInstance().getLoginInfoBean().getInstituteId();
        } else {
            remoteInstitutionsId = "";
        }
        LeadExtendEnum leadExtendEnum = recordsBean.getLeadExtendEnum();
        // Every path first makes sure the patient has a server id. obj in the success callback is
        // that id, which each following step sends as patientId.
        addOrUpdateReceiver(recordsBean.getId(), recordsBean.getArchivesBean(), context, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object obj) {
                String uploadId = recordsBean.getArchivesBean().getUploadId();
                KLog.d("dev-log 新建上传uploadId", "uploadId: " + uploadId + "   obj:" + obj + "    " + recordsBean.getCheckCaseWorkMode());
                // An empty upload id or "-1" means the case never reached the server, so a new
                // check is created. Otherwise the existing check is filled. Drug tests go to
                // addCheck or drugTestDetailAll, and plain cases to uploadEcgData or
                // uploadOrderEcgData. Cases with a lead extension always go to uploadNewEcgData.
                if (TextUtils.isEmpty(uploadId) || uploadId.equals("-1")) {
                    if (recordsBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                        addCheck(recordsBean, recordsBean.getArchivesBean(), obj.toString(), false, finalcallBack);
                    } else {
                        if (leadExtendEnum == null) {
                            uploadEcgData(context, recordsBean, finalcallBack, obj.toString());
                        } else {
                            uploadNewEcgData(context, recordsBean, finalcallBack, true, obj.toString());
                        }
                    }
                } else {
                    KLog.d("dev-log callBackSuccess", "uploadOrderEcgData        uploadId:" + uploadId);
                    if (recordsBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                        drugTestDetailAll(recordsBean, finalcallBack, uploadId, true);
                    } else {
                        if (leadExtendEnum == null) {
                            uploadOrderEcgData(context, recordsBean, finalcallBack, obj.toString());
                        } else {
                            uploadNewEcgData(context, recordsBean, finalcallBack, true, obj.toString());
                        }
                    }
                }
                // Non drug-test cases are also queued for FTP upload right after the server
                // request starts. The case is read again from the database, and the queue does not
                // wait for the upload result.
                if (recordsBean.getCheckCaseWorkMode() != EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    // 重新从数据库里取当前已经被修改过的数据，再进行上传
                    PatientCaseBean caseBean = PatientCaseDaoLocal.getItem(String.valueOf(recordsBean.getId()));
                    List<PatientCaseBean> uploadDatas = new ArrayList<>();
                    uploadDatas.add(caseBean);
                    FtpManager.startUploadDataByFtpNet(uploadDatas);
                }
            }

            @Override
            public void callBackFail(Object obj) {
                // A failed patient registration ends the chain with the same failure; nothing else
                // is sent.
                if (finalcallBack != null) {
                    finalcallBack.callBackFail(obj);
                }
            }
        });
    }


    /**
     * 生成HL7 xml并把心电数据上传到服务器。
     *
     * @param context
     * @param patientCaseBean
     * @param callBack
     */
    private void uploadNewEcgData(Context context, PatientCaseBean patientCaseBean, CallBackCommon callBack, boolean ecgExecuteFlag,
                                  String patientId) {
        // Builds and posts an upload through the new upload URL. For an extended-lead case it
        // exports two HL7 files, the original 12 leads and the converted extended set, and sends
        // both base64-encoded as test items. For a plain case it sends the check code with empty
        // data. The returned upload id is stored in the case row, on the bean, and in MMKV under
        // UPLOADID_ followed by the id, pointing at the data path.
        KLog.d("acme", "uploadNewEcgData");
        try {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            // SerializableUtils.copy gives updateConfigBean a private copy, so the print settings
            // changed for the export do not alter the live settings.
            ConfigBean configTemp = (ConfigBean) SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
            EcgSettingBean ecgSettingBean = configTemp.getEcgSettingBean();
            EcgDataInfoBean ecgDataInfoBeanOrigin = null;
            EcgDataInfoBean ecgDataInfoBeanModify = null;
            LeadExtendEnum leadExtendEnum = patientCaseBean.getLeadExtendEnum();
            String oldEcgPath = patientCaseBean.getEcgDataPath();
            LeadWorkModeType workMode = patientCaseBean.getCheckCaseWorkMode();
            // Extended cases keep separate origin and modify recordings that Lead12ExtendUtils
            // locates from the case's data path; both are needed for the two exports.
            if (leadExtendEnum != null) {
                ecgDataInfoBeanOrigin = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                ecgDataInfoBeanModify = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
            }
            // The main file is parsed even for extended cases, because its filter settings feed
            // the export config. A file that cannot be parsed ends the upload with
            // callBackFail("").
            EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, patientCaseBean.getEcgDataPath(), false);
            if (ecgDataInfoBean == null) {
                if (callBack != null) {
                    callBack.callBackFail("");
                }
                return;
            }
            // The gain array for the configured gain type is set on every data bean, so exports
            // draw with the settings' gain.
            float[] array = MainEcgManager.initGain(configTemp.getEcgSettingBean().getLeadGainType());

            String modifyXmlString = "";
            String oldXmlString = "";

            if (leadExtendEnum != null) {
                ecgDataInfoBeanOrigin.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
                ecgDataInfoBeanOrigin.setLeadGainType(ecgSettingBean.getLeadGainType());
                ecgDataInfoBeanOrigin.setGainArray(array);
                ecgDataInfoBeanModify.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
                ecgDataInfoBeanModify.setLeadGainType(ecgSettingBean.getLeadGainType());
                ecgDataInfoBeanModify.setGainArray(array);
                // Both branches read the work mode again from the case, so workMode here is the
                // same value taken at the start of the method.
                workMode = patientCaseBean.getCheckCaseWorkMode();
                // Extended cases are exported as 12 leads with the 12-lead display format,
                // whatever lead type the case records.
                ConfigBean configBean = PrintPreviewManager.updateConfigBean(
                        configTemp
                        , LeadType.LEAD_12//扩展导联按12导联生成
                        , workMode//工作模式
                        , LeadShowStyleType.FORMAT_12_6_2_1R
                        , patientCaseBean.getDrugTestPoints()
                        , patientCaseBean.getLeadRhythm1()
                        , patientCaseBean.getLeadRhythm2()
                        , patientCaseBean.getLeadRhythm3()
                        , ecgSettingBean.getLeadSpeedType() //走纸速度
                        , ecgSettingBean.getLeadGainType() //增益
                        , ecgDataInfoBean.getFilterEmg() //EMG 干扰滤波
                        , ecgDataInfoBean.getFilterLowpass() //低通滤波
                        , ecgDataInfoBean.getFilterAds()
                        , ecgDataInfoBean.getFilterAcOpenState() //交流滤波开关
                        , ecgDataInfoBean.getFilterAc()//交流滤波
                );

                //导出HL7 xml：原始数据与扩展导联转换后的数据。
                String oldXmlPath = EcgDataManager.getInstance().exportHl7xml(context, false, configBean, patientInfoBean, null,
                        ecgDataInfoBeanOrigin, patientCaseBean.getCheckTime(),
                        null,
                        false
                ).getPath();
                // The converted export receives checkTime + 1, a time 1 ms after the original
                // export, and the lead extension, which the original export does not receive.
                String modifyXmlPath = EcgDataManager.getInstance().exportHl7xml(context, false, configBean, patientInfoBean, null,
                        ecgDataInfoBeanModify, patientCaseBean.getCheckTime() + 1,
                        leadExtendEnum,
                        false
                ).getPath();

                oldXmlString = FileUtil.read(oldXmlPath, "utf-8");
                modifyXmlString = FileUtil.read(modifyXmlPath, "utf-8");

                // Both XML texts are read as UTF-8 and re-encoded with getBytes() before base64,
                // so the bytes follow the platform default charset.
                modifyXmlString = EncodeBase64.encode(modifyXmlString.getBytes());
                oldXmlString = EncodeBase64.encode(oldXmlString.getBytes());
            } else {
                ecgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
                ecgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
                ecgDataInfoBean.setGainArray(array);
                workMode = patientCaseBean.getCheckCaseWorkMode();
                ConfigBean configBean = PrintPreviewManager.updateConfigBean(
                        configTemp
                        , patientCaseBean.getCheckCaseLeadType()//导联选择
                        , workMode//工作模式
                        , patientCaseBean.getLeadShowStyle()
                        , patientCaseBean.getDrugTestPoints()
                        , patientCaseBean.getLeadRhythm1()
                        , patientCaseBean.getLeadRhythm2()
                        , patientCaseBean.getLeadRhythm3()
                        , ecgSettingBean.getLeadSpeedType() //走纸速度
                        , ecgSettingBean.getLeadGainType() //增益
                        , ecgDataInfoBean.getFilterEmg() //EMG 干扰滤波
                        , ecgDataInfoBean.getFilterLowpass() //低通滤波
                        , ecgDataInfoBean.getFilterAds()
                        , ecgDataInfoBean.getFilterAcOpenState() //交流滤波开关
                        , ecgDataInfoBean.getFilterAc()//交流滤波
                );

                //导出HL7 xml，结果在此模式下不上传。
                String oldXmlPath = EcgDataManager.getInstance().exportHl7xml(context, false, configBean, patientInfoBean, null, ecgDataInfoBean, patientCaseBean.getCheckTime(),
                        null,
                        false
                ).getPath();

                EncodeBase64.encode(FileUtil.read(oldXmlPath, "utf-8").getBytes());
            }

            //传给云端
            JSONObject jRequest = new JSONObject();
            jRequest.put("patientId", patientId);
            jRequest.put("isUrgent", patientCaseBean.isUrgent());//是否加急
            jRequest.put("regId", "");
            jRequest.put("serialNo", "");
            jRequest.put("checkItemId", "");

            jRequest.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode());
            jRequest.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName());

            jRequest.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));//设备唯一编码。

            jRequest.put("detectPoint", "");
            jRequest.put("detectDep", patientInfoBean.getCheckDepartment());
            jRequest.put("isAI", 1);
            jRequest.put("nTestNo", patientInfoBean.getCheckNo());
            if (!TextUtils.isEmpty(patientInfoBean.getAppointmentId())) {
                jRequest.put("appointmentId", patientInfoBean.getAppointmentId());
            }

            // A case with no work mode, or a mode with an empty code, is sent as real-time
            // sampling.
            if (patientCaseBean.getCheckCaseWorkMode() != null && !TextUtils.isEmpty(
                    patientCaseBean.getCheckCaseWorkMode().getCode())) {
                jRequest.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            } else {
                jRequest.put("samplingCode", LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }

            if (!TextUtils.isEmpty(patientCaseBean.getUuid())) {
                jRequest.put("originalUploadId", patientCaseBean.getUuid());
            }

            // Extended-lead cases are reported as 12-lead, matching the 12-lead export above.
            LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            if (leadExtendEnum != null) {
                leadType = LeadType.LEAD_12;
            }
            List<SmartEcgItemAddParam> items = new ArrayList<>();
            String modeType = "";
            // RR mode overrides the lead type. Otherwise the code follows the lead type, and an
            // unlisted type leaves modeType empty.
            if (workMode == LeadWorkModeType.WORK_MODE_RR) {
                modeType = ServerCheckItemCode.RR.getName();
            } else {
                // leadType must not be null here in non-RR mode, because a switch on a null enum
                // throws; that exception reaches the catch block.
                switch (leadType) {
                    case LEAD_6:
                        modeType = ServerCheckItemCode.LEAD_6.getName();
                        break;
                    case LEAD_9:
                        modeType = ServerCheckItemCode.LEAD_9.getName();
                        break;
                    case LEAD_12:
                        modeType = ServerCheckItemCode.LEAD_12.getName();
                        break;
                    case LEAD_15_CHILD:
                        modeType = ServerCheckItemCode.LEAD_15_CHILD.getName();
                        break;
                    case LEAD_15_STANDARD_AFTER:
                        modeType = ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName();
                        break;
                    case LEAD_15_STANDARD_RIGHT:
                        modeType = ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName();
                        break;
                    case LEAD_18:
                        modeType = ServerCheckItemCode.LEAD_18.getName();
                        break;
                    default:
                        break;
                }
            }
            JSONArray jsonArray = new JSONArray();
            // Extended uploads send three items: the extension function code with no data, the
            // original 12-lead XML under the 12-lead code, and the converted XML under a fixed
            // code. Plain uploads send a single item with the mode code and no data.
            if (leadExtendEnum != null) {
                items.add(new SmartEcgItemAddParam(Lead12ExtendUtils.getLeadUploadFunctionType(leadExtendEnum), ""));
                items.add(new SmartEcgItemAddParam(ServerCheckItemCode.LEAD_12.getName(), oldXmlString));
                //扩展导联转换后的数据
                items.add(new SmartEcgItemAddParam("00120006", modifyXmlString));

            } else {
                items.add(new SmartEcgItemAddParam(modeType, ""));
            }
            for (SmartEcgItemAddParam item : items) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("functionType", item.getFunction());
                jsonObject.put("data", item.getData());
                jsonArray.put(jsonObject);
            }
            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                jRequest.put("nTestNo", patientInfoBean.getCheckNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getInPatientNo())) {
                jRequest.put("nAdNo", patientInfoBean.getInPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOutPatientNo())) {
                jRequest.put("nOutpatientNo", patientInfoBean.getOutPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                jRequest.put("nBedNo", patientInfoBean.getBedNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPhysicalNumber())) {
                jRequest.put("nExaminationNo", patientInfoBean.getPhysicalNumber());
            }

            // The applying user fields are written only when login info exists, but the userCode
            // and userName calls above already require it.
            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                jRequest.put("applyUserId", LoginManager.getInstance().getLoginInfoBean().getUserID());
            }
            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                jRequest.put("applyUserName", LoginManager.getInstance().getLoginInfoBean().getUserName());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                jRequest.put("patientFormCode", patientInfoBean.getPatientFrom());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getRegisterNo())) {
                jRequest.put("nRegistrationCardNo", patientInfoBean.getRegisterNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo())) {
                jRequest.put("nCaseNo", patientInfoBean.getMedicalRecordNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getDoctorAdviceNo())) {
                jRequest.put("nDoctorAdviceNo", patientInfoBean.getDoctorAdviceNo());
            }
            // HIS patients send the configured barcode type and the barcode value taken from the
            // matching patient field; other patients send both as empty strings.
            if (patientInfoBean.isHis()) {
                jRequest.put("barcodeType", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue());
                jRequest.put("barcodeValue", SettingManager.getInstance().getPatientBarCodeValueByUniqueType(patientInfoBean,
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()));
            } else {
                jRequest.put("barcodeType", "");
                jRequest.put("barcodeValue", "");
            }

            // With ecgExecuteFlag, a set upload id other than "-1" is sent so the server fills
            // that check, and an empty or "-1" id sends an empty string. Without the flag the id
            // is always empty.
            if (ecgExecuteFlag) {
                if (TextUtils.isEmpty(patientInfoBean.getUploadId()) || patientInfoBean.getUploadId().equals("-1")) {
                    jRequest.put("ecgExecuteId", "");
                } else if (!TextUtils.isEmpty(patientInfoBean.getUploadId()) && !patientCaseBean.getUploadId().equals("-1")) {
                    jRequest.put("ecgExecuteId", patientInfoBean.getUploadId());
                }
            } else {
                jRequest.put("ecgExecuteId", "");
            }
            KLog.d("ecgExecuteId", jRequest.toString());
            if (patientInfoBean.getApplyDepartmentId() != null && !TextUtils.isEmpty(patientInfoBean.getApplyDepartmentId())) {
                jRequest.put("applyOfficeId", patientInfoBean.getApplyDepartmentId());
            }
            jRequest.putOpt("ecgtestItem", jsonArray);
            // oldEcgPath was read before the exports, and the success handler writes it back, so
            // the stored data path stays the case's own recording.
            String finalDataPath = oldEcgPath;
            OkHttpNetUtils.get()
                    .postJson(context,
                            SettingUtil.getNewUpLoadUrl(),
                            jRequest.toString(),
                            new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                                boolean flag = false;

                                @Override
                                public void onSuccess(int i, ResponseCardIotDataBean<String> bean) {
                                    // A failure that is not a repeated upload marks the case as
                                    // failed with an empty upload id.
                                    if (!bean.isSucceed() && !bean.isRepetitionUpload()) {
                                        flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                                        if (callBack != null) {
                                            callBack.callBackFail(bean.getMessage());
                                        }
                                        return;
                                    }
                                    // A repeated upload means the server already holds this case.
                                    // The local row is deleted and the caller is told it succeeded
                                    // with null.
                                    if (bean.isRepetitionUpload()) {
                                        PatientCaseDaoLocal.deleteItem(patientCaseBean);
                                        if (callBack != null) {
                                            callBack.callBackSuccess(null);
                                        }
                                        return;
                                    }
                                    String uploadId = bean.getData();
                                    patientCaseBean.setEcgDataPath(finalDataPath);
                                    ContentValues values = new ContentValues();
                                    values.put("ecgDataPath", patientCaseBean.getEcgDataPath());
                                    PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, uploadId);
                                    MMKV mmkv = MMKV.defaultMMKV();
                                    // MMKV keeps the recording path under UPLOADID_ plus the
                                    // upload id. convertServerPatientCaseToLocal reads this key
                                    // back to find the recording of a case that the server lists.
                                    mmkv.encode("UPLOADID_" + uploadId, patientCaseBean.getEcgDataPath());
                                    patientCaseBean.setUploadId(uploadId);
                                    patientCaseBean.getArchivesBean().setUploadId(uploadId);
                                    patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                                    // Success is reported only when the upload-state update
                                    // returned true; otherwise the caller hears nothing.
                                    if (flag && callBack != null) {
                                        callBack.callBackSuccess(null);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    // A transport failure marks the case failed but keeps its
                                    // current upload id in the row.
                                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, patientCaseBean.getUploadId());
                                    KLog.d(error_msg);
                                    if (callBack != null) {
                                        callBack.callBackFail(error_msg);
                                    }
                                }
                            });
        } catch (Exception ex) {
            KLog.e(Log.getStackTraceString(ex));
            if (callBack != null) {
                try {
                    callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Applies the settings' speed type, gain type and gain array to a data bean and returns the
     * same bean, so the call can be chained.
     */
    private EcgDataInfoBean setLeadInfo(EcgDataInfoBean ecgDataInfoBean, EcgSettingBean ecgSettingBean, float[] array) {
        ecgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
        ecgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
        ecgDataInfoBean.setGainArray(array);
        return ecgDataInfoBean;
    }


    // 上传心电数据：HL7 XML 文件经 base64 编码后随病例信息一起提交
    private void uploadEcgData(Context mContext, PatientCaseBean patientCase, CallBackCommon callBackCommon, String patientId) {
        // Uploads a plain case that has no server check yet. The HL7 XML carries the local result
        // when a result file exists. On success the recording is renamed after the MD5 of the
        // returned upload id, and that path and the upload state are stored in the row.
        try {

            PatientInfoBean patientInfoBean = patientCase.getArchivesBean();

            // Works on a copy of the settings so the print changes made for the export stay local
            // to this upload.
            ConfigBean configBean = (ConfigBean) SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
            EcgSettingBean ecgSettingConfig = configBean.getEcgSettingBean();
            EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(mContext, patientCase.getEcgDataPath(), false);
            // An unreadable recording ends the upload with callBackFail("") before anything is
            // exported.
            if (ecgDataInfoBean == null) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail("");
                }
                return;
            }

            // The gain comes from the settings rather than the recording, so the exported drawing
            // matches the current gain choice.
            float[] gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());

            ecgDataInfoBean.setLeadSpeedType(ecgSettingConfig.getLeadSpeedType());
            ecgDataInfoBean.setLeadGainType(ecgSettingConfig.getLeadGainType());
            ecgDataInfoBean.setGainArray(gainArray);


            //工作模式
            EcgSettingConfigEnum.LeadWorkModeType checkCaseWorkMode = patientCase.getCheckCaseWorkMode();
            //打印预设配置
            ConfigBean new_configBean = PrintPreviewManager.updateConfigBean(configBean, patientCase.getCheckCaseLeadType(),
                    checkCaseWorkMode, patientCase.getLeadShowStyle(), patientCase.getDrugTestPoints(),
                    patientCase.getLeadRhythm1(), patientCase.getLeadRhythm2(), patientCase.getLeadRhythm3(),
                    ecgSettingConfig.getLeadSpeedType(), ecgSettingConfig.getLeadGainType(), ecgDataInfoBean.getFilterEmg(),
                    ecgDataInfoBean.getFilterLowpass(), ecgDataInfoBean.getFilterAds(),
                    ecgDataInfoBean.getFilterAcOpenState(), ecgDataInfoBean.getFilterAc());

            patientCase.getCheckTime();

            MacureResultBean macureResultBean = null;
            // A stored result file is read so its measurements are passed to the export; without
            // one the export gets a null result.
            if (!TextUtils.isEmpty(patientCase.getEcgDataResultPath())) {
                //结果
                macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCase.getEcgDataResultPath(), patientCase);
            }

            File hl7File = EcgDataManager.getInstance().exportHl7xml(mContext, false, new_configBean, patientInfoBean, macureResultBean, ecgDataInfoBean, patientCase.getCheckTime(), null, false);
            // A failed export is reported with the data-error text and nothing is sent.
            if (hl7File == null) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(mContext.getString(R.string.usercenter_text_patientinfo_data_error));
                }
                return;
            }
            String content = FileUtil.read(hl7File.getPath(), "utf-8");
            String encodeStr = EncodeBase64.encode(content.getBytes());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nTestNo", patientInfoBean.getCheckNo()); //医疗号
            jsonObject.put("ecgExecuteId", "");
            jsonObject.put("patientId", patientId);
            jsonObject.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode()); //医生号
            jsonObject.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName()); //医生名称
            // Urgency is sent as 1 or 0 here.
            jsonObject.put("isUrgent", patientCase.isUrgent() ? 1 : 0);

            // 设备唯一标识
            jsonObject.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            jsonObject.put("regId", "");
            jsonObject.put("serialNo", "");
            jsonObject.put("detectPoint", "");
            jsonObject.put("detectDep", patientInfoBean.getCheckDepartment());
            jsonObject.put("isAI", 1);
            if (!TextUtils.isEmpty(patientInfoBean.getAppointmentId())) {
                jsonObject.put("appointmentId", patientInfoBean.getAppointmentId());
            }
            //工作模式
            if (patientCase.getCheckCaseWorkMode() != null
                    && !TextUtils.isEmpty(patientCase.getCheckCaseWorkMode().getCode())) {
                String checkModeCode = patientCase.getCheckCaseWorkMode().getCode();
                jsonObject.put("samplingCode", checkModeCode);
            } else {
                jsonObject.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }

            if (!TextUtils.isEmpty(patientCase.getUuid())) {
                jsonObject.put("originalUploadId", patientCase.getUuid());
            }

            //主项目
            EcgSettingConfigEnum.LeadType dataLeadType = patientCase.getCheckCaseLeadType();
            //检查项目
            JSONArray checkItemArr = new JSONArray();

            // RR mode sends the RR code. Otherwise the lead type decides. A null lead type makes
            // the switch throw, which the outer catch reports as an upload failure. A type not
            // listed adds no lead code.
            if (checkCaseWorkMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                checkItemArr.put(ServerCheckItemCode.RR.getName());
            } else {
                switch (dataLeadType) {
                    case LEAD_6:
                        checkItemArr.put(ServerCheckItemCode.LEAD_6.getName());
                        break;
                    case LEAD_9:
                        checkItemArr.put(ServerCheckItemCode.LEAD_9.getName());
                        break;
                    case LEAD_12:
                        checkItemArr.put(ServerCheckItemCode.LEAD_12.getName());
                        break;
                    case LEAD_15_CHILD:
                        checkItemArr.put(ServerCheckItemCode.LEAD_15_CHILD.getName());
                        break;
                    case LEAD_15_STANDARD_AFTER:
                        checkItemArr.put(ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
                        break;
                    case LEAD_15_STANDARD_RIGHT:
                        checkItemArr.put(ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
                        break;
                    case LEAD_18:
                        checkItemArr.put(ServerCheckItemCode.LEAD_18.getName());
                        break;
                }
            }

            // Advanced analysis projects chosen for the patient are added as extra check codes
            // after the main one.
            List<EcgSettingConfigEnum.AdvancedProject> taProjectList = patientInfoBean.getAdvancedProjectList();
            if (taProjectList != null && taProjectList.size() > 0) {
                for (EcgSettingConfigEnum.AdvancedProject project : taProjectList) {
                    checkItemArr.put(project.getCode());
                }
            }

            jsonObject.put("checkList", checkItemArr);
            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                jsonObject.put("nTestNo", patientInfoBean.getCheckNo()); //就诊号
            }
            if (!TextUtils.isEmpty(patientInfoBean.getInPatientNo())) {
                jsonObject.put("nAdNo", patientInfoBean.getInPatientNo()); //住院号
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOutPatientNo())) {
                jsonObject.put("nOutpatientNo", patientInfoBean.getOutPatientNo()); //门诊号
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                jsonObject.put("nBedNo", patientInfoBean.getBedNo()); //床号
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPhysicalNumber())) {
                jsonObject.put("nExaminationNo", patientInfoBean.getPhysicalNumber()); //体检号
            }

            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                jsonObject.put("applyUserId", LoginManager.getInstance().getLoginInfoBean().getUserID()); //申请医生id
            }

            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                jsonObject.put("applyUserName", LoginManager.getInstance().getLoginInfoBean().getUserName()); //申请医生姓名
            }

            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                jsonObject.put("patientFormCode", patientInfoBean.getPatientFrom()); //患者来源
            }

            if (!TextUtils.isEmpty(patientInfoBean.getRegisterNo())) {
                jsonObject.put("nRegistrationCardNo", patientInfoBean.getRegisterNo()); //挂号卡号
            }

            if (!TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo())) {
                jsonObject.put("nCaseNo", patientInfoBean.getMedicalRecordNo()); //病历号
            }

            if (!TextUtils.isEmpty(patientInfoBean.getDoctorAdviceNo())) {
                jsonObject.put("nDoctorAdviceNo", patientInfoBean.getDoctorAdviceNo()); //检查单号
            }

            //院内。需要配置选择的条码类型
            if (patientInfoBean.isHis()) {
                jsonObject.put("barcodeType",
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue());
                jsonObject.put("barcodeValue", SettingManager.getInstance().getPatientBarCodeValueByUniqueType(patientInfoBean,
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()));
            } else {
                jsonObject.put("barcodeType", "");
                jsonObject.put("barcodeValue", "");
            }

            if (!TextUtils.isEmpty(patientInfoBean.getApplyDepartmentId())) {
                jsonObject.put("applyOfficeId", patientInfoBean.getApplyDepartmentId());//申请科室id
            }

            // The request is logged before checkItemData is added, so the log line holds every
            // field except the XML payload.
            KLog.i("MyTag", "uploadEcgData:" + jsonObject.toString());
            jsonObject.put("checkItemData", encodeStr);

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getUploadUrl(), jsonObject.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> data) {
                    KLog.i("MyTag", "uploadDataSimple->onSuccess:" + data.getMessage());
                    boolean result = false;
                    // Success and repeated upload are both treated as accepted: a repeat deletes
                    // the local row and reports success with null.
                    if (data.isSucceed() || data.isRepetitionUpload()) {
                        if (data.isRepetitionUpload()) {
                            PatientCaseDaoLocal.deleteItem(patientCase);
                            if (callBackCommon != null) {
                                callBackCommon.callBackSuccess(null);
                            }
                            return;
                        }
                        /////////////////////////////////////////////////数据库更新文件路径信息/////////////////////////////////////////////////
                        String uploadId = data.getData();
                        // The recording moves to the MD5 of the upload id, the name
                        // downLoadEcgData and convertServerPatientCaseToLocal use for the same
                        // case. The row gets the new path only when the old file existed.
                        String md5Id = EncodeMD5.getMd5(uploadId);
                        String dataPath = SdLocal.getDataDatPath(mContext, String.format("%s", md5Id));
                        File ecgFile = new File(patientCase.getEcgDataPath());
                        if (ecgFile.exists()) {
                            ecgFile.renameTo(new File(dataPath));
                            patientCase.setEcgDataPath(dataPath);
                            ContentValues cv = new ContentValues();
                            cv.put("ecgDataPath", dataPath);
                            PatientCaseDaoLocal.updateCaseById(patientCase.getId(), cv);
                        }
                        KLog.d("chen-an uploadEcgData 上传更新数据库: ", result, dataPath, ecgFile.exists(), patientCase.getId(), uploadId, md5Id);
                        KLog.i("MyTag", "上传成功->uploadId:" + uploadId);
                        // The upload state row decides whether the caller hears success; a false
                        // result from the DAO leaves the callback uncalled.
                        result = PatientCaseDaoLocal.updateUploadState(patientCase.getId(), UploadStateEnum.UPLOAD_SUCCESS, uploadId);
                        patientCase.setUploadId(uploadId);
                        patientCase.getArchivesBean().setUploadId(uploadId);
                        patientCase.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                        if (result) {
                            if (callBackCommon != null) {
                                callBackCommon.callBackSuccess(null);
                            }
                        }
                    } else {
                        // A rejected upload marks the case failed with an empty upload id before
                        // the caller is told.
                        result = PatientCaseDaoLocal.updateUploadState(patientCase.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (callBackCommon != null) {
                            callBackCommon.callBackFail(data.getMessage());
                        }
                        return;
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    KLog.i("MyTag", "uploadEcgData->onFailure:" + errorMsg);
                    // Transport failures also mark the case failed with an empty upload id.
                    boolean result = PatientCaseDaoLocal.updateUploadState(patientCase.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    KLog.d(errorMsg);
                    if (callBackCommon != null) {
                        callBackCommon.callBackFail(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            if (callBackCommon != null && mContext != null) {
                callBackCommon.callBackFail(mContext.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    //分页加载卡特远程在线数据
    @Override
    public Map<String, Object> getPatientCaseList(int pageNumber, int pageSize, HashMap<String, String> hashMap) {

        /////////////////////结果返回//////////////////////
        final Map<String, Object> result = new HashMap<>();
        // Loads one page of server cases and returns a map with TotalCount and PatientCaselist. On
        // failure it returns the defaults of 0 and an empty list, after posting a
        // notify_load_data_fail observer message.
        result.put("TotalCount", 0);
        result.put("PatientCaselist", new ArrayList<PatientCaseBean>());

        /////////////////////数据处理//////////////////////
        final List<PatientCaseBean> PatientCaseList = new ArrayList<PatientCaseBean>();
        JSONObject jsonObject = new JSONObject();

        try {
            // pageNumber and pageSize go to the server unchanged; the server's own numbering rule
            // applies.
            jsonObject.put("pageNum", pageNumber);   //页码
            jsonObject.put("pageSize", pageSize);     //每页条数
            Log.d("CardIot下载请求页数：", pageNumber + "");
            //设备标识
            CardIotDeviceInfo deviceInfo = LoginManager.getInstance().getDeviceInfo();
            if (deviceInfo != null) {
                deviceInfo.getDeviceId();
            }

            jsonObject.put("diagnosedBy", ""); // 诊断者ID
            jsonObject.put("barCode", null);
            jsonObject.put("barTypeCode", null);
            jsonObject.put("testOfficeId", ""); // 检查科室

            // The filter map's DIAGNOSTIC_STATE holds a DiagnosticStateEnum ordinal and is turned
            // into a list of server state codes. With no filter, every listed code is requested. A
            // state with no case here sends an empty list.
            JSONArray checkStateList = new JSONArray();
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("DIAGNOSTIC_STATE"))) {
                // A non-numeric or out-of-range ordinal throws out of this method, since only
                // JSONException is caught around the building.
                DiagnosticStateEnum dse = DiagnosticStateEnum.values()[Integer.parseInt(Objects.requireNonNull(hashMap.get("DIAGNOSTIC_STATE")))];
                switch (dse) {
                    case ANALYSIS_NO:
                        checkStateList.put("10010101");
                        checkStateList.put("10010111");
                        checkStateList.put("10010201");
                        break;
                    case ANALYSIS_YES:
                        checkStateList.put("10010211");
                        checkStateList.put("10010300");
                        checkStateList.put("10010301");
                        checkStateList.put("10010311");
                        break;
                    case DIAGNOSTIC_YES:
                        checkStateList.put("10010321");
                        checkStateList.put("10010330");
                        checkStateList.put("10010331");
                        checkStateList.put("10010391");
                        break;
                    case TRANSFERRED:
                        checkStateList.put("10010311");
                        break;
                }
            } else {
                checkStateList.put("10010101");
                checkStateList.put("10010111");
                checkStateList.put("10010201");
                checkStateList.put("10010211");
                checkStateList.put("10010300");
                checkStateList.put("10010301");
                checkStateList.put("10010311");
                checkStateList.put("10010321");
                checkStateList.put("10010330");
                checkStateList.put("10010331");
                checkStateList.put("10010391");
            }

            jsonObject.put("dataStatus", checkStateList); // 查询检查状态
            // PATIENT_NO is applied second, so it replaces PATIENT_NAME when both are given; with
            // neither, an empty search text is sent.
            String searchText = (hashMap != null && !TextUtils.isEmpty(hashMap.get("PATIENT_NAME"))) ? hashMap.get("PATIENT_NAME") : "";
            searchText = (hashMap != null && !TextUtils.isEmpty(hashMap.get("PATIENT_NO"))) ? hashMap.get("PATIENT_NO") : searchText;
            jsonObject.put("searchText", searchText); // PATIENT_NAME 患者姓名 PATIENT_NO住院号
            // START_TIME and END_TIME hold epoch milliseconds as text and are sent as dates in
            // DateUtil's yyyyMMdd format.
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("START_TIME"))) {//开始时间
                jsonObject.put("startTime", DateUtil.formatDate(new Date(Long.parseLong(Objects.requireNonNull(hashMap.get("START_TIME")))), DateUtil.FormatType.yyyyMMdd));
            }
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("END_TIME"))) { //结束时间
                jsonObject.put("endTime", DateUtil.formatDate(new Date(Long.parseLong(Objects.requireNonNull(hashMap.get("END_TIME")))), DateUtil.FormatType.yyyyMMdd));
            }

            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("pid"))) {   //查询Id
                jsonObject.put("pid", hashMap.get("pid"));
            }

            // CHECK_LEAD_TYPE is an index from 0 to 6 that selects a lead check code. A
            // CHECK_WORK_MODE of 7 or 9 below overwrites the same key with the RR or drug-test
            // code.
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("CHECK_LEAD_TYPE"))) {
                switch (Integer.parseInt(hashMap.get("CHECK_LEAD_TYPE"))) {
                    case 0:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_9.getName());
                        break;
                    case 1:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_12.getName());
                        break;
                    case 2:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
                        break;
                    case 3:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
                        break;
                    case 4:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_15_CHILD.getName());
                        break;
                    case 5:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_18.getName());
                        break;
                    case 6:
                        jsonObject.put("checkItemCode", ServerCheckItemCode.LEAD_6.getName());
                        break;
                    default:
                        break;
                }
            }

            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("CHECK_WORK_MODE"))) {
                int workMode = Integer.parseInt(hashMap.get("CHECK_WORK_MODE"));
                switch (workMode) {
                    case 7://心率变异
                        jsonObject.put("checkItemCode", ServerCheckItemCode.RR.getName());
                        break;
                    case 9://药物测试
                        jsonObject.put("checkItemCode", ServerCheckItemCode.DRUG_TEST.getName());
                        break;
                }
            }

            jsonObject.put("testBy", "");
            jsonObject.put("sortFiled", "TestTime");
            // Results are sorted by test time, newest first.
            jsonObject.put("sortType", "DESC");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        KLog.i("NetTag", "getPatientCaseListRequest:" + jsonObject.toString());
        // The list is attached to result after the call returns, which relies on postJsonSync
        // finishing the handler before it returns.
        OkHttpNetUtils.get().postJsonSync(null, SettingUtil.getPatientCaseListUrl(), jsonObject.toString(), new GsonResponseHandler<ResponseCardIotDataBean<ServerCardIotPatientCaseList>>() {
            @Override
            public void onSuccess(int statusCode, ResponseCardIotDataBean<ServerCardIotPatientCaseList> data) {
                if (!data.isSucceed()) {
                    ObserverManager.getInstance().notify("notify_load_data_fail", null, data.getMessage());
                    return;
                }
                ServerCardIotPatientCaseList serverCardIotPatientCaseList = data.getData();
                for (ServerCardIotPatientCase serverCardIotPatientCase : serverCardIotPatientCaseList.getContent()) {
                    // Conversion also writes to the local database. It returns null for items with
                    // no known check code, and those items are skipped.
                    PatientCaseBean patientCaseBean = RemoteDiagnosisCardIotManager.this.convertServerPatientCaseToLocal(serverCardIotPatientCase);
                    if (patientCaseBean != null) {
                        PatientCaseList.add(patientCaseBean);
                    }
                }

                // TotalCount is the server's total over all pages, not the size of this page.
                result.put("TotalCount", serverCardIotPatientCaseList.getTotalSize()); //总条数
                Log.d("CardIot下载总数结果：", "" + serverCardIotPatientCaseList.getTotalSize());
                Log.d("CardIot下载总页数结果：", "" + serverCardIotPatientCaseList.getTotalPages());
                KLog.d("CardIot下载结果成功");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                ObserverManager.getInstance().notify("notify_load_data_fail", null, errorMsg);
                result.put("TotalCount", 0);
                KLog.d("CardIot下载结果失败：" + errorMsg);
            }
        });
        result.put("PatientCaselist", PatientCaseList);
        return result;
    }


    @Override
    public void updatePatientInfo(final CallBackCommon callBack, PatientCaseBean patientCaseBean) {
        // Sends edited patient fields for a case. The case is keyed by appointment id when it has
        // one, else by upload id. Patient fields go into a nested patient object and case numbers
        // go at top level. For an appointment case, a successful update is followed by
        // updateAppointmentInfo, whose result then reaches the callback.
        JSONObject jsonObject = new JSONObject();
        try {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            if (TextUtils.isEmpty(patientCaseBean.getArchivesBean().getAppointmentId())) {
                jsonObject.put("ecgExecuteId", patientCaseBean.getUploadId());
            } else {
                jsonObject.put("appointmentId", patientCaseBean.getArchivesBean().getAppointmentId());
            }
            JSONObject patientJson = new JSONObject();
            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                // Integer.parseInt is used here, so a non-numeric sex string throws and is
                // reported as "patientUpdate error".
                patientJson.put("gender", getNetGender(Integer.parseInt(patientInfoBean.getSex())));
            } else {
                if (!SettingManager.getInstance().isGenderConditionRequired()) {
                    patientJson.put("gender", getNetGender(2));
                }
            }
            // dob is always sent with T08:00:00.000Z appended. An empty birthdate sends only the
            // time suffix, and a null one sends the text "null" before it.
            patientJson.put("dob", patientInfoBean.getBirthdate() + "T08:00:00.000Z");
            patientJson.put("phone", "");
            patientJson.put("barcodeType", "");
            patientJson.put("barcodeValue", "");
            if (!TextUtils.isEmpty(patientInfoBean.getBloodPressure())) {
                // blood pressure is stored as "systolic/diastolic"
                String[] strBP = patientInfoBean.getBloodPressure().split("/");
                if (strBP.length > 0) {
                    patientJson.put("diastolicPressure", strBP.length == 2 ? String.valueOf(strBP[1]) : "");
                    patientJson.put("systolicPressure", strBP[0]);
                }
            }
            if (patientInfoBean.getRace() > 0) {
                patientJson.put("race", PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName());
            }
            patientJson.put("bussinessId", "");
            patientJson.put("bussinessType", "");
            patientJson.put("isPace", patientInfoBean.isPacemaker());
            patientJson.put("hisCode", "");
            if (!TextUtils.isEmpty(patientInfoBean.getPatientId())) {
                patientJson.put("patientId", patientInfoBean.getPatientId());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPatientNumber())) {
                patientJson.put("pid", patientInfoBean.getPatientNumber());
            }
            // Height and weight must be whole numbers here as well; anything else fails the update
            // in the catch.
            if (!TextUtils.isEmpty(patientInfoBean.getHeight())) {
                patientJson.put("heightDecimal", Integer.parseInt(patientInfoBean.getHeight()));
            }
            if (!TextUtils.isEmpty(patientInfoBean.getWeight())) {
                patientJson.put("weightDecimal", Integer.parseInt(patientInfoBean.getWeight()));
            }
            patientJson.put("testInstituteId", "");
            patientJson.put("testOfficeId", "");
            patientJson.put("testUserId", "");
            patientJson.put("updateSourceCode", "");
            patientJson.put("medicalHistory", patientInfoBean.getHistoryDescribed());
            patientJson.put("idCard", patientInfoBean.getIdNumber());
            patientJson.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode());
            patientJson.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName());
            // isHis is sent in this request but not in addOrUpdateReceiver's.
            patientJson.put("isHis", patientInfoBean.isHis());
            if (!TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                patientJson.put("patientName", patientInfoBean.getArchivesName());
            } else {
                patientJson.put("patientName", "");
            }
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                patientJson.put("fName", patientInfoBean.getFirstName());
                patientJson.put("lName", patientInfoBean.getLastName());
                patientJson.put("mName", patientInfoBean.getMiddleName());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getAge())) {
                patientJson.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(patientInfoBean)), patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit()));
            }
            patientJson.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            if (!TextUtils.isEmpty(patientInfoBean.getNowUseMedicine())) {
                patientJson.put("medicate", patientInfoBean.getNowUseMedicine());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                patientJson.put("patientFromCode", patientInfoBean.getPatientFrom());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOtherContent())) {
                patientJson.put("other", patientInfoBean.getOtherContent());
            }

            // Case numbers sit beside the patient object rather than inside it.
            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                jsonObject.put("nTestNo", patientInfoBean.getCheckNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getInPatientNo())) {
                jsonObject.put("nAdNo", patientInfoBean.getInPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOutPatientNo())) {
                jsonObject.put("nOutpatientNo", patientInfoBean.getOutPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                jsonObject.put("nBedNo", patientInfoBean.getBedNo());
            }
            jsonObject.put("patient", patientJson);
            Log.i("dev-a MyTag", "updatePatientInfo:" + SettingUtil.getUpdatePatientInfoUrl() + "\n" + jsonObject.toString());
            OkHttpNetUtils.get().postJson(context, SettingUtil.getUpdatePatientInfoUrl(), jsonObject.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> responseUpdatePatientInfo) {
                    if (!responseUpdatePatientInfo.isSucceed()) {
                        KLog.d("patientUpdate失败：" + responseUpdatePatientInfo.getMessage());
                        if (callBack != null) {
                            callBack.callBackFail(responseUpdatePatientInfo.getMessage());
                        }
                    } else {
                        String temp = responseUpdatePatientInfo.getData();
                        KLog.d("dev-a patientUpdate成功" + temp);
                        // appointment cases continue with the appointment update
                        if (!TextUtils.isEmpty(patientCaseBean.getArchivesBean().getAppointmentId())) {
                            updateAppointmentInfo(patientCaseBean.getArchivesBean(), callBack);
                        } else {
                            if (callBack != null) {
                                callBack.callBackSuccess(temp);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("patientUpdate失败：" + error_msg);
                    if (callBack != null) {
                        callBack.callBackFail(error_msg);
                    }
                }
            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            if (callBack != null) {
                callBack.callBackFail("patientUpdate error");
            }
        }

    }


    public PatientCaseBean convertServerPatientCaseToLocal(ServerCardIotPatientCase mCase) {
        // Turns one server case into a local PatientCaseBean and reconciles it with the database.
        // Patient fields are copied, and the test item codes decide lead type, work mode and
        // extension. Local files named after the upload id are attached, and the server status is
        // mapped to a diagnostic state. A case with no local twin is inserted, and a known one has
        // selected columns updated. Returns null when no lead type or work mode can be found, or
        // when the update step throws.
        PatientCaseBean caseItem = new PatientCaseBean();
        PatientInfoBean archives = new PatientInfoBean();
        // Age arrives as JSON text with y, m, w and d fields. setLocalAge picks the unit and sets
        // a birth date, using the patient's dob when one is present.
        if (!TextUtils.isEmpty(mCase.getAge())) {
            if (mCase.getPatient() != null && !TextUtils.isEmpty(mCase.getPatient().getDob())) {
                setLocalAge(mCase.getAge(), mCase.getPatient().getDob(), archives);
            } else {
                setLocalAge(mCase.getAge(), "", archives);
            }
        }
        archives.setPatientNumber(mCase.getPid());
        archives.setTaskId(mCase.getTaskId());
        archives.setAssignee(mCase.getAssignee());
        archives.setArchivesName(mCase.getPatientName());
        // A null gender throws from getLocalSexStr's switch, and an unknown code leaves sex null.
        archives.setSex(getLocalSexStr(mCase.getGender()));
        archives.setApplyDepartment(mCase.getApplyOfficeName());
        archives.setApplyDoctor(mCase.getApplyUserName());
        archives.setPatientFrom(getLocalPatientFromCode(mCase.getPatientFromCode()));
        archives.setPatientId(mCase.getPatientId());
        archives.setBedNo(mCase.getNbedNo());
        archives.setPhysicalNumber(mCase.getNexaminationNo());
        archives.setInPatientNo(mCase.getNadNo());
        archives.setOutPatientNo(mCase.getNoutpatientNo());
        archives.setCheckNo(mCase.getNtestNo());
        archives.setInstituteName(mCase.getInstituteName());
        archives.setRegisterNo(mCase.getNregistrationCardNo());
        archives.setMedicalRecordNo(mCase.getNcaseNo());
        // Only the configured HIS source value marks a case as HIS; every other source value,
        // including null, clears the flag.
        if (EcgSettingConfigEnum.ChecklistSource.TYPE_HIS.getValue().equals(mCase.getEcgTestFrom())) {
            archives.setHis(true);
        } else {
            archives.setHis(false);
        }

        // 病人档案信息
        if (mCase.getPatient() != null) {
            ServerCardIotPatientCase.PatientBean pt = mCase.getPatient();
            // Blood pressure is rebuilt as "systolic/diastolic", which gives "/" when both values
            // are missing.
            archives.setBloodPressure(String.format(Locale.getDefault(), "%s/%s",
                    !TextUtils.isEmpty(pt.getSystolicPressure()) ? pt.getSystolicPressure() : "",
                    !TextUtils.isEmpty(pt.getDiastolicPressure()) ? pt.getDiastolicPressure() : ""));
            String firstName = pt.getfName();
            String middleName = pt.getmName();
            String lastName = pt.getlName();
            String formatPatientName = PatientInfoManager.formatPatientName(firstName, middleName, lastName);
            // The split names are kept only when they format to exactly the case's patient name.
            // Otherwise the whole name goes into last name and the other parts stay unset.
            if (formatPatientName.equals(mCase.getPatientName())) {
                archives.setFirstName(firstName);
                archives.setMiddleName(middleName);
                archives.setLastName(lastName);
            } else {
                archives.setLastName(mCase.getPatientName());
            }

            archives.setPacemaker(pt.isPace());
            archives.setWeight(pt.getWeightDecimal() > 0 ? String.valueOf(pt.getWeightDecimal()) : "");
            archives.setHeight(pt.getHeightDecimal() > 0 ? String.valueOf(pt.getHeightDecimal()) : "");
            archives.setHistoryDescribed(pt.getMedicalHistory());
            // Sex is set again from the case's gender, the same value as above.
            archives.setSex(getLocalSexStr(mCase.getGender()));
            archives.setIdNumber(pt.getIdCard());

            PatientSettingConfigEnum.Race[] values = PatientSettingConfigEnum.Race.values();
            // Race is matched by name and stored as the enum ordinal, the inverse of the uploads,
            // which send Race.values()[ordinal].getName().
            for (PatientSettingConfigEnum.Race value : values) {
                if (!TextUtils.isEmpty(pt.getRace()) && pt.getRace().equals(value.getName())) {
                    archives.setRace(value.ordinal());
                }
            }
            archives.setNowUseMedicine(pt.getMedicate());
            if (!TextUtils.isEmpty(pt.getExtensionMemo())) {
                try {
                    // The patient memo is JSON whose other field holds free text. A memo without
                    // that field makes other null, and the exception is caught and ignored.
                    JsonObject memoJson = new Gson().fromJson(pt.getExtensionMemo(), JsonObject.class);
                    JsonElement other = memoJson.get("other");
                    archives.setOtherContent(other.getAsString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        EcgSettingConfigEnum.LeadType leadType = null;
        EcgSettingConfigEnum.LeadWorkModeType workMode = null;
        LeadExtendEnum lee = null;
        String orginUuid = "";
        List<EcgSettingConfigEnum.AdvancedProject> projects = new ArrayList<>();
        // Every test item is scanned. Each check code sets lead type, work mode and extension, or
        // adds an advanced project, and later items overwrite earlier ones. The uuid of the
        // original local upload is also taken from the items.
        if (mCase.getEcgtestItem() != null) {
            for (int index = 0; index < mCase.getEcgtestItem().size(); index++) {
                ServerCardIotPatientCase.TestItem testItem = mCase.getEcgtestItem().get(index);
                if (!TextUtils.isEmpty(testItem.getOriginalUploadId())) {
                    orginUuid = testItem.getOriginalUploadId();
                }
                if (!TextUtils.isEmpty(testItem.getCheckItemCode())) {
                    if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_6.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_6;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_9.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_9;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_12.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_12;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_15_CHILD.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_15_CHILD;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_18.getName())) {
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_18;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.RR.getName())) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.DRUG_TEST.getName())) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST;
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_12;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_18_EXTEND.getName())) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12;
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_18;
                        lee = LeadExtendEnum.LEAD_EXTEND_ENUM_18;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_15_RIGHT_ADD.getName())) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12;
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT;
                        lee = LeadExtendEnum.LEAD_EXTEND_15_RIGHT_CHEST;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_15_BACK_ADD.getName())) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12;
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER;
                        lee = LeadExtendEnum.LEAD_EXTEND_ENUM_BACK;
                    } else if (testItem.getCheckItemCode().equals(ServerCheckItemCode.LEAD_15_CHILID_ADD.getName())) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12;
                        leadType = EcgSettingConfigEnum.LeadType.LEAD_15_CHILD;
                        lee = LeadExtendEnum.LEAD_EXTEND_ENUM_CHILD;
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.EcgVector.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.EcgVector);
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.HRV.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.HRV);
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.HighFrequencyEcg.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.HighFrequencyEcg);
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.QtDispersion.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.QtDispersion);
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.EcgEvent.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.EcgEvent);
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.VentricularLatePotentials.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.VentricularLatePotentials);
                    } else if (testItem.getCheckItemCode().equals(EcgSettingConfigEnum.AdvancedProject.FrequencyEcg.getCode())) {
                        projects.add(EcgSettingConfigEnum.AdvancedProject.FrequencyEcg);
                    }
                }

                // 查找 workMode
                if (!TextUtils.isEmpty(testItem.getSamplingCode()) && workMode == null) {
                    String samplingCode = testItem.getSamplingCode();
                    if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode().equals(samplingCode)) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME;
                    } else if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_MANUAL.getCode().equals(samplingCode)) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_MANUAL;
                    } else if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_PRE.getCode().equals(samplingCode)) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_PRE;
                    } else if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC.getCode().equals(samplingCode)) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC;
                    } else if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER.getCode().equals(samplingCode)) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER;
                    } else if (EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST.getCode().equals(samplingCode)) {
                        workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST;
                    }
                }

                // 查找 新补齐圈选数据 和 注射泵数据

                String extensionMemo = testItem.getExtensionMemo();
                if (!TextUtils.isEmpty(extensionMemo)) {
                    try {
                        // The branch uses the work mode found so far, including this item's. For a
                        // drug test the memo's injectionPos is itself JSON text holding
                        // DrugTestSamplePoints and injectionPos. Other memos carry a section array
                        // that becomes report sections.
                        if (workMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                            JSONObject jsonObject = new JSONObject(extensionMemo);
                            JSONObject injectionPosObj = new JSONObject(jsonObject.getString("injectionPos"));
                            String drugTestSamplePoints = injectionPosObj.getString("DrugTestSamplePoints");
                            int injectionPos = injectionPosObj.getInt("injectionPos");
                            caseItem.setDrugTestPoints(drugTestSamplePoints);
                            caseItem.setInjectionPos(injectionPos);
                        } else {
                            JSONObject jsonObject = new JSONObject(extensionMemo);
                            JSONArray reportSectionLink = jsonObject.getJSONArray("section");
                            if (reportSectionLink != null && reportSectionLink.length() > 0) {
                                for (int i = 0; i < reportSectionLink.length(); i++) {
                                    JSONObject ts = reportSectionLink.getJSONObject(i);
                                    PatientCaseBean.ReportSection reportSection = new PatientCaseBean.ReportSection();
                                    reportSection.setPos(ts.getInt("pos"));
                                    reportSection.setLength(ts.getInt("length"));
                                    reportSection.setTime(ts.getString("time"));
                                    caseItem.addReportSection(reportSection);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        archives.setAdvancedProjectList(projects);
        caseItem.setUuid(orginUuid);
        // No usable code at all returns null, and callers drop the case.
        if (leadType == null && workMode == null) return null;
        // Defaults: LEAD_9 when only a work mode was found, and real-time sampling when only a
        // lead type was found.
        if (leadType == null) {
            leadType = EcgSettingConfigEnum.LeadType.LEAD_9;
        } else if (workMode == null) {
            workMode = EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME;
        }
        caseItem.setLeadExtendEnum(lee);

        // 选择可显示的检查节律类型
        archives.setCheckLeadType(leadType);
        caseItem.setArchivesBean(archives);
        caseItem.setCheckCaseLeadType(leadType);
        caseItem.setCheckCaseWorkMode(workMode);
        archives.setCheckWorkMode(workMode);

        // The demo mode comes from the current settings rather than from the server case.
        SystemSettingConfigEnum.DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        caseItem.setDemoMode(demoMode);
        EcgSettingConfigEnum.LeadShowStyleType leadShowStyleType;
        // The display format follows the lead type: 6-lead, 9-lead, 18-lead, all three 15-lead
        // kinds, else 12-lead. RR and drug-test modes override it below.
        switch (leadType) {
            case LEAD_6:
                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_6_1;
                break;
            case LEAD_9:
                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_3_3_1R;
                break;
            case LEAD_18:
                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_3_1R;
                break;
            case LEAD_15_STANDARD_AFTER:
            case LEAD_15_STANDARD_RIGHT:
            case LEAD_15_CHILD:
                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3_1R;
                break;
            case LEAD_12:
            default:
                leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R;
                break;
        }

        if (workMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
            leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_ONE_RR;
        }
        if (workMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST;
        }
        caseItem.setLeadShowStyle(leadShowStyleType);
        archives.setApplyDoctor(mCase.getApplyUserName());
        archives.setApplyDepartment(mCase.getApplyOfficeName());
        archives.setCheckDepartment(mCase.getTestOfficeName());
        archives.setCheckDepartmentId(mCase.getTestOfficeId());
        archives.setApplyDepartmentId(mCase.getApplyOfficeId());
        archives.setCheckTechnician(mCase.getTestedByName());

        long checkTimeMillis = 0;
        // Test time may be ISO text with a T or text in yyyyMMddHHmmss form. A missing time leaves
        // 0.
        if (!TextUtils.isEmpty(mCase.getTestTime()) && mCase.getTestTime().contains("T")) {
            checkTimeMillis = DateUtil.StrToDateHasT(mCase.getTestTime()).getTime();
        } else if (!TextUtils.isEmpty(mCase.getTestTime())) {
            checkTimeMillis = DateUtil.parseTime(mCase.getTestTime(), DateUtil.FormatType.yyyyMMddHHmmss).getTime();
        }
        caseItem.setCheckTime(checkTimeMillis);

        // 没有创建时间时沿用检查时间
        long createTimeMillis = checkTimeMillis;
        if (!TextUtils.isEmpty(mCase.getCreateTime()) && mCase.getCreateTime().contains("T")) {
            createTimeMillis = DateUtil.StrToDateHasT(mCase.getCreateTime()).getTime();
        } else if (!TextUtils.isEmpty(mCase.getCreateTime())) {
            createTimeMillis = DateUtil.parseTime(mCase.getCreateTime(), DateUtil.FormatType.yyyyMMddHHmmss).getTime();
        }

        caseItem.setCreateTime(createTimeMillis);
        caseItem.setInstituteId(mCase.getInstituteId());
        caseItem.setOfficeId(mCase.getOfficeId());
        // Setting.CARDIOT selects which server id becomes the upload id on both the case and the
        // patient.
        if (Setting.CARDIOT) {
            caseItem.setUploadId(mCase.getEcgExecuteId());
            archives.setUploadId(mCase.getEcgExecuteId());
        } else {
            caseItem.setUploadId(mCase.getEcgtestId());
            archives.setUploadId(mCase.getEcgtestId());
        }
        // The recording path saved in MMKV when this case was uploaded from this device, or "" if
        // none was saved.
        String ediEcgDataPath = MMKV.defaultMMKV().getString("UPLOADID_" + archives.getUploadId(), "");

        caseItem.setUserID(LoginManager.getInstance().getUserID());
        caseItem.setUrgent(mCase.isUrgent());

        String md5 = EncodeMD5.getMd5(caseItem.getUploadId());
        String sdDataDatPath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format("%s", md5));
        File sdDataDatFile = new File(sdDataDatPath);
        // Two candidate recordings are tried: the path kept in MMKV, then the file named by the
        // MD5 of the upload id. When both exist the MD5 file wins because it is set last. Each
        // found file is parsed to detect pacemaker marks.
        if (new File(ediEcgDataPath).exists()) {
            caseItem.setEcgDataPath(ediEcgDataPath);
            setEcgDataPaceMaker(caseItem);
        }
        if (sdDataDatFile.exists()) {
            caseItem.setEcgDataPath(sdDataDatPath);
            setEcgDataPaceMaker(caseItem);
        }
        // The result file follows the same naming as in downloadResult, so a result fetched
        // earlier is attached here.
        String sdDataDatResultPath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", md5));
        if (new File(sdDataDatResultPath).exists()) {
            caseItem.setEcgDataResultPath(sdDataDatResultPath);
        }

        // Server cases count as uploaded. Their FTP and DICOM upload states start at none.
        caseItem.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
        caseItem.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        caseItem.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_NONE);

        // 病例作诊断状态
        caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
        // Status must be numeric text, or parseInt throws out of this method. Codes 10010100,
        // 10010101/10010111/10010201, 10010311 and 10010321/10010391 have fixed local states, and
        // any other code counts as ANALYSIS_YES.
        int status = Integer.parseInt(mCase.getStatus());
        switch (status) {
            case 10010100:
                caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
                break;
            case 10010101:
            case 10010111:
            case 10010201:
                caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
                break;
            case 10010311:
                caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.TRANSFERRED);
                break;
            case 10010321:
            case 10010391:
                caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                break;
            default:
                caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
                break;
        }

        // Rhythm leads come from the current ECG settings, not from the server.
        EcgSettingBean ecgSettingBean = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();
        caseItem.setLeadRhythm1(ecgSettingBean.getRhythmLead1());
        caseItem.setLeadRhythm2(ecgSettingBean.getRhythmLead2());
        caseItem.setLeadRhythm3(ecgSettingBean.getRhythmLead3());

        //注射泵，报告完毕以后导联掉转
        if (workMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            // For drug tests in the analysed, diagnosed or transferred states, the first rhythm
            // lead is set to II.
            if (caseItem.getDiagnosticStateEnum() == DiagnosticStateEnum.ANALYSIS_YES
                    || caseItem.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES
                    || caseItem.getDiagnosticStateEnum() == DiagnosticStateEnum.TRANSFERRED) {
                caseItem.setLeadRhythm1(EcgSettingConfigEnum.LeadNameType.II);
            }
        }

        // The local twin is found by execute id, or failing that by the original upload uuid. A
        // uuid match is a locally recorded case the server now lists under a new id.
        PatientCaseBean patientCaseItem = PatientCaseDaoLocal.getItemByUploadId(mCase.getEcgExecuteId());
        // A stored signature is kept on the returned bean, since the server case does not carry
        // one.
        if (patientCaseItem != null && patientCaseItem.getUserSign() != null) {
            caseItem.setUserSign(patientCaseItem.getUserSign());
        }
        boolean uuidExit = false; // 通过uuid匹配到本地病例
        if (patientCaseItem == null && !TextUtils.isEmpty(orginUuid)) {
            patientCaseItem = PatientCaseDaoLocal.getItemByUuid(orginUuid);
            if (patientCaseItem != null) uuidExit = true;
        }
        // No local twin: the case is inserted as a net-mode case.
        if (patientCaseItem == null) {
            caseItem.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
            PatientCaseDaoLocal.insertItem(caseItem, false);
        } else {
            if (caseItem.getDiagnosticStateEnum() != null) {
                try {
                    // The row is changed only when the server state's ordinal is above 1 or the
                    // local state's ordinal is 1 or less. A local case already past the first two
                    // states therefore keeps its state against an early server state.
                    if (caseItem.getDiagnosticStateEnum().ordinal() > 1
                            || patientCaseItem.getDiagnosticStateEnum().ordinal() <= 1) {
                        caseItem.setId(patientCaseItem.getId());
                        caseItem.setDiagnosticMode(patientCaseItem.getDiagnosticMode());
                        caseItem.setEcgDataResultPath(sdDataDatResultPath);
                        caseItem.setUnReadStateReportRemote(patientCaseItem.isUnReadStateReportRemote());
                        // For a uuid match, MMKV maps the new execute id to the local recording,
                        // and the row gets the uploaded state, the new upload id and the server's
                        // diagnostic state.
                        if (uuidExit) {
                            MMKV.defaultMMKV().encode("UPLOADID_" + mCase.getEcgExecuteId(), patientCaseItem.getEcgDataPath());
                            ContentValues values = new ContentValues();
                            values.put("uploadState", UploadStateEnum.UPLOAD_SUCCESS.ordinal());
                            values.put("uploadId", mCase.getEcgExecuteId());
                            values.put("diagnosticState", caseItem.getDiagnosticStateEnum().ordinal());
                            PatientCaseDaoLocal.updateCaseById(patientCaseItem.getId(), values);
                        } else if (caseItem.getCheckTime() != patientCaseItem.getCheckTime()) {
                            ContentValues values = new ContentValues();
                            if (caseItem.getCheckTime() == 0) {
                                values.put("checkTime", String.valueOf(patientCaseItem.getCheckTime()));
                            } else {
                                values.put("checkTime", String.valueOf(caseItem.getCheckTime()));
                            }
                            values.put("diagnosticState", caseItem.getDiagnosticStateEnum().ordinal());
                            JSONArray reportSectionArray = caseItem.getReportSectionArray();
                            values.put("reportSection", reportSectionArray != null ? reportSectionArray.toString() : "");
                            PatientCaseDaoLocal.updateCaseById(patientCaseItem.getId(), values);
                        } else if (caseItem.getCheckTime() == 0 && patientCaseItem.getCheckTime() == 0) {
                            PatientCaseDaoLocal.insertItem(caseItem, true);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("diagnosticState", caseItem.getDiagnosticStateEnum().ordinal());
                            PatientCaseDaoLocal.updateCaseById(patientCaseItem.getId(), values);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // The diagnosis text is copied only when the server sent one.
        if (mCase.getDiagnoseContent() != null) {
            caseItem.setDiagnoseContent(mCase.getDiagnoseContent());
        }
        return caseItem;
    }


    private void setEcgDataPaceMaker(PatientCaseBean patientCaseBean) {
        // Parses the case's recording and flags the patient as paced when WaveEncodeUtil finds
        // pacemaker marks in the second-to-last channel. If parsing returns null, as other callers
        // allow for, this call throws.
        short[][] ecgData = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance(),
                patientCaseBean.getEcgDataPath(), false).getEcgDataArray();
        patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(ecgData[ecgData.length - 2]));
    }


    public PatientInfoBean convertServerPatientinfoToLocal(ServerHisPatientCaseInfoBean serverBean) {
        // Converts a HIS lookup record into a PatientInfoBean. The patient source is first mapped
        // by getLocalPatientFromCode and then overwritten with the raw server code. When the
        // record has no pid, the barcode value for the configured unique code type becomes the
        // patient number. A copy of the record's text is saved to a timestamped temp file.
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        // An empty age leaves age, unit and birth date unset, even when dob is present.
        if (!TextUtils.isEmpty(serverBean.getAge())) {
            if (!TextUtils.isEmpty(serverBean.getDob())) {
                setLocalAge(serverBean.getAge(), serverBean.getDob(), patientInfoBean);
            } else {
                setLocalAge(serverBean.getAge(), "", patientInfoBean);
            }
        }
        patientInfoBean.setPatientNumber(serverBean.getPid());
        patientInfoBean.setArchivesName(serverBean.getPatientName());
        patientInfoBean.setSex(getLocalSexStr(serverBean.getGender()));
        patientInfoBean.setApplyDepartment(serverBean.getApplyOfficeName());
        patientInfoBean.setApplyDoctor(serverBean.getApplyUserName());
        patientInfoBean.setPatientFrom(getLocalPatientFromCode(serverBean.getPatientFromCode()));
        patientInfoBean.setPatientId(serverBean.getPatientId());
        patientInfoBean.setBedNo(serverBean.getnBedNo());
        patientInfoBean.setPhysicalNumber(serverBean.getnExaminationNo());
        patientInfoBean.setInPatientNo(serverBean.getnAdNo());
        patientInfoBean.setOutPatientNo(serverBean.getnOutpatientNo());
        patientInfoBean.setCheckNo(serverBean.getnTestNo());
        patientInfoBean.setMedicalRecordNo(serverBean.getnCaseNo());
        patientInfoBean.setWeight(serverBean.getWeight());
        patientInfoBean.setHeight(serverBean.getHeight());
        patientInfoBean.setHistoryDescribed(serverBean.getMedicalHistory());
        patientInfoBean.setSex(getLocalSexStr(serverBean.getGender()));
        patientInfoBean.setIdNumber(serverBean.getIdCard());
        patientInfoBean.setApplyDoctor(serverBean.getApplyUserName());
        patientInfoBean.setApplyDepartment(serverBean.getApplyOfficeName());
        patientInfoBean.setPatientFrom(serverBean.getPatientFromCode());
        patientInfoBean.setDoctorAdviceNo(serverBean.getnDoctorAdviceNo());
        patientInfoBean.setRegisterNo(serverBean.getnRegistrationCardNo());
        patientInfoBean.setApplyDepartmentId(serverBean.getApplyOfficeId());
        // The apply time is parsed as ISO text with a T and written back as yyyy-MM-dd'T'HH:mm:ss.
        // A time that does not parse leaves the field unset.
        Date applyDate = DateUtil.StrToDateHasT(serverBean.getApplyTime());
        if (applyDate != null) {
            patientInfoBean.setApplyTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(applyDate));
        }
        // The unique code type comes from MainEcgManager's config. SettingManager reads the
        // matching patient field for it, which gives the barcode value.
        PatientSettingConfigEnum.UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp()
                .getPatientInfoSettingBean().getUniqueCodeType();
        String barCodeValue = SettingManager.getInstance()
                .getPatientBarCodeValueByUniqueType(patientInfoBean, uniqueCodeType);
        if (TextUtils.isEmpty(patientInfoBean.getPatientNumber())) {
            patientInfoBean.setPatientNumber(barCodeValue);
        }
        // keep a copy of the received HIS record in the temp folder
        String timeStamp = DateUtil.stringFromDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");
        FileUtil.saveFile(SdLocal.getTempDatPath(BaseApplication.getInstance(), String.format("CheckNo_HIS%s", timeStamp)),
                serverBean.toString().getBytes(), false);
        return patientInfoBean;
    }


    public AppointmentBean convertServerAppointmentToLocal(ServerCardiotAppointmentBean.Appointment appointment) {
        // Builds an AppointmentBean from a server appointment: the patient fields, a lead type
        // taken from the sub-item codes, and real-time sampling as the work mode.
        AppointmentBean appointmentBean = new AppointmentBean();
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        if (!TextUtils.isEmpty(appointment.getAge())) {
            if (!TextUtils.isEmpty(appointment.getDob())) {
                setLocalAge(appointment.getAge(), appointment.getDob(), patientInfoBean);
            } else {
                setLocalAge(appointment.getAge(), "", patientInfoBean);
            }
        }
        patientInfoBean.setFirstName(appointment.getfName());
        patientInfoBean.setLastName(appointment.getlName());
        if (!TextUtils.isEmpty(appointment.getPid())) {
            // the patient number is the pid without its first 5 characters
            patientInfoBean.setPatientNumber(appointment.getPid().substring(5));
        }
        patientInfoBean.setArchivesName(appointment.getPatientName());
        patientInfoBean.setSex(getLocalSexStr(appointment.getGender()));
        patientInfoBean.setApplyDepartment(appointment.getApplyOfficeName());
        patientInfoBean.setPatientFrom(getLocalPatientFromCode(appointment.getPatientFromCode()));
        patientInfoBean.setAppointmentId(appointment.getAppointmentId());
        patientInfoBean.setHeight(appointment.getHeight() != null ? appointment.getHeight() : "");
        patientInfoBean.setWeight(appointment.getWeight() != null ? appointment.getWeight() : "");
        patientInfoBean.setPatientId(appointment.getPatientId());
        patientInfoBean.setHistoryDescribed(appointment.getMedicalHistory());
        patientInfoBean.setBedNo(appointment.getnBedNo());
        patientInfoBean.setOutPatientNo("");
        patientInfoBean.setInPatientNo("");
        patientInfoBean.setPhysicalNumber("");
        patientInfoBean.setPacemaker(appointment.isPace());
        patientInfoBean.setNowUseMedicine(appointment.getMedication());
        patientInfoBean.setCheckNo(appointment.getnTestNo());
        patientInfoBean.setIdNumber(appointment.getIdCard());
        // Blood pressure becomes "bpMax/bpMin", which gives "/" when both are empty.
        String bpMax = !TextUtils.isEmpty(appointment.getBpMax()) ? appointment.getBpMax() : "";
        String bpMin = !TextUtils.isEmpty(appointment.getBpMin()) ? appointment.getBpMin() : "";
        patientInfoBean.setBloodPressure(String.format(Locale.getDefault(), "%s/%s", bpMax, bpMin));
        patientInfoBean.setApplyDoctor(appointment.getApplyDoctorName());
        patientInfoBean.setCheckTechnician(appointment.getTestDoctorName());
        patientInfoBean.setCheckDepartment(appointment.getTestOfficeName());
        patientInfoBean.setCheckDepartmentId(appointment.getTestOfficeId());
        if (!TextUtils.isEmpty(appointment.getRace())) {
            for (PatientSettingConfigEnum.Race race : PatientSettingConfigEnum.Race.values()) {
                if (race.getName().equals(appointment.getRace())) {
                    patientInfoBean.setRace(race.ordinal());
                }
            }
        }
        appointmentBean.setArchivesBean(patientInfoBean);

        EcgSettingConfigEnum.LeadType leadType = EcgSettingConfigEnum.LeadType.LEAD_12;
        // Sub-item codes are joined with commas and searched as text in this order: 6, 9, 12, 15
        // right, 15 back, 18. The first match wins, and LEAD_12 is the default.
        if (appointment.getSubItemTypeList() != null && appointment.getSubItemTypeList().size() > 0) {
            StringBuilder subItems = new StringBuilder();
            for (String subItem : appointment.getSubItemTypeList()) {
                subItems.append(subItem);
                subItems.append(",");
            }
            if (subItems.toString().contains(ServerCheckItemCode.LEAD_6.getName())) {
                leadType = EcgSettingConfigEnum.LeadType.LEAD_6;
            } else if (subItems.toString().contains(ServerCheckItemCode.LEAD_9.getName())) {
                leadType = EcgSettingConfigEnum.LeadType.LEAD_9;
            } else if (subItems.toString().contains(ServerCheckItemCode.LEAD_12.getName())) {
                leadType = EcgSettingConfigEnum.LeadType.LEAD_12;
            } else if (subItems.toString().contains(ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName())) {
                leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT;
            } else if (subItems.toString().contains(ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName())) {
                leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER;
            } else if (subItems.toString().contains(ServerCheckItemCode.LEAD_18.getName())) {
                leadType = EcgSettingConfigEnum.LeadType.LEAD_18;
            }
        }
        appointmentBean.setCheckCaseLeadType(leadType);
        appointmentBean.setCheckCaseWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);

        // The begin time becomes the check time, read as ISO text with a T or as yyyyMMddHHmmss; a
        // missing time leaves 0.
        long checkTime = 0L;
        if (!TextUtils.isEmpty(appointment.getBeginTime()) && appointment.getBeginTime().contains("T")) {
            checkTime = DateUtil.StrToDateHasT(appointment.getBeginTime()).getTime();
        } else if (!TextUtils.isEmpty(appointment.getBeginTime())) {
            checkTime = DateUtil.parseTime(appointment.getBeginTime(), DateUtil.FormatType.yyyyMMddHHmmss).getTime();
        }
        appointmentBean.setCheckTime(checkTime);
        appointmentBean.setUrgent(appointment.isUrgent());
        appointmentBean.setPatientId(appointment.getPatientId());
        return appointmentBean;
    }


    @Override
    public void checkDevice(final CallBackCommon callBack, LoginInfoBean loginInfoBean) {
        // Registers this device for the given user and stores the returned device info in
        // LoginManager. An empty device id counts as success with "" and no request is sent.
        final String uniqueId = AppManager.getDeviceUniqueId(BaseApplication.getInstance());
        if (TextUtils.isEmpty(uniqueId)) {
            callBack.callBackSuccess("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            AppManager.getDeviceUniqueId(BaseApplication.getInstance());
            String deviceNo = uniqueId;
            // Line breaks are stripped from the device id before it is sent.
            if (deviceNo.contains("\n")) {
                deviceNo = deviceNo.replace("\n", "");
            }
            jsonObject.put("deviceNo", deviceNo);
            jsonObject.put("userCode", loginInfoBean.getUserCode());

            KLog.i("NetTag", "checkDevice:" + jsonObject.toString());

            OkHttpNetUtils.get()
                    .postJson(context, SettingUtil.getCheckDeviceUrl(), jsonObject.toString(),
                            new GsonResponseHandler<ResponseCardIotDataBean<CardIotDeviceInfo>>() {
                                @Override
                                public void onSuccess(int statusCode, ResponseCardIotDataBean<CardIotDeviceInfo> response) {
                                    // A rejected reply reaches callBackFail without a null check,
                                    // so this path needs a non-null callback.
                                    if (!response.isSucceed()) {
                                        callBack.callBackFail(response.getMessage());
                                        return;
                                    }
                                    CardIotDeviceInfo deviceInfo = response.getData();
                                    LoginManager.getInstance().setDeviceInfo(deviceInfo);
                                    KLog.d("checkDevice成功");
                                    if (callBack != null)
                                        callBack.callBackSuccess(null);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    KLog.d("checkDevice失败：" + msg);
                                    if (callBack != null)
                                        callBack.callBackFail(msg);
                                }
                            });

        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            KLog.e("CardIotReceiverAdd失败", e);
            callBack.callBackFail("checkDevice error");
        }


    }


    @Override
    public void downLoadEcgData(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBack) {
        // Downloads the recording of a case synchronously: base64 HL7 XML that is parsed, saved as
        // the data file named by the MD5 of the upload id, checked for pacemaker marks, written to
        // the database, and returned as the updated bean.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("ecgExecuteId", patientCaseBean.getUploadId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpNetUtils.get()
                .postJsonSync(null, SettingUtil.getDownloadEcgDataUrl(), jsonObject.toString(),
                        new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                            @Override
                            public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                                if (!response.isSucceed()) {
                                    KLog.d("下载心电数据失败：" + response.getMessage());
                                    callBack.callBackFail(response.getMessage());
                                    return;
                                }

                                String base64 = response.getData();
                                // The XML is decoded from base64 and parsed by XmlUtil, which
                                // turns it into the data bean that is saved.
                                EcgDataInfoBean ecgDataInfoBean = XmlUtil.getEcgDataInfoFromXml(new String(EncodeBase64.decode(base64)), false);

                                String ecgDataPath = SdLocal.getDataDatPath(context, String.format("%s", EncodeMD5.getMd5(patientCaseBean.getUploadId())));

                                // 保存心电数据文件
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), ecgDataPath, ecgDataInfoBean, patientCaseBean.getArchivesBean());
                                patientCaseBean.setEcgDataPath(ecgDataPath);

                                short[][] ecgData = ecgDataInfoBean.getEcgDataArray();
                                // The second-to-last channel carries the pacemaker marks, the same
                                // channel setEcgDataPaceMaker reads.
                                short[] pacemakerData = ecgData[ecgData.length - 2];
                                patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(pacemakerData));

                                PatientCaseDaoLocal.insertItem(patientCaseBean, true);
                                callBack.callBackSuccess(patientCaseBean);
                                KLog.d("下载心电数据成功");

                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                KLog.d("下载心电数据失败：" + msg);
                                callBack.callBackFail(msg);
                            }
                        });
    }


    @Override
    public void createOrder(PatientInfoBean patientInfoBean, boolean isUrgent, CallBackCommon callback) {
        // Creates a check with no recording. It first gets a patient id with patientCaseId -1, so
        // no case row is touched, then calls addCheck, whose callback receives the new upload id.
        KLog.e("xu-ye createOrder");

        addOrUpdateReceiver(-1, patientInfoBean, context, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object result) {
                addCheck(null, patientInfoBean, result.toString(), isUrgent, callback);
            }

            @Override
            public void callBackFail(Object result) {
                callback.callBackFail(result.toString());
            }
        });

    }


    @Override
    public BookEntity getAppointmentList(int start, int limit, HashMap<String, String> condition) {
        // Fetches all appointments synchronously with an empty body; start and limit are only
        // copied into the result. The appointment cache is cleared and each server item is
        // converted. AllCaseList gets every converted case. Beans2 gets the same list minus items
        // whose upload id matches a current local case that has recording data. Both lists are
        // empty rather than null after a failure.
        BookEntity bookEntity = new BookEntity();

        bookEntity.setCurrentPage(start);
        bookEntity.setPageSize(limit);

        OkHttpNetUtils.get()
                .postJsonSync(context, SettingUtil.getOrderListUrl(), "{}",
                        new GsonResponseHandler<ResponseCardIotDataBean<List<ServerCardIotPatientCase>>>() {
                            @Override
                            public void onSuccess(int statusCode, ResponseCardIotDataBean<List<ServerCardIotPatientCase>> response) {
                                Log.i("MyTag", "下载预约成功：" + statusCode);
                                if (!response.isSucceed()) {
                                    return;
                                }

                                final List<PatientCaseBean> beans = new ArrayList<>();
                                final List<PatientCaseBean> beansAllCase = new ArrayList<>();

                                // Runs before the loop, which writes each case through
                                // convertServerPatientCaseToLocal.
                                PatientCaseDaoLocal.deleteCacheOrder(); // 删除所有预约缓存数据

                                for (ServerCardIotPatientCase serverCardiotAppointmentBean : response.getData()) {
                                    PatientCaseBean patientCaseBean = convertServerPatientCaseToLocal(serverCardiotAppointmentBean);
                                    if (patientCaseBean == null) {
                                        continue;
                                    }

                                    beansAllCase.add(patientCaseBean);
                                    beans.add(patientCaseBean);
                                }

                                // drop appointments whose case already has local ECG data
                                final List<PatientCaseBean> currentBeans = PatientCaseDaoLocal.getCurrentPatientCaseBeanList();
                                // A converted case is removed from Beans2 when a current local
                                // case has the same upload id and a non-empty data path.
                                if (currentBeans != null && currentBeans.size() > 0) {
                                    for (PatientCaseBean currentBean : currentBeans) {
                                        for (Iterator<PatientCaseBean> ite = beans.iterator(); ite.hasNext(); ) {
                                            PatientCaseBean caseBean = ite.next();
                                            if (currentBean.getArchivesBean().getUploadId().equals(caseBean.getArchivesBean().getUploadId()) && !TextUtils.isEmpty(currentBean.getEcgDataPath())) {
                                                ite.remove();
                                            }
                                        }
                                    }
                                }


                                bookEntity.setAllCaseList(beansAllCase);
                                bookEntity.setBeans2(beans);

                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                Log.i("MyTag", "下载预约失败：" + msg);

                            }
                        });

        // Either list stays null when the request fails or is rejected, so both are replaced by
        // empty lists here.
        if (bookEntity.getBeans2() == null) {
            bookEntity.setBeans2(new ArrayList<>());
        }

        if (bookEntity.getAllCaseList() == null) {
            bookEntity.setAllCaseList(new ArrayList<>());
        }

        return bookEntity;
    }


    private void updateAppointmentInfo(final PatientInfoBean patientInfoBean, final CallBackCommon callback) {
        try {
            // Updates an appointment's other details after a patient update. It always sends one
            // 12-lead item, a fixed barcode type with the patient number, and a window from today
            // to now plus 86,400,000 ms, one day later. Urgency is always false. The reply's data
            // string reaches callBackSuccess; the callback must be non-null.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(ServerCheckItemCode.LEAD_12.getName());
            jsonObject.put("advancedPro", jsonArray);
            jsonObject.put("applyOfficeId", patientInfoBean.getApplyDepartmentId());
            jsonObject.put("applyUserId", LoginManager.getInstance().getLoginInfoBean().getUserID());
            jsonObject.put("applyUserName", LoginManager.getInstance().getLoginInfoBean().getUserName());
            jsonObject.put("appointmentId", patientInfoBean.getAppointmentId());
            jsonObject.put("barcodeType", "00210009");
            jsonObject.put("barcodeValue", patientInfoBean.getPatientNumber());
            jsonObject.put("beginTime", DateUtil.stringFromDate(new Date(), "yyyy-MM-dd"));
            jsonObject.put("endTime", DateUtil.stringFromDate(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd"));
            jsonObject.put("checkTypeCode", "00020003");
            jsonObject.put("isUrgent", false);
            jsonObject.put("nAdNo", patientInfoBean.getInPatientNo());
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                jsonObject.put("nBedNo", patientInfoBean.getBedNo());
            }
            jsonObject.put("nOutpatientNo", patientInfoBean.getOutPatientNo());
            jsonObject.put("nExaminationNo", patientInfoBean.getPhysicalNumber());
            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                jsonObject.put("nTestNo", patientInfoBean.getCheckNo());
            }
            jsonObject.put("patientFromCode", patientInfoBean.getPatientFrom());
            jsonObject.put("applyOfficeName", patientInfoBean.getApplyDepartment());
            jsonObject.put("testOfficeId", "");
            jsonObject.put("testOfficeName", patientInfoBean.getCheckDepartment());
            jsonObject.put("applyDoctorId", "");
            jsonObject.put("applyDoctorName", patientInfoBean.getApplyDoctor());
            jsonObject.put("testDoctorId", "");
            jsonObject.put("testDoctorName", patientInfoBean.getCheckTechnician());

            OkHttpNetUtils.get()
                    .postJson(context, SettingUtil.getUpdateAppointmentOtherInfoUrl(), jsonObject.toString(),
                            new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                                @Override
                                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                                    if (!response.isSucceed()) {
                                        callback.callBackFail(response.getMessage());
                                        return;
                                    }
                                    String checkId = response.getData();
                                    callback.callBackSuccess(checkId);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    callback.callBackFail(msg);
                                }
                            });

        } catch (Exception e) {
            callback.callBackFail(e.getMessage());
            KLog.e(Log.getStackTraceString(e));
        }

    }

  // 用户选择了"取消"

    /**
     * 下载延长导联的心电档案
     */
    @Override
    public void downLoadLeadExtendEcgData(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBack) {
        // Downloads an extended-lead case synchronously. The reply data maps check codes to base64
        // XML. The 12-lead entry is saved as both the main data file and the origin file, and
        // every other entry as the modify file. Each path comes from the MD5 of the upload id. The
        // outcome depends on whether a data path was set.
        final String archiveId = patientCaseBean.getUploadId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ecgExecuteId", archiveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpNetUtils.get().postJsonSync(null, SettingUtil.getDownloadLeadExtendEcgDataUrl(), jsonObject.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // This handler reads the raw JSON, where code 1 means success; any other code
                    // returns the server message.
                    if (response.getInt("code") == 1) {
                        String data = response.getJSONObject("data").toString();
                        Gson gson = new Gson();
                        Map<String, String> dataMap = gson.fromJson(data, new TypeToken<Map<String, String>>() {
                        }.getType());
                        Set<String> set = dataMap.keySet();
                        String ecgId = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                        for (String key : set) {
                            String xmlBase64 = dataMap.get(key).toString();
                            // Both branches set the case's data path to the main path, and the
                            // pacemaker flag follows the last entry processed.
                            if (key.equals(ServerCheckItemCode.LEAD_12.getName())) {
                                EcgDataInfoBean ecgInfoBean = XmlUtil.getEcgDataInfoFromXml(new String(EncodeBase64.decode(xmlBase64)), false);
                                String path = SdLocal.getDataDatPath(context, String.format("%s", ecgId));
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), path, ecgInfoBean, patientCaseBean.getArchivesBean());
                                String originsPath = Lead12ExtendUtils.convertPath2Origins(path);
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), originsPath, ecgInfoBean, patientCaseBean.getArchivesBean());
                                patientCaseBean.setEcgDataPath(path);
                                short[][] dataArray = ecgInfoBean.getEcgDataArray();
                                // 判断是否有起搏波
                                patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(dataArray[dataArray.length - 2]));
                                KLog.d("下载心电数据成功");
                            } else {
                                EcgDataInfoBean ecgInfoBean = XmlUtil.getEcgDataInfoFromXml(new String(EncodeBase64.decode(xmlBase64)), false);
                                String path = SdLocal.getDataDatPath(context, String.format("%s", ecgId));
                                String modifyPath = Lead12ExtendUtils.convertPath2Modify(path);
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), modifyPath, ecgInfoBean, patientCaseBean.getArchivesBean());
                                patientCaseBean.setEcgDataPath(path);
                                short[][] dataArray = ecgInfoBean.getEcgDataArray();
                                // 判断是否有起搏波
                                patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(dataArray[dataArray.length - 2]));
                                KLog.d("下载心电数据成功");
                            }

                        }

                        // An empty data map sets no path, so the caller gets
                        // callBackFail("error").
                        if (!TextUtils.isEmpty(patientCaseBean.getEcgDataPath())) {
                            callBack.callBackSuccess(patientCaseBean);
                            KLog.d("下载心电数据成功");
                        } else {
                            callBack.callBackFail("error");
                        }
                    } else {
                        callBack.callBackFail(response.getString("message"));
                    }
                } catch (Exception e) {
                    callBack.callBackFail(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, final String errorMsg) {
                KLog.d("下载心电数据失败：" + errorMsg);
                callBack.callBackFail(errorMsg);
            }

        });
    }


    private void showProgressUpload() {
        // Builds the upload dialog on the current activity, showing progress 0 and the uploading
        // text. Cancel detaches the view, sets cancelOpe and cancels requests tagged with the
        // inherited context. OK detaches the view. Only the cancel button shows while uploading.
        // This touches views, so it runs on the main thread, which uploadDataSimple arranges by
        // posting it.
        Activity activity = ActivityManager.getInstance().currentActivity();
        if (progressView == null) {
            // The view is reused across dialogs until a button press sets the field to null.
            progressView = LayoutInflater.from(activity).inflate(R.layout.app_progress_bar, null);
        }
        updateProgress(0);
        updateProgressMessage(activity.getString(R.string.storage_tip_upload_ing));
        // 显示对话框
        RemoteDiagnosisCardIotManager manager = RemoteDiagnosisCardIotManager.this;
        alertDialog = DialogSystemUtil.alertCustomView(activity, "", 0, progressView, R.string.usercenter_text_patientinfo_cancel, v -> {
            manager.removeProgressView();
            manager.progressView = null;
            manager.cancelOpe = true;
            // Requests started with the same context object are cancelled, which can include
            // requests that belong to other uploads.
            OkHttpNetUtils.get().cancel(manager.context);
        }, R.string.app_ok, v -> {
            manager.removeProgressView();
            manager.progressView = null;
            manager.cancelOpe = false;
        });

        // 获取按钮对象
        dialogCancelButton = alertDialog.getWindow().getDecorView().findViewById(R.id.cancelButton);
        dialogOkButton = alertDialog.getWindow().getDecorView().findViewById(R.id.okButton);
        // Only cancel is visible while the upload runs; uploadFail shows OK again as the re-upload
        // button.
        dialogOkButton.setVisibility(View.GONE);
    }


    @Override
    public void closeDialog() {
        // Dismisses the latest dialog only; earlier dialogs replaced in alertDialog are not
        // reached.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }


    /**
     * 设置对话框提示文本
     */
    final void updateProgressMessage(String message) {
        // A null view means no dialog is showing. An empty message hides the text line instead of
        // showing a blank one.
        if (progressView == null) {
            return;
        }
        TextView tipTextView = progressView.findViewById(R.id.tipTextView);
        if (!TextUtils.isEmpty(message)) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(message);
        } else {
            tipTextView.setVisibility(View.GONE);
        }
    }


    /**
     * 更新进度条
     */
    private void updateProgress(int percent) {
        // The percent goes to the bar and to the text; 100 becomes "100 %".
        if (progressView == null) {
            return;
        }
        ProgressBar progressBar = progressView.findViewById(R.id.progressBar);
        TextView progressTextView = progressView.findViewById(R.id.progressTextView);
        progressBar.setProgress(percent);
        progressTextView.setText(String.format("%d %%", percent));
    }


    /**
     * 上传成功
     */
    private void uploadSuccess() {
        // Does nothing once the dialog view is gone. Otherwise it posts to the main thread to fill
        // the bar, show the success text and relabel cancel as OK.
        if (progressView == null) {
            return;
        }
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(100);
                updateProgressMessage(context.getString(R.string.storage_tip_upload_success_message));
                dialogCancelButton.setText(R.string.app_ok);
                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.GONE);

            }
        });

    }


    /**
     * 上传失败
     */
    private void uploadFail(Object recData, Context context, PatientCaseBean patientCaseBean, boolean hasChanged) {
        // Once the user has closed the dialog, progressView is null and the failure is not shown.
        if (progressView == null) {
            // Once the user has closed the dialog, the failure is neither shown nor retried here.
            return;
        }
        // Turns the upload dialog into a failure state with a re-upload option; it touches
        // dialog views, so it is posted to commonHandler.
        BaseApplication.commonHandler.post(new Runnable() {
            @Override
            public void run() {
                // The tab separates the localized failure text from recData, which may be any
                // object and is formatted through its toString.
                String message = String.format("%s \t %s", context.getString(R.string.storage_tip_upload_fail_message), recData);
                updateProgressMessage(message);
                dialogCancelButton.setVisibility(View.VISIBLE);
                dialogOkButton.setVisibility(View.VISIBLE);
                dialogOkButton.setText(R.string.storage_re_upload);
                // Re-upload closes this dialog and tries again with no dialog and no callback.
                // Cases without a result file, cases on an analysis gateway and RR cases use
                // uploadDataSimple; the rest use uploadCaseWithDiagnose.
                dialogOkButton.setOnClickListener(view -> {
                    removeProgressView();
                    closeDialog();
                    if (TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())) {
                        uploadDataSimple(context, patientCaseBean, false, null);
                        return;
                    }
                    if (GatewayManager.isAnalysisGateway())
                        uploadDataSimple(context, patientCaseBean, false, null);
                    else if (patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR)
                        uploadDataSimple(context, patientCaseBean, false, null);
                    else
                        uploadCaseWithDiagnose(context, patientCaseBean, null);
                });
            }
        });

    }

    /**
     * Detaches the progress layout by clearing all children of its parent, so the same view can be
     * added to a new dialog. Android does not allow a view that still has a parent to be added
     * again.
     */
    final void removeProgressView() {
        if (progressView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) progressView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }


    /**
     * 将本地性别转换为远程诊断平台的性别编码
     */
    public static String getCardlotSex(String gender) {
        // Maps the local sex string to the server code: "0" and "1" get their codes, and null,
        // empty or any other value gets 00160003. getNetGender does the same for an int.
        if (TextUtils.isEmpty(gender)) {
            return "00160003";
        } else if (gender.equals("0")) {
            return "00160001";
        } else if (gender.equals("1")) {
            return "00160002";
        } else {
            return "00160003";
        }
    }


    /**
     * Integer variant of getLocalSexStr: 00160001 gives 0, 00160002 gives 1, 00160003 gives 2 and
     * anything else gives 3. A null code throws.
     */
    public static int getLocalGender(String gender) {
        return gender.equals("00160001") ? 0 :
                gender.equals("00160002") ? 1 :
                        gender.equals("00160003") ? 2 : 3;
    }


    public static String getLocalPatientFromCode(String patientFrom) {
        // Maps server patient source codes to local PatientSource values. Unknown, empty or null
        // codes default to outpatient, the same value as 00010001.
        String patientFromStr = PatientSettingConfigEnum.PatientSource.OUTPATIENT.getValue();
        if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010003")) {
            // 住院
            patientFromStr = PatientSettingConfigEnum.PatientSource.INPATIENT.getValue();
        } else if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010001")) {
            // 门诊
            patientFromStr = PatientSettingConfigEnum.PatientSource.OUTPATIENT.getValue();
        } else if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010004")) {
            // 体检
            patientFromStr = PatientSettingConfigEnum.PatientSource.TEST.getValue();
        } else if (!TextUtils.isEmpty(patientFrom) && patientFrom.equals("00010002")) {
            // 急救
            patientFromStr = PatientSettingConfigEnum.PatientSource.EMERGENCYCALL.getValue();
        }
        return patientFromStr;
    }


    public static String getNetAge(int age, String birthdate, PatientSettingConfigEnum.AgeUnit ageUnit) {
        // Builds the server age JSON with y, m, d and w. A positive age fills only the field of
        // its unit, and w always stays 0. An age of 0 or less is derived from birthdate and today,
        // and with no birthdate all four fields are 0.
        JSONObject ageObj = new JSONObject();
        int y = 0;
        int m = 0;
        int w = 0;
        int d = 0;
        if (age > 0) {
            // A unit other than YEAR, MONTH or DAY leaves every field 0, and a null unit throws
            // from the switch.
            switch (ageUnit) {
                case YEAR:
                    y = age;
                    break;
                case MONTH:
                    m = age;
                    break;
                case DAY:
                    d = age;
                    break;
            }
        } else if (!TextUtils.isEmpty(birthdate)) {
            Date dateOfBirth = DateUtil.dateFromString(birthdate, "yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            //使用给定的 Date 设置此 Calendar 的时间
            c.setTimeInMillis(dateOfBirth.getTime());
            Calendar calendar = Calendar.getInstance();// 获取当前系统时间
            int yearMinus = calendar.get(Calendar.YEAR) - c.get(Calendar.YEAR);
            int monthMinus = calendar.get(Calendar.MONTH) - c.get(Calendar.MONTH);
            int dayMinus = calendar.get(Calendar.DATE) - c.get(Calendar.DATE);
            // Worked example: today is day 10 of month 3 and birth is day 20 of month 5, four
            // years earlier. Years 4, months -2 and days -10. Days borrow the previous month's
            // length, say 28, giving 18 and months -3. Months become 9 and years 3, so y 3, m 9, d
            // 18.
            if (dayMinus < 0) {
                // 向上月借位
                calendar.add(Calendar.MONTH, -1);
                dayMinus = dayMinus + calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                monthMinus--;
            }
            // The months fix is needed only once, since monthMinus stays within -12 to 11 at this
            // point.
            if (monthMinus < 0) {
                monthMinus = (monthMinus + 12) % 12;
                yearMinus--;
            }
            y = yearMinus;
            m = monthMinus;
            d = dayMinus;
        }

        try {
            ageObj.put("y", y);
            ageObj.put("m", m);
            ageObj.put("d", d);
            ageObj.put("w", w);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ageObj.toString();
    }


    private void setLocalAge(String ageStr, String birthdate, PatientInfoBean patientInfoBean) {
        // Reads the server age JSON and sets unit, age and a birth date. The first non-zero field
        // wins: y in years, else m in months, else w times 7 in days, else d in days. All zeros
        // give age 0 in years. A given birthdate is kept up to its T. Text that is not this JSON
        // becomes the raw age, and birthdate is stored as given.
        StringBuilder ageStrBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(ageStr)) {
            try {
                JSONObject ageObj = new JSONObject(ageStr);
                int y = ageObj.getInt("y");
                int m = ageObj.getInt("m");
                int w = ageObj.getInt("w");
                int d = ageObj.getInt("d");
                Calendar calendar = Calendar.getInstance();
                if (y > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                    patientInfoBean.setAge(String.valueOf(y));
                    // This back-dates today by the chosen age. The result becomes the birth date
                    // only when birthdate is empty.
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - y);
                } else if (m > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.MONTH);
                    patientInfoBean.setAge(String.valueOf(m));
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - m);
                } else if (w > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
                    // Weeks are stored as days: w 3 gives age 21 in days.
                    patientInfoBean.setAge(String.valueOf(w * 7));
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - w * 7);
                } else if (d > 0) {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.DAY);
                    patientInfoBean.setAge(String.valueOf(d));
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - d);
                } else {
                    patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
                    patientInfoBean.setAge("0");
                }
                if (!TextUtils.isEmpty(birthdate)) {
                    // ISO text keeps only the part before T, dropping the time of day.
                    patientInfoBean.setBirthdate(birthdate.split("T")[0]);
                } else {
                    // With no birthdate, the calendar becomes the birth date after being moved
                    // back by the age; with all fields zero it stays today.
                    patientInfoBean.setBirthdate(DateUtil.formatDate(calendar.getTime(), DateUtil.FormatType.yyyyMMdd));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    if (!TextUtils.isEmpty(ageStr)) {
                        patientInfoBean.setAge(ageStr);
                    }
                    patientInfoBean.setBirthdate(birthdate);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }


    private void addCheck(PatientCaseBean patientCaseBean, PatientInfoBean patientInfoBean, String patientId, boolean isUrgency, CallBackCommon callBackCommon) {
        // Creates a check on the server for a patient id and passes the new upload id on. A given
        // case bean's patient info replaces the patientInfoBean argument. For a drug-test case the
        // id is saved on the bean and row, and drugTestDetailAll starts the chunked upload.
        // Otherwise callBackSuccess gets the id. The callback is used without null checks, so it
        // must be non-null.
        JSONObject params = new JSONObject();
        try {
            if (patientCaseBean != null) {
                patientInfoBean = patientCaseBean.getArchivesBean();
            }
            params.put("nTestNo", patientInfoBean.getCheckNo());
            params.put("patientId", patientId);
            params.put("pid", patientInfoBean.getPatientNumber());
            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                // The sex string goes through getCardlotSex here. When sex is empty and optional,
                // getNetGender(2) sends 00160003.
                params.put("gender", getCardlotSex(patientInfoBean.getSex()));
            } else if (!SettingManager.getInstance().isGenderConditionRequired()) {//性别不是必填项时，默认传2
                params.put("gender", getNetGender(2));
            }
            // dob is sent as stored, without the time suffix addOrUpdateReceiver adds.
            params.put("dob", patientInfoBean.getBirthdate());
            if (!TextUtils.isEmpty(patientInfoBean.getAge())) {
                params.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(patientInfoBean)), patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit()));
            }
            if (!TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                params.put("patientName", patientInfoBean.getArchivesName());
            } else {
                //没有的话传空
                params.put("patientName", "");
            }
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                params.put("fName", patientInfoBean.getFirstName());
                params.put("lName", patientInfoBean.getLastName());
                params.put("mName", patientInfoBean.getMiddleName());
            }
            params.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode());
            params.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName());
            params.put("isUrgent", isUrgency ? 1 : 0);
            params.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            params.put("regId", "");
            params.put("serialNo", "");
            params.put("detectPoint", "");
            params.put("detectDep", patientInfoBean.getCheckDepartment());
            params.put("isAI", 1);
            // 是否同步HIS
            params.put("isHis", patientInfoBean.isHis());
            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                params.put("patientFromCode", patientInfoBean.getPatientFrom());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getNowUseMedicine())) {
                params.put("medicate", patientInfoBean.getNowUseMedicine());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getAppointmentId())) {
                params.put("appointmentId", patientInfoBean.getAppointmentId());
            }
            EcgSettingConfigEnum.LeadType leadType = patientInfoBean.getCheckLeadType();
            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientInfoBean.getCheckWorkMode();
            JSONArray keywordsList = new JSONArray();
            //判断RR或者药敏
            if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                keywordsList.put(ServerCheckItemCode.RR.getName());
            } else if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                keywordsList.put(ServerCheckItemCode.DRUG_TEST.getName());
            //判断导联，不是RR或者药敏则为导联
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_6) {
                keywordsList.put(ServerCheckItemCode.LEAD_6.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_9) {
                keywordsList.put(ServerCheckItemCode.LEAD_9.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_12) {
                keywordsList.put(ServerCheckItemCode.LEAD_12.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_15_CHILD) {
                keywordsList.put(ServerCheckItemCode.LEAD_15_CHILD.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER) {
                keywordsList.put(ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT) {
                keywordsList.put(ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_18) {
                keywordsList.put(ServerCheckItemCode.LEAD_18.getName());
            } else {
                keywordsList.put(ServerCheckItemCode.LEAD_12.getName());
            }

            // Advanced projects are appended after the main code.
            List<EcgSettingConfigEnum.AdvancedProject> advancedProjectList = patientInfoBean.getAdvancedProjectList();
            if (advancedProjectList != null && advancedProjectList.size() > 0) {
                for (EcgSettingConfigEnum.AdvancedProject advancedItem : advancedProjectList) {
                    keywordsList.put(advancedItem.getCode());
                }
            }

            // A drug-test case sends only the drug-test code, so its advanced projects are left
            // out of checkList. keywordsList still goes to the log.
            if (patientCaseBean != null &&
                    patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                JSONArray drugTestCheckList = new JSONArray();
                drugTestCheckList.put(ServerCheckItemCode.DRUG_TEST.getName());
                params.put("checkList", drugTestCheckList);
            } else {
                params.put("checkList", keywordsList);
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < keywordsList.length(); i++) {
                stringBuilder.append(keywordsList.getString(i)).append(" = ");
            }
            KLog.d("dev-log MyTag创建检查 ", "checkList:" + stringBuilder);

            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                params.put("nTestNo", patientInfoBean.getCheckNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getInPatientNo())) {
                params.put("nAdNo", patientInfoBean.getInPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOutPatientNo())) {
                params.put("nOutpatientNo", patientInfoBean.getOutPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                params.put("nBedNo", patientInfoBean.getBedNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPhysicalNumber())) {
                params.put("nExaminationNo", patientInfoBean.getPhysicalNumber());
            }
            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                params.put("applyUserId", LoginManager.getInstance().getLoginInfoBean().getUserID());
            }
            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                params.put("applyUserName", LoginManager.getInstance().getLoginInfoBean().getUserName());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                params.put("patientFormCode", patientInfoBean.getPatientFrom());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getRegisterNo())) {
                params.put("nRegistrationCardNo", patientInfoBean.getRegisterNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo())) {
                params.put("nCaseNo", patientInfoBean.getMedicalRecordNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getDoctorAdviceNo())) {
                params.put("nDoctorAdviceNo", patientInfoBean.getDoctorAdviceNo());
            }

            //barcodeType、barcodeValue 参数
            if (patientInfoBean.isHis()) {
                params.put("barcodeType", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue());
                params.put("barcodeValue", SettingManager.getInstance().getPatientBarCodeValueByUniqueType(patientInfoBean, SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()));
            } else {
                params.put("barcodeType", "");
                params.put("barcodeValue", "");
            }
            //检查申请科室id
            if (!TextUtils.isEmpty(patientInfoBean.getApplyDepartmentId())) {
                params.put("applyOfficeId", patientInfoBean.getApplyDepartmentId());
            }
            KLog.d("dev-log MyTag", "创建检查:" + params.toString());
            OkHttpNetUtils.get().postJson(context, SettingUtil.getCreateCheckUrl(), params.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    if (!response.isSucceed()) {
                        callBackCommon.callBackFail(response.getMessage());
                        return;
                    }
                    String uploadId = response.getData();
                    KLog.d("dev-log", "创建检查成功:" + response.getData() + "   " + response.getMessage());
                    // Only drug-test cases continue to the file upload. Other cases end here with
                    // the upload id, and their data follows in a separate upload.
                    if (patientCaseBean != null && patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                        patientCaseBean.setUploadId(uploadId);
                        PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
                        patientInfoBean.setUploadId(uploadId);
                        PatientCaseDaoLocal.updateUploadId(patientCaseBean.getId(), uploadId);
                        RemoteDiagnosisCardIotManager.this.drugTestDetailAll(patientCaseBean, callBackCommon, uploadId, true);
                    } else {
                        callBackCommon.callBackSuccess(uploadId);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    callBackCommon.callBackFail(errorMsg);
                }
            });
        } catch (Exception e) {
            callBackCommon.callBackFail(e.getMessage());
            e.printStackTrace();
        }
    }


    private void uploadOrderEcgData(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon, String patientId) {
        // Fills an existing check with its recording. The recording must exist on disk and is
        // exported as HL7 XML without results, then sent base64-encoded with the check's execute
        // id. On success the file is renamed after the MD5 of that same upload id and the state is
        // set to uploaded.
        if (TextUtils.isEmpty(patientCaseBean.getEcgDataPath()) || !new File(patientCaseBean.getEcgDataPath()).exists()) {
            if (callBackCommon != null) callBackCommon.callBackFail("");
            return;
        }

        final PatientInfoBean archivesBean = patientCaseBean.getArchivesBean();
        ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
        // A copy of the settings, so updateConfigBean's changes for this export stay local.
        ConfigBean configBeanCopy = (ConfigBean) SerializableUtils.copy(configBeanTemp);
        EcgSettingBean ecgSettingBean = configBeanCopy.getEcgSettingBean();
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, patientCaseBean.getEcgDataPath(), false);
        if (ecgDataInfoBean == null) {
            if (callBackCommon != null) {
                callBackCommon.callBackFail("");
            }
            return;
        }
        float[] gains = MainEcgManager.initGain(configBeanCopy.getEcgSettingBean().getLeadGainType());
        ecgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
        ecgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
        ecgDataInfoBean.setGainArray(gains);
        EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();
        configBeanCopy = PrintPreviewManager.updateConfigBean(configBeanCopy,
                patientCaseBean.getCheckCaseLeadType(),
                leadWorkModeType,
                patientCaseBean.getLeadShowStyle(),
                patientCaseBean.getDrugTestPoints(),
                patientCaseBean.getLeadRhythm1(),
                patientCaseBean.getLeadRhythm2(),
                patientCaseBean.getLeadRhythm3(),
                ecgSettingBean.getLeadSpeedType(),
                ecgSettingBean.getLeadGainType(),
                ecgDataInfoBean.getFilterEmg(),
                ecgDataInfoBean.getFilterLowpass(),
                ecgDataInfoBean.getFilterAds(),
                ecgDataInfoBean.getFilterAcOpenState(),
                ecgDataInfoBean.getFilterAc());
        // The export passes a null result, so only the waveform and case data are sent.
        final File hl7File = EcgDataManager.getInstance().exportHl7xml(context,
                false, configBeanCopy, archivesBean, null, ecgDataInfoBean, patientCaseBean.getCheckTime(), null, false);
        if (hl7File == null) {
            if (callBackCommon != null) {
                callBackCommon.callBackFail(context.getString(R.string.usercenter_text_patientinfo_data_error));
            }
            return;
        }
        final String hl7Str = FileUtil.read(hl7File.getPath(), "utf-8");
        final String base64Str = EncodeBase64.encode(hl7Str.getBytes());
        JSONObject params = new JSONObject();
        try {
            params.put("ecgExecuteId", archivesBean.getUploadId());
            //当前设备ID
            params.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            params.put("patientId", patientId);
            params.put("isUrgent", patientCaseBean.isUrgent() ? 1 : 0);
            // The work mode's code is read directly, so a case with no work mode throws here and
            // the catch reports the generic upload failure.
            if (!TextUtils.isEmpty(patientCaseBean.getCheckCaseWorkMode().getCode())) {
                params.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            } else {
                params.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }
            //判断导联
            EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            JSONArray keywordsList = new JSONArray();

            // Precedence: RR, then lead type, with LEAD_12 for an unknown or null type. Drug test
            // has no branch here.
            if (leadWorkModeType == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                keywordsList.put(ServerCheckItemCode.RR.getName());
            //不是RR则为导联
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_6) {
                keywordsList.put(ServerCheckItemCode.LEAD_6.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_9) {
                keywordsList.put(ServerCheckItemCode.LEAD_9.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_12) {
                keywordsList.put(ServerCheckItemCode.LEAD_12.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_15_CHILD) {
                keywordsList.put(ServerCheckItemCode.LEAD_15_CHILD.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER) {
                keywordsList.put(ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT) {
                keywordsList.put(ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
            } else if (leadType == EcgSettingConfigEnum.LeadType.LEAD_18) {
                keywordsList.put(ServerCheckItemCode.LEAD_18.getName());
            } else {
                keywordsList.put(ServerCheckItemCode.LEAD_12.getName());
            }

            List<EcgSettingConfigEnum.AdvancedProject> advancedProjectList = archivesBean.getAdvancedProjectList();
            if (advancedProjectList != null && advancedProjectList.size() > 0) {
                for (EcgSettingConfigEnum.AdvancedProject advancedItem : advancedProjectList) {
                    keywordsList.put(advancedItem.getCode());
                }
            }
            params.put("checkList", keywordsList);
            if (!TextUtils.isEmpty(archivesBean.getCheckNo())) {
                params.put("nTestNo", archivesBean.getCheckNo());
            }
            if (!TextUtils.isEmpty(archivesBean.getInPatientNo())) {
                params.put("nAdNo", archivesBean.getInPatientNo());
            }
            if (!TextUtils.isEmpty(archivesBean.getOutPatientNo())) {
                params.put("nOutpatientNo", archivesBean.getOutPatientNo());
            }
            if (!TextUtils.isEmpty(archivesBean.getBedNo())) {
                params.put("nBedNo", archivesBean.getBedNo());
            }
            if (!TextUtils.isEmpty(archivesBean.getPhysicalNumber())) {
                params.put("nExaminationNo", archivesBean.getPhysicalNumber());
            }
            params.put("checkItemData", base64Str);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getUploadEcgUrl(), params.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                boolean isSuccess = false;

                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    // A failed reply that is not a repeat keeps the case's current upload id while
                    // marking it failed.
                    if (!response.isSucceed() && !response.isRepetitionUpload()) {
                        isSuccess = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, patientCaseBean.getUploadId());
                        if (callBackCommon != null)
                            callBackCommon.callBackFail(response.getMessage());
                        return;
                    }
                    // The case's existing upload id names the file; the reply's data is not read.
                    String uploadId = patientCaseBean.getUploadId();
                    String newfileName = EncodeMD5.getMd5(uploadId);
                    //新文件地址
                    String newEcgDataPath = SdLocal.getDataDatPath(context, String.format("%s", newfileName));
                    //老文件地址
                    File ecgFile = new File(patientCaseBean.getEcgDataPath());
                    if (ecgFile.exists()) {
                        //重命名 文件
                        ecgFile.renameTo(new File(newEcgDataPath));
                        patientCaseBean.setEcgDataPath(newEcgDataPath);
                        //更新
                        ContentValues values = new ContentValues();
                        values.put("ecgDataPath", newEcgDataPath);
                        PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                    }
                    isSuccess = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, uploadId);
                    KLog.d("dev-log drugTestUploadFinishAll 上传更新数据库: ", isSuccess, newfileName, patientCaseBean.getEcgDataPath(), newEcgDataPath, ecgFile.exists(),
                            patientCaseBean.getId(), uploadId);
                    patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                    if (isSuccess && callBackCommon != null) {
                        callBackCommon.callBackSuccess(null);
                    }

                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    isSuccess = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, patientCaseBean.getUploadId());
                    KLog.d(errorMsg);
                    if (callBackCommon != null) {
                        callBackCommon.callBackFail(errorMsg);
                    }
                }
            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            KLog.e("上传失败", e);
            if (callBackCommon != null) {
                callBackCommon.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    @Override
    public void lockPatientCase(Context context, PatientInfoBean patientInfoBean, CallBackCommon callBackCommon) {
        // Asks the server to lock a case by execute id and task id. Code 1 in the reply means
        // success, and the whole reply object goes to the callback.
        JSONObject params = new JSONObject();
        try {
            params.put("ecgExecuteId", patientInfoBean.getUploadId());
            params.put("taskId", patientInfoBean.getTaskId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpNetUtils.get().postJson(context, SettingUtil.getLockPatientCaseUrl(), params.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (callBackCommon != null) {
                    try {
                        if (response.getInt(("code")) == 1) {  //成功code 1
                            callBackCommon.callBackSuccess(response);
                        } else {
                            callBackCommon.callBackFail(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackCommon.callBackFail(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(errorMsg);
                }
            }
        });
    }


    @Override
    public void unLockPatientCase(Context context, PatientInfoBean patientInfoBean, CallBackCommon callBackCommon) {
        // Every reply, whatever its code, goes to callBackSuccess; only transport failures reach
        // callBackFail.
        JSONObject params = new JSONObject();
        try {
            params.put("ecgExecuteId", patientInfoBean.getUploadId());
            params.put("taskId", patientInfoBean.getTaskId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpNetUtils.get().postJson(context, SettingUtil.getUnLockPatientCaseUrl(), params.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                KLog.i("MyTag", "解锁返回：" + response.toString());
                if (callBackCommon != null) {
                    callBackCommon.callBackSuccess(response);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(errorMsg);
                }
            }
        });
    }


    /**
     * 上传AI诊断报告
     * @param patientCaseBean
     * @param callBack
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void uploadDiagnose(PatientCaseBean patientCaseBean, final CallBackCommon callBack){

        try {
            // Builds and uploads a case's report. It re-reads the recording with the settings'
            // speed and gain, exports a PDF with the stored result, and joins the diagnosis titles
            // one per line. These go, with the PDF path and the signature, to
            // RemoteDiagnosisManager's upLoadDiagnoseAll. Only NullPointerException is caught, for
            // example when no result file exists, and it is reported as callBackFail(null).
            Context mContext = BaseApplication.getInstance().getApplicationContext();

            ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
            ConfigBean configBean = (ConfigBean) SerializableUtils.copy(configBeanTemp);

            EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();

            //获取报告时刻心电数据,不获取增益，用设置界面的增益
            EcgDataInfoBean ecgDataInfo = EcgDataManager.parseEcgDataFile(mContext, patientCaseBean.getEcgDataPath(), false);
            // An unreadable recording ends with callBackFail("") before any PDF is made.
            if (ecgDataInfo == null){
                if (callBack != null) {
                    callBack.callBackFail("");
                }

                return;
            }

            float[] gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());

            ecgDataInfo.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
            ecgDataInfo.setLeadGainType(ecgSettingBean.getLeadGainType());
            ecgDataInfo.setGainArray(gainArray);

            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();

            PrintPreviewManager.updateConfigBean(configBean, patientCaseBean.getCheckCaseLeadType(), leadWorkModeType,
                    patientCaseBean.getLeadShowStyle(), patientCaseBean.getDrugTestPoints(), patientCaseBean.getLeadRhythm1(),
                    patientCaseBean.getLeadRhythm2(), patientCaseBean.getLeadRhythm3(), ecgSettingBean.getLeadSpeedType(),
                    ecgSettingBean.getLeadGainType(), ecgDataInfo.getFilterEmg(), ecgDataInfo.getFilterLowpass(), ecgDataInfo.getFilterAds(),
                    ecgDataInfo.getFilterAcOpenState(), ecgDataInfo.getFilterAc());

            MacureResultBean macureResultBean = null;
            //保存的时候，是否保存了诊断报告
            if (!TextUtils.isEmpty(patientCaseBean.getEcgDataResultPath())){

                //解析petientCaseBean 中存储的 macure
                macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
            }

            //生成 pdf 文件路径
            String pdfFilePath = EcgDataManager.getInstance().exportPdf(mContext, true, configBean, patientCaseBean, macureResultBean, ecgDataInfo, patientCaseBean.getCheckTime(), false, patientCaseBean.getEcgDataResultPath(),false).getPath();

            //解析报告诊断
            StringBuilder sbDiagnosis = new StringBuilder();
            // Each diagnosis title is followed by a newline; the upload splits the text back into
            // one item per line.
            List<MinnesotaCodeItemBean> minnesotaCodeItemBeanList =  macureResultBean.getAiResultBean().getAiResultDiagnosisBean().getDiagnosis();
            minnesotaCodeItemBeanList.forEach(minnesotaCodeItemBean -> {
                sbDiagnosis.append(minnesotaCodeItemBean.getTitle());
                sbDiagnosis.append("\n");
            });

            //从AiResultBean 中获取 userSign
            if (macureResultBean.getAiResultBean()!=null&&macureResultBean.getAiResultBean().getSignPicture()!=null){
                // The signature picture is turned into standard base64 text on the case bean.
                String userSign = Base64.getEncoder().encodeToString(macureResultBean.getAiResultBean().getSignPicture());

                patientCaseBean.setUserSign(userSign);
            }else{
                callBack.callBackFail(null);
            }

            //上传
            RemoteDiagnosisManager.getInstance().upLoadDiagnoseAll(mContext, patientCaseBean, sbDiagnosis.toString(), pdfFilePath, callBack);


        }catch (NullPointerException e){
            callBack.callBackFail(null);
            e.printStackTrace();
        }
    }


    /**
     判断是否为扩展导联，然后上传诊断报告
     * @param mContext
     * @param pdfFilePath          要上传的pdf报告
     * @param callBack
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void upLoadDiagnoseAll(final Context mContext, final PatientCaseBean patientCaseBean, String diagnosis, String pdfFilePath, final CallBackCommon callBack) {
        // Extended-lead cases use the extension report endpoint and every other case uses the
        // plain one; both take the same arguments.
        if(patientCaseBean.getLeadExtendEnum() != null){
            //走扩展导联上传报告接口
            uploadExtendLeadDiagnose(mContext, patientCaseBean, diagnosis, pdfFilePath, callBack);
        }
        else {
            //走普通接口
            uploadDiagnose(mContext, patientCaseBean, diagnosis, pdfFilePath, callBack);
        }
    }


    /**
     * 扩展导联的检测项目上传报告接口
     * */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void uploadExtendLeadDiagnose(final Context mContext, final PatientCaseBean patientCaseBean, String diagnosis, String pdfFilePath, final CallBackCommon callBack){
        // Posts the report of an extended-lead case. Each line of the diagnosis becomes one
        // content item. The check code comes from upDateCheckItemCode, where the extension code
        // wins. The PDF is required and base64-encoded, and the signature is sent as png. After
        // any reply the case is queued for FTP upload.
        byte[] pdfContent = null;

        JSONObject body = new JSONObject();

        try {
            JSONArray diagnosis_body = new JSONArray();
            // String.split drops trailing empty strings, so the newline after the last title does
            // not add an empty item.
            String[] result = diagnosis.split("\n");
            for (String s : result) {
                JSONObject diagnosisItem = new JSONObject();
                diagnosisItem.put("content", s);
                diagnosis_body.put(diagnosisItem);
            }
            body.put("diagnosis", diagnosis_body);
            body.put("ecgExecuteId", patientCaseBean.getUploadId());

            upDateCheckItemCode(body, patientCaseBean);


            body.put("submit", true);
            // A missing or unreadable PDF path reaches Base64 with whatever getPdfContent returns;
            // there is no empty-path check here as there is in uploadDiagnose.
            pdfContent = FileUtil.getPdfContent(pdfFilePath);
            body.put("pdfFileEncode", Base64.getEncoder().encodeToString(pdfContent));
            if(patientCaseBean.getUserSign() != null){
                body.put("userSign", patientCaseBean.getUserSign());
                body.put("imageType", "png");
            }

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getUploadLeadExtendDiagnoseUrl(), body.toString(), new JsonResponseHandler(){

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("NetTag", "上传报告成功:" +response.toString());
                    try {
                        if(response.getInt("code") == 1){
                            String res = mContext.getString(R.string.storage_tip_upload_success);
                            callBack.callBackSuccess(res);

                        }else{

                            String message = response.getString("message");

                            // An empty server message is replaced with the generic failure text.
                            if (TextUtils.isEmpty(message)){

                                message = mContext.getString(R.string.storage_tip_upload_fail);
                            }

                            callBack.callBackFail(message);
                        }
                    } catch (JSONException e) {
                        callBack.callBackFail(e.getMessage());
                    }

                    // FTP queueing runs after both success and rejection, since it is outside the
                    // code check.
                    List<PatientCaseBean> patientCaseBeans = new ArrayList<>();
                    patientCaseBeans.add(patientCaseBean);
                    FtpManager.startUploadDataByFtpNet(patientCaseBeans);
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("NetTag", "上传报告失败:" +response);
                    callBack.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void uploadDiagnose(final Context mContext, final PatientCaseBean patientCaseBean, String diagnosis, String pdfFilePath, final CallBackCommon callBack) {
        // Same request as uploadExtendLeadDiagnose but for plain cases. The check code is chosen
        // here: RR and drug test first, then lead type, with 12 leads by default. The PDF is
        // optional. After a reply, every case that is not a drug test is queued for FTP upload.
        byte[] pdfContent = null;

        JSONObject body = new JSONObject();

        try {
            JSONArray diagnosis_body = new JSONArray();
            String[] result = diagnosis.split("\n");
            for (String s : result) {
                JSONObject diagnosisItem = new JSONObject();
                diagnosisItem.put("content", s);
                diagnosis_body.put(diagnosisItem);
            }
            body.put("diagnosis", diagnosis_body);
            body.put("ecgExecuteId", patientCaseBean.getUploadId());

            //查体项目代码
            if(patientCaseBean.getCheckCaseWorkMode()== EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR){
                body.put("checkItemCode", ServerCheckItemCode.RR.getName());
            }
            else if(patientCaseBean.getCheckCaseWorkMode()== EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST){
                body.put("checkItemCode", ServerCheckItemCode.DRUG_TEST.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_6){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_6.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_9){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_9.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_15_CHILD){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_15_CHILD.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
            }
            else if(patientCaseBean.getCheckCaseLeadType()== EcgSettingConfigEnum.LeadType.LEAD_18){
                body.put("checkItemCode", ServerCheckItemCode.LEAD_18.getName());
            }
            else {
                //默认12导
                body.put("checkItemCode", ServerCheckItemCode.LEAD_12.getName());
            }

            // submit true is sent in every report upload here.
            body.put("submit", true);
            if (!TextUtils.isEmpty(pdfFilePath)) {
                pdfContent = FileUtil.getPdfContent(pdfFilePath);
                body.put("pdfFileEncode", Base64.getEncoder().encodeToString(pdfContent));
            }
            if(patientCaseBean.getUserSign() != null){
                body.put("userSign", patientCaseBean.getUserSign());
                body.put("imageType", "png");
            }

            KLog.d("dev-a 诊断结论:",diagnosis.toString(),pdfFilePath,body);

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getUploadDiagnoseUrl(), body.toString(), new JsonResponseHandler(){

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("NetTag", "上传报告成功:" +response.toString());
                    try {
                        if(response.getInt("code") == 1){
                            String res = mContext.getString(R.string.storage_tip_upload_success);
                            callBack.callBackSuccess(res);

                        }else{
                            callBack.callBackFail(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        callBack.callBackFail(e.getMessage());
                    }

                    //如果正常的检测，打开 ftp
                    if ((patientCaseBean.getCheckCaseWorkMode()==null)||(patientCaseBean.getCheckCaseWorkMode()!= EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST)){
                        List<PatientCaseBean> patientCaseBeans = new ArrayList<>();
                        patientCaseBeans.add(patientCaseBean);
                        FtpManager.startUploadDataByFtpNet(patientCaseBeans);
                    }

                }

                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("NetTag", "上传报告失败:" +response);
                    callBack.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * 登陆获取权限接口
     * @param mContext
     * @param bean
     * @param callBack
     */
    @Override
    public void getPermission(Context mContext, LoginInfoBean bean,final CallBackCommon callBack){
        // Fetches the role's permissions by role id and hands the raw reply JSON to the callback
        // without checking its code.
        JSONObject body = new JSONObject();
        try {
            body.put("id", bean.getRoleId());
            KLog.i("MyTag", "getPermission:" + body.toString());

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getPermissionUrl(), body.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("MyTag", "getPermission:" + response.toString());
                    if (callBack != null) callBack.callBackSuccess(response);
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    if (callBack != null) callBack.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if(callBack != null) callBack.callBackFail(e.getMessage());
        }
    }


    /**
     * 修改密码
     *
     */
    public  void changePassword(Context mContext, String body, final CallBackCommon callBackCommon){
        // Posts the caller's JSON body unchanged; code 1 means success. The callback is used
        // without null checks, so it must be non-null.
        OkHttpNetUtils.get().postJson(mContext,  SettingUtil.getChangePasswordUrl(), body, new JsonResponseHandler() {


            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                try {
                    if(response.getInt("code") == 1){
                        callBackCommon.callBackSuccess(response);
                    }else{

                        callBackCommon.callBackFail(response.getString("message"));
                    }
                } catch (Exception e) {
                    callBackCommon.callBackFail(e.getMessage());
                    e.printStackTrace();

                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                callBackCommon.callBackFail(response);
            }
        });

    }


    /**
     * 向服务器请求taskId,发起心电检查
     *
     */
    @Override
    public  void requestTaskId(Context mContext, PatientCaseBean bean, final CallBackCommon callBackCommon){
        // Asks the server for a task id for a case by its upload id. On code 1 the data string is
        // the task id passed to callBackSuccess.
        JSONObject body = new JSONObject();
        try {
            body.put("executeId", bean.getUploadId());
            OkHttpNetUtils.get().postJson(mContext,  SettingUtil.getTaskIdUrl(), body.toString(), new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        if(response.getInt("code") == 1){

                            String taskId = response.getString("data");
                            callBackCommon.callBackSuccess(taskId);
                        }else{
                            callBackCommon.callBackFail(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        callBackCommon.callBackFail(e.getMessage());
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    callBackCommon.callBackFail(response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * 获取群组接口
     * @param mContext
     * @param bean
     * @param callBack
     */
    @Override
    public void getGroupIds(Context mContext, final LoginInfoBean bean, final CallBackCommon callBack){
        // Reads data.groupIds from the reply and stores them on the login bean as GroupId objects.
        // An empty or missing array leaves the bean unchanged.
        JSONObject body = new JSONObject();
        try {
            body.put("id", bean.getRoleId());
            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getGroupIdsUrl(), body.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    KLog.i("MyTag", "获取GroupId返回-》onSuccess：" + response.toString());
                    try {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray groupIds = data.getJSONArray("groupIds");
                        if(groupIds != null && groupIds.length() > 0){
                            List<LoginInfoBean.GroupId> groupIdList = new ArrayList<>();
                            for(int i = 0; i < groupIds.length(); i++){
                                // Each array entry is cast to String, so a non-string id throws
                                // ClassCastException, which the JSONException catch does not
                                // cover.
                                groupIdList.add(new LoginInfoBean.GroupId(((String)groupIds.get(i))));
                            }
                            bean.setGroupIds(groupIdList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("MyTag", "获取GroupId返回-》onFailure：" + response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * 获取用户签名接口
     */
    @Override
    public void getUserSign(String uid,final CallBackCommon callback){
        // Fetches a user's signature by id; the data's userSign string is what callBackSuccess
        // receives.
        try {

            JSONObject body = new JSONObject();

            body.put("id", uid);

            OkHttpNetUtils.get().postJson(context, SettingUtil.getUserSignUrl(),body.toString(), new GsonResponseHandler<ResponseCardIotDataBean<UserSignBean>>() {


                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<UserSignBean> responseCardIotDataBean) {

                    if (!responseCardIotDataBean.isSucceed()){

                        callback.callBackFail(responseCardIotDataBean.getMessage());

                        return;
                    }

                    String userSign = responseCardIotDataBean.getData().getUserSign();

                    callback.callBackSuccess(userSign);

                }

                @Override
                public void onFailure(int statusCode, String responseString) {

                    callback.callBackFail(responseString);

                }
            });


        }catch (Exception e){
            callback.callBackFail(e.getMessage());
            KLog.e(Log.getStackTraceString(e));
        }
    }


    /**
     * 设置加急
     * */
    @Override
    public void changeUrgent(Context mContext, PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon){
        // Sends the case's current urgent flag as 1 or 0. Only a code 1 reply calls back, so other
        // codes and transport failures produce no callback.
        JSONObject body = new JSONObject();
        try {
            body.put("executeId", patientCaseBean.getUploadId());
            body.put("urgent", patientCaseBean.isUrgent()?1:0);

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getChangeUrgentUrl(), body.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        if(response.getInt("code") == 1){
                            if(callBackCommon != null) callBackCommon.callBackSuccess(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, String response) {
                    KLog.i("MyTag", "changeUrgent->onFailure:" + response);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加患者报告区域
     */
    @Override
    public void addReportSection(Context mContext, PatientCaseBean patientCaseBean, PatientCaseBean.ReportSection reportSection, CallBackCommon callBackCommon){

        // The body holds the section's position, length and time, plus the check code of the
        // patient's lead type. Any reply, whatever its code, counts as success. A null body from
        // getReportSectionBody fails with an empty message.
        JSONObject body = getReportSectionBody(patientCaseBean,reportSection);
        if (body==null){
            if(callBackCommon!=null){
                callBackCommon.callBackFail("");
            }
            return;
        }

        OkHttpNetUtils.get().postJson(mContext, SettingUtil.getAddReportSectionUrl(), body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (callBackCommon != null) {
                    callBackCommon.callBackSuccess(response);
                }

            }
            @Override
            public void onFailure(int statusCode, String response) {
                if(callBackCommon != null) callBackCommon.callBackFail(response);
            }
        });

    }


    /**
     * 删除报告某一区域
     */
    @Override
    public void deleteReportSection(Context mContext, PatientCaseBean patientCaseBean, PatientCaseBean.ReportSection reportSection, CallBackCommon callBackCommon){
        // Same body as addReportSection, posted to the delete URL; any reply counts as success.
        JSONObject body = getReportSectionBody(patientCaseBean,reportSection);
        if (body==null){
            if(callBackCommon!=null){
                callBackCommon.callBackFail("");
            }
            return;
        }

        OkHttpNetUtils.get().postJson(mContext,SettingUtil.getDeleteReportSectionUrl(), body.toString(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {

                if (callBackCommon != null) {
                    callBackCommon.callBackSuccess(response);
                }
            }
            @Override
            public void onFailure(int statusCode, String response) {
                if(callBackCommon != null) callBackCommon.callBackFail(response);
            }
        });
    }


    /**
     * 下载拓展导联的诊断结果
     */
    @Override
    public void downLoadLeadExtendAnalysisEcgData(Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon) {
        // Downloads extended-lead results synchronously. The reply data is a list with one entry
        // per check code. For each code that Lead12ExtendUtils treats as extension data, the
        // signature and analyse code are applied as in downloadResult, and the result file is
        // written under the MD5 of the upload id plus "_result". Observers or the callback are
        // then told.
        JSONObject paramBodyOb = new JSONObject();

        try {
            paramBodyOb.put("ecgExecuteId", patientCaseBean.getUploadId());
            OkHttpNetUtils.get().postJsonSync(context, SettingUtil.getDownLoadLeadExtendAnalySisResult(),
                    paramBodyOb.toString(), new JsonResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            if (callBackCommon != null) {
                                callBackCommon.callBackFail(error_msg);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObject) {
                            KLog.d("downLoadLeadExtendAnalysisEcgData_111", "onSuccess", jsonObject.toString());
                            try {
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    List<DownEcgLeadExtendAnalyseReqBase> downEcgLeadExtendAnalyseReqBaseList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DownEcgLeadExtendAnalyseReqBase>>() {
                                    }.getType());
                                    boolean isHas = false;

                                    if (downEcgLeadExtendAnalyseReqBaseList != null || downEcgLeadExtendAnalyseReqBaseList.size() != 0) {
                                        for (int i = 0; i < downEcgLeadExtendAnalyseReqBaseList.size(); i++) {
                                            if (Lead12ExtendUtils.isLeadExtendData(downEcgLeadExtendAnalyseReqBaseList.get(i).getCheckItemCode())) {
                                                // itemTmp is the stored case with the same upload
                                                // id; its drug-test points and injection position
                                                // feed the heart JSON.
                                                PatientCaseBean itemTmp = PatientCaseDaoLocal.getItemByUploadId(patientCaseBean.getUploadId());
                                                String userSign = "";
                                                if (downEcgLeadExtendAnalyseReqBaseList.get(i).getUserSign() != null &&
                                                        !TextUtils.isEmpty(downEcgLeadExtendAnalyseReqBaseList.get(i).getUserSign())) {
                                                    userSign = downEcgLeadExtendAnalyseReqBaseList.get(i).getUserSign();
                                                    String data64 = "data:image/jpeg;base64,";
                                                    // A data-URL jpeg prefix is stripped so the
                                                    // signature can be base64-decoded below.
                                                    if (userSign.startsWith(data64)) {
                                                        userSign = userSign.replace(data64, "");
                                                    }
                                                    patientCaseBean.setUserSign(userSign);
                                                    if (!TextUtils.isEmpty(userSign)) {
                                                        itemTmp.setUserSign(userSign);
                                                    }
                                                }
                                                String resultBuffer = downEcgLeadExtendAnalyseReqBaseList.get(i).getAnalyseCode();
                                                if (!resultBuffer.isEmpty()) {
                                                    MacureResultBean macureResultBean = parseAnalysisDataResult(resultBuffer);
                                                    String drugTestHeartJson = heartListTransToLocal(macureResultBean.getHeartRate(),
                                                            macureResultBean.getRateMinute(),
                                                            macureResultBean.getContrastRate(),
                                                            itemTmp.getDrugTestPoints(),
                                                            itemTmp.getInjectionPos());
                                                    if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                                                        if (!TextUtils.isEmpty(userSign)) {
                                                            macureResultBean.getAiResultBean().setSignPicture(Base64.getDecoder().decode(userSign));
                                                        }
                                                    }
                                                    String writePath;
                                                    if (itemTmp == null) {
                                                        String md5 = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                                                        writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", md5));
                                                        EcgDataManager.writeConfigMacureResultBean(macureResultBean, writePath);
                                                        patientCaseBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                                                    } else {
                                                        patientCaseBean.setDiagnosticMode(itemTmp.getDiagnosticMode());
                                                        String md5 = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                                                        writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", md5));
                                                        if (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) {
                                                            EcgDataManager.writeConfigMacureResultBean(macureResultBean, writePath);
                                                        }
                                                        itemTmp.setDrugTestHeartJson(drugTestHeartJson);
                                                        itemTmp.setEcgDataResultPath(writePath);
                                                        // Without a callback the stored case is marked
                                                        // unread and diagnosed, as in downloadResult.
                                                        if (callBackCommon == null) {
                                                            itemTmp.setUnReadStateReportRemote(true);
                                                            itemTmp.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                                                        }
                                                        PatientCaseDaoLocal.insertItem(itemTmp, true);
                                                    }
                                                    patientCaseBean.setDrugTestHeartJson(drugTestHeartJson);
                                                    patientCaseBean.setEcgDataResultPath(writePath);
                                                    if (callBackCommon == null) {
                                                        ObserverManager.getInstance().notifyAsync(
                                                                "notify_remote_diagnosis_report", this,
                                                                patientCaseBean);
                                                    } else {
                                                        // With a callback, success carries the result path,
                                                        // and isHas then prevents the final
                                                        // callBackSuccess(null).
                                                        callBackCommon.callBackSuccess(patientCaseBean.getEcgDataResultPath());
                                                        isHas = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A caller that gets no result from any item is still told
                                    // success, with null.
                                    if (callBackCommon != null) {
                                        if (!isHas) {
                                            callBackCommon.callBackSuccess(null);
                                        }
                                    }
                                } else {
                                    if (callBackCommon != null) {
                                        callBackCommon.callBackFail(null);
                                    }
                                }
                            } catch (JSONException e) {
                                KLog.d(JSONException.class.getSimpleName(), e.getLocalizedMessage());
                                e.printStackTrace();
                                if (callBackCommon != null) {
                                    callBackCommon.callBackFail(null);
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            if (callBackCommon != null) {
                callBackCommon.callBackFail(null);
            }
        }
    }


    /**
     * 更新测量值数据（用于修改数据之后上传测量值）
     *
     * @param macureResultBean
     * @param patientCaseBean
     */
    @Override
    public void updateMeasureResultData(MacureResultBean macureResultBean, PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon) {
        //检测项目
        JSONObject paramBodyOb = new JSONObject();
        // Sends edited measurements of the AI result for a case, each as a string, with the check
        // code set by upDateCheckItemCode. With no AI result nothing is sent and the callback is
        // not called. The callback is used without null checks.
        upDateCheckItemCode(paramBodyOb, patientCaseBean);
        AiResultBean aiResultBean = macureResultBean.getAiResultBean();
        if (aiResultBean == null) return;
        try {
            paramBodyOb.put("ecgExecuteId", patientCaseBean.getUploadId());
            paramBodyOb.put("HR", aiResultBean.getHR() + "");
            paramBodyOb.put("PR", aiResultBean.getPR() + "");
            paramBodyOb.put("QRS", aiResultBean.getQRS() + "");
            paramBodyOb.put("QT", aiResultBean.getQT() + "");
            paramBodyOb.put("rV5", aiResultBean.getRV5() + "");
            paramBodyOb.put("sV1", aiResultBean.getSV1() + "");
            paramBodyOb.put("rV6", aiResultBean.getRV6() + "");
            paramBodyOb.put("sV2", aiResultBean.getSV2() + "");
            paramBodyOb.put("qTc", aiResultBean.getQTc() + "");
            paramBodyOb.put("Pd", aiResultBean.getPd() + "");
            paramBodyOb.put("axis_P", aiResultBean.getPAxis() + "");
            paramBodyOb.put("axis_QRS", aiResultBean.getQRSAxis() + "");
            paramBodyOb.put("axis_T", aiResultBean.getTAxis() + "");
            OkHttpNetUtils.get().postJson(context, SettingUtil.getMeasureMentsChangedUrl(),
                    paramBodyOb.toString(), new JsonResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObject) {
                            try {
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    callBackCommon.callBackSuccess(jsonObject.getString("data"));
                                } else {
                                    /** Failed to modify the measurement value */
                                    callBackCommon.callBackFail(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                callBackCommon.callBackFail(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            callBackCommon.callBackFail(error_msg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void uploadCaseWithDiagnose(Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon) {
        // Uploads a case together with its local diagnosis in one request. The request holds case
        // fields, patient fields, the diagnosed flag, the signature and the items from
        // makeEcgTestItems: data, result XML and, for diagnosed cases, the PDF. On success the
        // files move to MD5 names and the row records the upload.
        try {
            final PatientInfoBean archivesBean = patientCaseBean.getArchivesBean();
            // The copy gets the login defaults for empty department, doctor and technician fields
            // and replaces the case's patient bean. onFailure puts the original back, while a
            // successful or rejected reply keeps the copy.
            PatientInfoBean tempInfoBean = (PatientInfoBean) SerializableUtils.copy(archivesBean);
            LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
            if (loginInfoBean != null) {
                if (TextUtils.isEmpty(tempInfoBean.getApplyDepartment())) {
                    tempInfoBean.setApplyDepartment(loginInfoBean.getOfficeName());
                }
                if (TextUtils.isEmpty(tempInfoBean.getCheckDepartment())) {
                    tempInfoBean.setCheckDepartment(loginInfoBean.getOfficeName());
                    tempInfoBean.setCheckDepartmentId(loginInfoBean.getOfficeId());
                }
                if (TextUtils.isEmpty(tempInfoBean.getApplyDoctor())) {
                    tempInfoBean.setApplyDoctor(loginInfoBean.getRealName());
                }
                if (TextUtils.isEmpty(tempInfoBean.getCheckTechnician())) {
                    tempInfoBean.setCheckTechnician(loginInfoBean.getRealName());
                }
            }
            patientCaseBean.setArchivesBean(tempInfoBean);
            JSONObject paramBodyOb = makePatientCaseJSON(patientCaseBean);
            JSONObject patientInfoOb = makePatientInfoJSON(patientCaseBean.getArchivesBean());

//      诊断状态
            if (patientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {
                // Only DIAGNOSTIC_YES counts as diagnosed; every other state sends false.
                paramBodyOb.put("isDiagnosed", true);//boolean 是否诊断过
            } else {
                paramBodyOb.put("isDiagnosed", false);//boolean 是否诊断过
            }
            paramBodyOb.put("patientInfo", patientInfoOb);
            if (!TextUtils.isEmpty(patientCaseBean.getUserSign())) {
                paramBodyOb.put("userSign", EncodeBase64.encode(patientCaseBean.getUserSign().getBytes()));
            }

            // isUpdate true adds the result XML and, for diagnosed cases, the PDF to each data
            // item.
            JSONArray array = makeEcgTestItems(patientCaseBean, true);
            // No items means the recording could not be read, so the upload is refused.
            if (array.length() == 0) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                }
                return;
            }
            paramBodyOb.put("ecgtestItem", array);
            // The required-field check reads the original patient info, not the copy with login
            // defaults.
            if (isMustDataNull(archivesBean) && callBackCommon != null) { //判断数据是否全NULL
                callBackCommon.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                return;
            }
            String barcodeValue;
            if (archivesBean.isHis()) { //是HIS数据
                paramBodyOb.put("barcodeType", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue()); //[int] 二维码类型
                barcodeValue = SettingManager.getInstance().getPatientBarCodeValueByUniqueType(archivesBean, SettingManager.getInstance().getConfigBeanTemp().
                        getPatientInfoSettingBean().getUniqueCodeType());
                paramBodyOb.put("barcodeValue", barcodeValue); //[string] 二维码值
            } else {
                paramBodyOb.put("barcodeType", "");
                paramBodyOb.put("barcodeValue", "");
            }
            if (archivesBean.getApplyDepartmentId() != null && !TextUtils.isEmpty(archivesBean.getApplyDepartmentId())) {
                paramBodyOb.put("applyOfficeId", archivesBean.getApplyDepartmentId());
            }
            OkHttpNetUtils.get().postJson(context, SettingUtil.getUploadRevision(), paramBodyOb.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {

                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> responseCardIotDataBean) {
                    // A repeated upload deletes the local row and reports success with null.
                    if (responseCardIotDataBean.isSucceed() || responseCardIotDataBean.isRepetitionUpload()) {
                        if (responseCardIotDataBean.isRepetitionUpload()) {
                            PatientCaseDaoLocal.deleteItem(patientCaseBean);
                            if (callBackCommon != null) {
                                callBackCommon.callBackSuccess(null);
                            }
                            return;
                        } else {
                            String uploadId = responseCardIotDataBean.getData();
                            //上传成功后，修改路径
                            ContentValues values = new ContentValues();
                            String writePath = "";
                            // Plain cases move both the recording and the result file to MD5-based
                            // names. Extended cases move only the result file and record the
                            // unchanged recording path in MMKV under the new upload id.
                            if (patientCaseBean.getLeadExtendEnum() == null) {
                                String md5 = EncodeMD5.getMd5(uploadId);
                                writePath = SdLocal.getDataDatPath(context, String.format("%s", md5));
                                File file = new File(patientCaseBean.getEcgDataPath());
                                if (file.exists()) {
                                    file.renameTo(new File(writePath));
                                    patientCaseBean.setEcgDataPath(writePath);
                                    values.put("ecgDataPath", writePath);
                                }
                                //修改结果文件路径
                                writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", md5));
                                if (patientCaseBean.getEcgDataResultPath() != null) {
                                    file = new File(patientCaseBean.getEcgDataResultPath());
                                    if (file.exists()) {
                                        file.renameTo(new File(writePath));
                                        patientCaseBean.setEcgDataResultPath(writePath);
                                        values.put("ecgDataResultPath", writePath);
                                    }
                                }
                            } else {
                                String md5 = EncodeMD5.getMd5(uploadId);
                                //修改结果文件路径
                                writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", md5));
                                if (patientCaseBean.getEcgDataResultPath() != null) {
                                    File file = new File(patientCaseBean.getEcgDataResultPath());
                                    if (file.exists()) {
                                        file.renameTo(new File(writePath));
                                        patientCaseBean.setEcgDataResultPath(writePath);
                                        values.put("ecgDataResultPath", writePath);
                                    }
                                }

                                MMKV kv = MMKV.defaultMMKV();
                                kv.encode("UPLOADID_" + uploadId, patientCaseBean.getEcgDataPath());
                            }

                            // The logged-in user id is stored with the row when one exists.
                            if (!TextUtils.isEmpty(LoginManager.getInstance().getUserID())) {
                                values.put("userID", LoginManager.getInstance().getUserID());
                            }
                            values.put("uploadState", UploadStateEnum.UPLOAD_SUCCESS.ordinal());
                            values.put("uploadId", uploadId);
                            // The row also records the current AI server setting as its ordinal
                            // text.
                            values.put("aiServer", SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().
                                    getAiServer().ordinal() + "");//云诊断设置
                            PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                            patientCaseBean.setUploadId(uploadId);
                            patientCaseBean.getArchivesBean().setUploadId(uploadId);
                            patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                            if (callBackCommon != null) {
                                callBackCommon.callBackSuccess(null);
                            }
                        }
                    } else {
                        // A rejected upload marks the case failed with an empty upload id.
                        PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (callBackCommon != null) {
                            callBackCommon.callBackFail(responseCardIotDataBean.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    patientCaseBean.setArchivesBean(archivesBean);
                    if (callBackCommon != null) {
                        callBackCommon.callBackFail(error_msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置检测项目类型
     *
     * @param object
     * @param patientCaseBean
     */
    private JSONObject upDateCheckItemCode(JSONObject object, PatientCaseBean patientCaseBean) {
        // Writes checkItemCode for a case into object and returns the same object. The lead type
        // is applied first. Then the ECG event, RR, HRV and drug-test work modes overwrite it, and
        // a lead extension overwrites both. A null lead type or work mode makes its switch throw
        // NullPointerException, which the JSONException catch does not handle.
        try {
            EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            switch (leadType) {
                case LEAD_6:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_6.getName());
                    break;
                case LEAD_9:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_9.getName());
                    break;
                case LEAD_12:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_12.getName());
                    break;
                case LEAD_18:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_18.getName());
                    break;
                case LEAD_15_STANDARD_RIGHT:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
                    break;
                case LEAD_15_CHILD:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_15_CHILD.getName());
                    break;
                case LEAD_15_STANDARD_AFTER:
                    object.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
                    break;
            }

            EcgSettingConfigEnum.LeadWorkModeType leadWorkModeType = patientCaseBean.getCheckCaseWorkMode();
            switch (leadWorkModeType) {
                case WORK_MODE_ECG_EVENT:
                    object.put("checkItemCode", ServerCheckItemCode.ECG_EVENT.getName());
                    break;
                case WORK_MODE_RR:
                    object.put("checkItemCode", ServerCheckItemCode.RR.getName());
                    break;
                case WORK_MODE_HRV:
                    object.put("checkItemCode", ServerCheckItemCode.HRV.getName());
                    break;
                case WORK_MODE_DRUG_TEST:
                    object.put("checkItemCode", ServerCheckItemCode.DRUG_TEST.getName());
                    break;
            }

            if (patientCaseBean.getLeadExtendEnum() != null) {
                object.put("checkItemCode", Lead12ExtendUtils.getLeadUploadFunctionType(patientCaseBean.getLeadExtendEnum()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }


    /**
     * Builds the section body. It returns null only on JSONException, and a lead type not listed
     * leaves checkItemCode out. The lead type is read from the patient info, not from the case.
     */
    private JSONObject getReportSectionBody(PatientCaseBean report, PatientCaseBean.ReportSection section) {

        try {
            JSONObject paramBodyOb = new JSONObject();

            paramBodyOb.put("ecgExecuteId", report.getUploadId());
            paramBodyOb.put("pos", section.getPos());
            paramBodyOb.put("length", section.getLength());
            paramBodyOb.put("time", section.getTime());

            EcgSettingConfigEnum.LeadType leadType = report.getArchivesBean().getCheckLeadType();
            switch (leadType) {
                case LEAD_6:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_6.getName());
                    break;
                case LEAD_9:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_9.getName());
                    break;
                case LEAD_12:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_12.getName());
                    break;
                case LEAD_18:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_18.getName());
                    break;
                case LEAD_15_STANDARD_RIGHT:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
                    break;
                case LEAD_15_CHILD:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_15_CHILD.getName());
                    break;
                case LEAD_15_STANDARD_AFTER:
                    paramBodyOb.put("checkItemCode", ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
                    break;
            }
            return paramBodyOb;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same patient fields as addOrUpdateReceiver, without the case numbers. A JSONException leaves
     * a partly filled object instead of failing. NumberFormatException from age, height or weight
     * is not caught here and reaches the caller.
     */
    public JSONObject makePatientInfoJSON(final PatientInfoBean bean) {
        JSONObject object = new JSONObject();
        try {
            object.put("pid", bean.getPatientNumber());
            if (!TextUtils.isEmpty(bean.getSex())) {
                object.put("gender", getNetGender(Util.parseInt(bean.getSex())));
            } else {//不需要绑定性别条件时，性别传默认值
                if (!SettingManager.getInstance().isGenderConditionRequired()) {
                    object.put("gender", getNetGender(2));
                }
            }
            String birthDate = bean.getBirthdate();
            if (!TextUtils.isEmpty(birthDate)) {
                // The birth date gets T08:10:00.000Z appended, the same suffix addOrUpdateReceiver
                // uses.
                object.put("dob", birthDate + "T08:10:00.000Z");
            }
            object.put("phone", "");
            object.put("idCard", bean.getIdNumber());
            if (LoginManager.getInstance().getLoginInfoBean() != null) {
                object.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode());
                object.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName());
            }
            if (!TextUtils.isEmpty(bean.getArchivesName())) {
                object.put("patientName", bean.getArchivesName());
            } else {
                object.put("patientName", "");
            }
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                object.put("fName", bean.getFirstName());
                object.put("lName", bean.getLastName());
                object.put("mName", bean.getMiddleName());
            }
            if (!TextUtils.isEmpty(bean.getAge())) {
                object.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(bean)), bean.getBirthdate(), bean.getAgeUnit()));
            }
            object.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            if (!TextUtils.isEmpty(bean.getBloodPressure())) {
                String[] arr = bean.getBloodPressure().split("/");
                if (arr.length > 0) {
                    object.put("diastolicPressure", arr.length == 2 ? String.valueOf(arr[1]) : "");
                    object.put("systolicPressure", arr[0]);
                }
            }
            if (bean.getRace() > 0) {
                object.put("race", PatientSettingConfigEnum.Race.values()[bean.getRace()].getName());
            }
            object.put("isPace", bean.isPacemaker());
            object.put("hisCode", "");
            if (!TextUtils.isEmpty(bean.getPatientId())) {
                object.put("patientId", bean.getPatientId());
            }
            if(!TextUtils.isEmpty(bean.getHeight())){
                object.put("heightDecimal",Integer.parseInt(bean.getHeight()));
            }
            if(!TextUtils.isEmpty(bean.getWeight())){
                object.put("weightDecimal",Integer.parseInt(bean.getWeight()));
            }
            object.put("medicalHistory", bean.getHistoryDescribed());
            object.put("ssn", "");
            object.put("updateSourceCode", "");
            object.put("medicate", bean.getNowUseMedicine());
            if (!TextUtils.isEmpty(bean.getOtherContent())) {
                object.put("other", bean.getOtherContent());
            }
            if (!TextUtils.isEmpty(bean.getPatientFrom())) {
                object.put("patientFromCode", bean.getPatientFrom());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * 构造病历信息json
     */
    public JSONObject makePatientCaseJSON(final PatientCaseBean caseBean) {
        // Builds the case part of an upload. The execute id is included only when the upload id is
        // longer than 5 characters, so "-1" and empty ids are left out.
        JSONObject object = new JSONObject();
        PatientInfoBean patientInfoBean = caseBean.getArchivesBean();
        caseBean.getCheckCaseWorkMode();
        try {
            object.put("nTestNo", patientInfoBean.getCheckNo());
            if (LoginManager.getInstance().getLoginInfoBean() != null) {//登陆用户信息
                object.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode());
                object.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName());
            }
            object.put("isUrgent", caseBean.isUrgent() ? 1 : 0);
            object.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            object.put("regId", "");
            object.put("serialNo", "");
            object.put("detectPoint", "");
            object.put("detectDep", patientInfoBean.getCheckDepartment());
            object.put("isAI", 1);
            if (!TextUtils.isEmpty(patientInfoBean.getAppointmentId())) {//预约有唯一预约id
                object.put("appointmentId", patientInfoBean.getAppointmentId());
            }
            // No work mode, or an empty code, is sent as real-time sampling.
            if (caseBean.getCheckCaseWorkMode() != null && !TextUtils.isEmpty(caseBean.getCheckCaseWorkMode().getCode())) {
                object.put("samplingCode", caseBean.getCheckCaseWorkMode().getCode());
            } else {
                object.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }
            if (!TextUtils.isEmpty(caseBean.getUploadId()) && caseBean.getUploadId().length() > 5) {
                object.put("ecgExecuteId", caseBean.getUploadId());
            }
            if (!TextUtils.isEmpty(caseBean.getUuid())) {
                object.put("originalUploadId", caseBean.getUuid());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getCheckNo())) {
                object.put("nTestNo", patientInfoBean.getCheckNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getInPatientNo())) {
                object.put("nAdNo", patientInfoBean.getInPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getOutPatientNo())) {
                object.put("nOutpatientNo", patientInfoBean.getOutPatientNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getBedNo())) {
                object.put("nBedNo", patientInfoBean.getBedNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPhysicalNumber())) {
                object.put("nExaminationNo", patientInfoBean.getPhysicalNumber());
            }
            if (LoginManager.getInstance().getLoginInfoBean() != null) {//登陆用户信息
                object.put("applyUserId", LoginManager.getInstance().getLoginInfoBean().getUserID());
            }
            if (LoginManager.getInstance().getLoginInfoBean() != null) {//登陆用户信息
                object.put("applyUserName", LoginManager.getInstance().getLoginInfoBean().getUserName());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getPatientFrom())) {
                object.put("patientFormCode", patientInfoBean.getPatientFrom());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getRegisterNo())) {
                object.put("nRegistrationCardNo", patientInfoBean.getRegisterNo());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getMedicalRecordNo())) {
                object.put("nCaseNo", patientInfoBean.getMedicalRecordNo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * 构造检查项目
     */
    public JSONArray makeEcgTestItems(final PatientCaseBean caseBean, boolean isUpdate) {
        // Builds the test item array for uploads and replacements. It returns an empty array when
        // the case has no path or the recording cannot be parsed. The print config comes from the
        // preview when one exists, else from a copy of the live config, and is adjusted to the
        // case before export. Plain cases give one item; extended cases give up to three.
        JSONArray arrayOut = new JSONArray();
        String ecgDataFilePath = caseBean.getEcgDataPath();
        String ecgDataFileResultPath = caseBean.getEcgDataResultPath();
        if (TextUtils.isEmpty(ecgDataFilePath)) {
            return arrayOut;
        }
        EcgDataInfoBean dataInfoBean = EcgDataManager.parseEcgDataFile(BaseApplication.getInstance(), ecgDataFilePath, false);
        if (dataInfoBean == null) {
            return arrayOut;
        }
        //一些枚举值收集
        EcgSettingBean ecgSettingBean;
        ConfigBean configBean = PreviewManager.getInstance().getConfigBean();
        if (configBean == null) {//有些用户不进预览页面，所以这里兼容
            configBean = (ConfigBean) SerializableUtils.copy(MainEcgManager.getInstance().getConfigBeanTemp());
        }
        EcgSettingConfigEnum.LeadType leadType = caseBean.getCheckCaseLeadType();
        EcgSettingConfigEnum.LeadShowStyleType leadShowStyleType = caseBean.getLeadShowStyle();
        PrintPreviewManager.getInstance().initConfigBean(configBean);
        ecgSettingBean = configBean.getEcgSettingBean();
        // Extended cases are drawn with the full lead set: the 15-lead extensions use
        // FORMAT_15_6_6_3 and the 18-lead one FORMAT_18_3_6.
        if (caseBean.getLeadExtendEnum() != null) {
            switch (caseBean.getLeadExtendEnum()) {
                case LEAD_EXTEND_15_RIGHT_CHEST:
                    leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT;
                    leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3;
                    break;
                case LEAD_EXTEND_ENUM_BACK:
                    leadType = EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER;
                    leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3;
                    break;
                case LEAD_EXTEND_ENUM_CHILD:
                    leadType = EcgSettingConfigEnum.LeadType.LEAD_15_CHILD;
                    leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3;
                    break;
                case LEAD_EXTEND_ENUM_18:
                    leadType = EcgSettingConfigEnum.LeadType.LEAD_18;
                    leadShowStyleType = EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_3_6;
                    break;
            }
        }
        ConfigBean newConfigBean = PrintPreviewManager.updateConfigBean(configBean, leadType,
                caseBean.getCheckCaseWorkMode(),
                leadShowStyleType,
                caseBean.getDrugTestPoints(),
                caseBean.getLeadRhythm1(),
                caseBean.getLeadRhythm2(),
                caseBean.getLeadRhythm3(),
                ecgSettingBean.getLeadSpeedType(),
                ecgSettingBean.getLeadGainType(),
                dataInfoBean.getFilterEmg() == null ? null : dataInfoBean.getFilterEmg(),
                dataInfoBean.getFilterLowpass(),
                dataInfoBean.getFilterAds(),
                dataInfoBean.getFilterAcOpenState(),
                dataInfoBean.getFilterAc());
        // The adjusted config becomes PrintPreviewManager's config before the exports and report
        // rendering below.
        PrintPreviewManager.getInstance().setConfigBean(newConfigBean);
        //根据模式构建JSON数据
        try {
            JSONObject item = new JSONObject();
            if (caseBean.getLeadExtendEnum() == null) {
                if (caseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                    item.put("functionType", ServerCheckItemCode.RR.getName());
                } else {
                    // For plain cases the item code follows the lead type recorded in the data
                    // file, not the case's lead type, with 12 leads as default.
                    switch (dataInfoBean.getLeadType()) {
                        case LEAD_6: {
                            item.put("functionType", ServerCheckItemCode.LEAD_6.getName());
                        }
                        break;
                        case LEAD_9: {
                            item.put("functionType", ServerCheckItemCode.LEAD_9.getName());
                        }
                        break;
                        case LEAD_15_CHILD: {
                            item.put("functionType", ServerCheckItemCode.LEAD_15_CHILD.getName());
                        }
                        break;
                        case LEAD_15_STANDARD_AFTER: {
                            item.put("functionType", ServerCheckItemCode.LEAD_15_STANDARD_AFTER.getName());
                        }
                        break;
                        case LEAD_15_STANDARD_RIGHT: {
                            item.put("functionType", ServerCheckItemCode.LEAD_15_STANDARD_RIGHT.getName());
                        }
                        break;
                        case LEAD_18: {
                            item.put("functionType", ServerCheckItemCode.LEAD_18.getName());
                        }
                        break;
                        case LEAD_12:
                        default: {
                            item.put("functionType", ServerCheckItemCode.LEAD_12.getName());
                        }
                        break;
                    }
                }
                //数据文件
                File xmlFile = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false, null,
                        caseBean.getArchivesBean(), null, dataInfoBean, caseBean.getCheckTime(), null, false);
                String content = FileUtil.read(xmlFile.getPath(), "utf-8");
                item.put("data", EncodeBase64.encode(content.getBytes()));
                // Result XML goes only into updates with a result file, and the PDF only when the
                // case is diagnosed.
                if (isUpdate && !TextUtils.isEmpty(ecgDataFileResultPath)) {
                    //结果文件
                    item.put("revisionData", EncodeBase64.encode(XmlUtil.makeResultXml(BaseApplication.getInstance(), caseBean, dataInfoBean.getLeadType()).getBytes(Charset.forName("utf-8"))));
                    //报告文件
                    if (caseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {//只有诊断的病例才有报告文件
                        MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(ecgDataFileResultPath, caseBean);
                        byte[] pdfBytes = FileUtil.getPdfContent(PrintPreviewManager.getInstance().reloadReport(BaseApplication.getInstance(), dataInfoBean.getEcgDataArray(), caseBean, macureResultBean, caseBean.getCheckTime(), ecgDataFileResultPath));
                        if (pdfBytes != null) {
                            item.put("pdfData", EncodeBase64.encode(pdfBytes));
                        }
                    }
                }
                arrayOut.put(item);
            } else {//加导的特殊处理：加导项、12导联项和长格式项
                item.put("functionType", Lead12ExtendUtils.getLeadUploadFunctionType(caseBean.getLeadExtendEnum()));
                item.put("data", "");
                item.put("revisionData", "");
                arrayOut.put(item);

                EcgDataInfoBean lead12InfoBean = Lead12ExtendUtils.getOriginEcgData(ecgDataFilePath);
                //数据文件
                File xmlFile = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false, null,
                        caseBean.getArchivesBean(), null, lead12InfoBean, caseBean.getCheckTime(), null, false);
                // A failed export leaves that item out instead of failing the array.
                if (xmlFile != null) {
                    JSONObject long12Item = new JSONObject();
                    String content12_1 = FileUtil.read(xmlFile.getPath(), "utf-8");
                    long12Item.put("functionType", ServerCheckItemCode.LEAD_12.getName());
                    long12Item.put("data", EncodeBase64.encode(content12_1.getBytes()));
                    if (isUpdate && !TextUtils.isEmpty(ecgDataFileResultPath)) {
                        //结果文件
                        long12Item.put("revisionData", EncodeBase64.encode(XmlUtil.makeResultXml(BaseApplication.getInstance(), caseBean, lead12InfoBean.getLeadType()).getBytes()));
                        //报告文件
                        if (caseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES) {//只有诊断的病例才有报告文件
                            MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(ecgDataFileResultPath, caseBean);
                            // The report PDF is drawn from the merged 12-lead data that
                            // Lead12ExtendUtils builds from the recording.
                            short[][] data = Lead12ExtendUtils.getMerge12EcgData(ecgDataFilePath);
                            byte[] pdfBytes = FileUtil.getPdfContent(PrintPreviewManager.getInstance().reloadReport(BaseApplication.getInstance(), data, caseBean, macureResultBean, caseBean.getCheckTime(), ecgDataFileResultPath));
                            if (pdfBytes != null) {
                                long12Item.put("pdfData", EncodeBase64.encode(pdfBytes));
                            }
                        }
                    }
                    arrayOut.put(long12Item);
                }
                //长格式通道数据
                EcgDataInfoBean modifyEcgDataInfoBean = Lead12ExtendUtils.getModifyEcgData(ecgDataFilePath);
                File xmlLongFile = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false, null,
                        caseBean.getArchivesBean(), null, modifyEcgDataInfoBean, caseBean.getCheckTime(), caseBean.getLeadExtendEnum(), false);
                if (xmlLongFile != null) {
                    JSONObject long15Item = new JSONObject();
                    String content15 = FileUtil.read(xmlLongFile.getPath(), "utf-8");
                    long15Item.put("functionType", ServerCheckItemCode.HIGH_EXTEND.getName());
                    long15Item.put("data", EncodeBase64.encode(content15.getBytes()));
                    arrayOut.put(long15Item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KLog.i("MyTag", "item_size:" + arrayOut.length());
        return arrayOut;
    }


    /**
     * 重传病例
     */
    @Override
    public void replaceCase(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBack){
        // Replaces the data of an uploaded case. It sends the test items without results (isUpdate
        // false) to the replace URL. On success the recording moves to the MD5 of the returned id,
        // after any file already at that path is deleted.
        try{
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            JSONObject object = new JSONObject();
            object.put("ecgExecuteId", patientCaseBean.getUploadId());
            object.put("patientId", patientInfoBean.getPatientId());
            if (patientCaseBean.getCheckCaseWorkMode() != null && !TextUtils.isEmpty(patientCaseBean.getCheckCaseWorkMode().getCode())) {
                object.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            } else {
                object.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }
            // An empty item array means the recording is unusable, so nothing is sent.
            JSONArray arrayJson = makeEcgTestItems(patientCaseBean, false);
            if (arrayJson.length()==0) {
                // 上传失败，原始数据不可用
                if (callBack != null) {
                    callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                }
                return;
            }
            object.put("ecgtestItems", arrayJson);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getReplaceCaseUrl(), object.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                boolean isOk = false;
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    KLog.i("MyTag", "uploadDataSimple->onSuccess:" + response.getMessage());
                    if (!response.isSucceed() && !response.isRepetitionUpload()) {
                        isOk = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (callBack != null) {
                            callBack.callBackFail(response.getMessage());
                        }
                        return;
                    }
                    // A repeated upload deletes the local row and reports success with null.
                    if(response.isRepetitionUpload()){
                        //重复提交直接删除本地数据
                        PatientCaseDaoLocal.deleteItem(patientCaseBean);
                        if (callBack != null) {
                            callBack.callBackSuccess(null);
                        }
                        return;
                    }
                    String uuid = response.getData();
                    ContentValues values;
                    String md5 = EncodeMD5.getMd5(uuid);
                    String newEcgDataPath = SdLocal.getDataDatPath(context, String.format("%s", md5));

                    File newDataFile = new File(newEcgDataPath);
                    // Any file already at the target path is removed before the rename.
                    if (newDataFile.exists()) {
                        newDataFile.delete();
                    }
                    File oldDataFile = new File(patientCaseBean.getEcgDataPath());
                    boolean isExist = oldDataFile.exists();
                    if (isExist) {
                        oldDataFile.renameTo(new File(newEcgDataPath));
                        //更新数据库文件路径
                        patientCaseBean.setEcgDataPath(newEcgDataPath);
                        values = new ContentValues();
                        values.put("ecgDataPath", newEcgDataPath);
                        PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                    }
                    //更新病例上传状态
                    isOk = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, uuid);
                    patientCaseBean.setUploadId(uuid);
                    patientCaseBean.getArchivesBean().setUploadId(uuid);
                    patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                    if (isOk && callBack != null) {
                        callBack.callBackSuccess(null);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    //更新上传状态为失败
                    isOk = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    KLog.d(response);
                    if (callBack != null) {
                        callBack.callBackFail(response);
                    }
                }
            });
        }catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            if (callBack != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    @Override
    public void replace12LeadExtend(Context context, PatientCaseBean patientCaseBean, CallBackCommon callBack) {
        // Extended-lead variant of replaceCase: the same request, but the recording keeps its
        // path. The row and MMKV store that path under the returned upload id.
        try {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            JSONObject object = new JSONObject();
            object.put("ecgExecuteId", patientCaseBean.getUploadId());
            object.put("patientId", patientInfoBean.getPatientId());
            if (patientCaseBean.getCheckCaseWorkMode() == null || TextUtils.isEmpty(patientCaseBean.getCheckCaseWorkMode().getCode())) {
                object.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            } else {
                object.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            }
            JSONArray arr = makeEcgTestItems(patientCaseBean, false);
            if (arr.length() == 0) {
                if (null != callBack) {
                    callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                }

                return;
            }

            object.put("ecgtestItems", arr);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getReplaceCaseUrl(), object.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                private boolean flag = false;

                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    KLog.i("MyTag", "uploadDataSimple->onSuccess:" + response.getMessage());
                    if (!response.isSucceed() && !response.isRepetitionUpload()) {
                        flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (null != callBack) {
                            callBack.callBackFail(response.getMessage());
                        }

                        return;
                    }
                    if (response.isRepetitionUpload()) {
                        PatientCaseDaoLocal.deleteItem(patientCaseBean);
                        if (null != callBack) {
                            callBack.callBackSuccess(null);
                        }

                        return;
                    }
                    String uploadId = response.getData();
                    ContentValues values = new ContentValues();
                    values.put("ecgDataPath", patientCaseBean.getEcgDataPath());
                    PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, uploadId);
                    MMKV.defaultMMKV().encode("UPLOADID_" + uploadId, patientCaseBean.getEcgDataPath());
                    patientCaseBean.setUploadId(uploadId);
                    patientCaseBean.getArchivesBean().setUploadId(uploadId);
                    patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                    if (flag && null != callBack) {
                        callBack.callBackSuccess(null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    KLog.d(msg);
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                }
            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            if (null != callBack) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    @Override
    public void cancelQueryGetTime() {
        // Same shutdown steps as cancelQueryStatus, applied to the hourly clock sync, and nulls
        // the field so cardiotGetTime can start it again.
        if (queryResultGetTimer != null) {
            // 关闭线程池
            try {
                queryResultGetTimer.shutdown();
                if (!queryResultGetTimer.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultGetTimer.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                queryResultGetTimer.shutdownNow();
                queryResultGetTimer = null;
            }
        }
    }


    @Override
    public void cancelQueryGetTimeRetry() {
        // Same shutdown steps for the 10-second retry loop. ServicesInfo calls this on every
        // reply.
        if (queryResultGetRetryTimer != null) {
            // 关闭线程池
            try {
                queryResultGetRetryTimer.shutdown();
                if (!queryResultGetRetryTimer.awaitTermination(0, TimeUnit.MILLISECONDS)) {
                    queryResultGetRetryTimer.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                queryResultGetRetryTimer.shutdownNow();
                queryResultGetRetryTimer = null;
            }
        }
    }


    @Override
    public void cardiotGetTimeRetry(Context context) {
        // Starts the 10-second retry loop, first run after 5 s. Each run hands ServicesInfo to
        // ThreadManager while automatic date is on. A running loop is not started twice.
        init(context);
        if (queryResultGetRetryTimer == null) {
            //新开一条线程去定时请求
            queryResultGetRetryTimer = new ScheduledThreadPoolExecutor(1);
            queryResultGetRetryTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The timer thread only queues the request, so a slow reply does not hold up
                    // the next tick. Several requests can therefore be in flight at once.
                    KLog.d("Corin", "主动更新网络时间22222++++");
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getAutoDate()) {
                        ThreadManager.execute(new Runnable() {
                            @Override
                            public void run() {
                                RemoteDiagnosisManager.getInstance().ServicesInfo();
                            }
                        });

                    }
                }
            }, 5000, TIMER_QUERY_RESULT_GETTIME_RETRY, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Same as cardiotGetTimeRetry, but it repeats every 3,600,000 ms, that is once an hour, after a 5
     * s start delay.
     */
    @Override
    public void cardiotGetTime(Context context) {
        // Starts the hourly loop; a running loop is not started twice.
        init(context);
        if (queryResultGetTimer == null) {
            //新开一条线程去定时请求
            queryResultGetTimer = new ScheduledThreadPoolExecutor(1);
            queryResultGetTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    KLog.d("Corin", "主动更新网络时间++++");
                    // With automatic date off the run does nothing, but the timer keeps firing
                    // every hour.
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getAutoDate()) {
                        ThreadManager.execute(new Runnable() {
                            @Override
                            public void run() {
                                RemoteDiagnosisManager.getInstance().ServicesInfo();
                            }
                        });

                    }

                }
            }, 5000, TIMER_QUERY_RESULT_GETTIME, TimeUnit.MILLISECONDS);
        }
    }


    @Override
    public void startQueryHeartbeatStatus(Context context) {
        // Starts the three-minute heartbeat, first run after 5 s. A run sends only in net mode,
        // when not logged in offline, and while the screen is on.
        init(context);
        if (heartBeatTimer == null) {
            //新开一条线程发送定时请求
            heartBeatTimer = new ScheduledThreadPoolExecutor(1);
            heartBeatTimer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE
                            && !LoginManager.getInstance().isOfflineLogin() && AppReceiver.getInstance().isScreenOn()) {
                        cardiotHeartbeat(context);
                    }
                }
            }, 5000, TIMER_QUERY_RESULT_HEARTBEAT, TimeUnit.MILLISECONDS);
        }
    }


    @Override
    public void cardiotHeartbeat(Context context) {
        // Takes the server address from the CardioT settings when the AI server is CARDIOT, else
        // from the general server settings, and posts a fixed version query to the test URL.
        boolean isCardiot = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.CARDIOT;
        String ip, port;
        if (isCardiot) {
            ip = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerIP();
            port = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getCardioTServerPort();

        } else {
            ip = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerIP();
            port = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort();

        }
        String url = SettingUtil.getTestServerUrl(ip, port, isCardiot);
        KLog.d("Corin", url);
        JSONObject params = new JSONObject();
        try {
            params.put("type", SettingUtil.getCheckUpgradeType(isCardiot));
            params.put("versionCode", 1);
            params.put("versionName", "0.0.0.1");
        } catch (Exception e) {
            e.printStackTrace();
        }

        KLog.d("Corin", "心跳+++++");
        // The observer message fires before the request, whatever its outcome, and both handlers
        // ignore the reply.
        ObserverManager.getInstance().notifyAsync("notify_update_heart_beat", null, null);
        OkHttpNetUtils.get().postJson(context, url, params.toString(), new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }


    @Override
    public void drugTestDetailAll(PatientCaseBean patientCaseBean, CallBackCommon callBack, String ecgExecuteId, boolean isUpload) {

        // Fetches a drug-test check's detail by execute id. The first test item supplies the check
        // code and item id. With isUpload the upload starts through drugTestUploadConfig.
        // Otherwise the injection data in the item's memo is stored on the bean and row, and the
        // download starts through drugTestDownloadConfig. A missing test id or item id fails with
        // the server message.
        JSONObject object = new JSONObject();
        try {
            object.put("ecgExecuteId", ecgExecuteId);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestDetailAllUrl(), object.toString(), new GsonResponseHandler<ResponseCardIotDataBean<ServerCardIotPatientCase>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<ServerCardIotPatientCase> response) {
                    if (response.isSucceed() && response.getData() != null) {
                        try {
                            KLog.d(
                                    "mo-an 查询成功",
                                    statusCode,
                                    response.getData(),
                                    response.getData().getEcgtestId(),
                                    response.getMessage());
                            // get(0) needs at least one test item. An empty list throws, and the
                            // catch reports callBackFail(null).
                            String ecgtestItemCode = response.getData().getEcgtestItem().get(0).getCheckItemCode();
                            String ecgtestId = response.getData().getEcgtestId();
                            String ecgtestItemId = response.getData().getEcgtestItem().get(0).getEcgtestItemId();

                            if (TextUtils.isEmpty(ecgtestId) || TextUtils.isEmpty(ecgtestItemId)) {
                                if (null != callBack) {
                                    callBack.callBackFail(response.getMessage());
                                }
                            } else {
                                if (isUpload) {
                                    drugTestUploadConfig(patientCaseBean, callBack, ecgExecuteId, ecgtestId, ecgtestItemId);

                                } else {
                                    // The memo's injectionPos is itself JSON text holding
                                    // DrugTestSamplePoints and the injection second, the shape
                                    // drugTestUploadFinish writes.
                                    JSONObject extensionMemo = new JSONObject(response.getData().getEcgtestItem().get(0).getExtensionMemo());

                                    JSONObject injectionPos = new JSONObject(extensionMemo.getString("injectionPos"));
                                    String drugTestPoints = injectionPos.getString("DrugTestSamplePoints");
                                    int injectionPosSeconds = injectionPos.getInt("injectionPos");
                                    patientCaseBean.setDrugTestPoints(drugTestPoints);
                                    patientCaseBean.setInjectionPos(injectionPosSeconds);
                                    boolean result = PatientCaseDaoLocal.updateEcgDataItem(ecgExecuteId, drugTestPoints);
                                    KLog.d("mo-an injectionPos: ",
                                            patientCaseBean.getId(),
                                            injectionPosSeconds,
                                            result);
                                    drugTestDownloadConfig(patientCaseBean, callBack, ecgExecuteId, ecgtestItemCode, ecgtestItemId);

                                }
                            }
                        } catch (Exception e) {
                            if (null != callBack) {
                                callBack.callBackFail(null);
                            }

                            KLog.e("mo-an" + Log.getStackTraceString(e));
                        }
                    } else {
                        if (null != callBack) {
                            callBack.callBackFail(response.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    KLog.d("mo-an 查询失败", msg);
                    // Transport failures mark the case failed even in download mode.
                    PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                }
            });
        } catch (Exception e) {
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }

            KLog.e("mo-an" + Log.getStackTraceString(e));
        }
    }


    public void drugTestUploadConfig(PatientCaseBean patientCaseBean, CallBackCommon callBack, String ecgExecuteId, String ecgTestId, String ecgTestItemId) {
        //开始上传配置信息
        JSONObject object = new JSONObject();
        // First step of the chunked upload. It sends the file size, name and an MD5 of the file
        // keyed by the test id, and gets back an upload code and chunk size. The file is then
        // split into chunks of that size in a cache folder named after the current time, and the
        // chunks go to drugTestUploadTransfer.
        String path = patientCaseBean.getEcgDataPath();
        File file = new File(path);
        try {
            long fileSize = (long) FileSizeUtil.getFileOrFilesSize(path, 1);
            String md5 = EncodeMD5.encryptFile(path, ecgTestId);

            object.put("ecgtestId", ecgTestId);
            // upDateCheckItemCode adds checkItemCode, which drugTestUploadFinish reads back from
            // this object.
            RemoteDiagnosisCardIotManager.this.upDateCheckItemCode(object, patientCaseBean);//修改检测规格
            object.put("ecgtestItemId", ecgTestItemId);
            object.put("fileSize", fileSize);
            object.put("fileName", file.getName());
            object.put("fileMd5", md5);
            KLog.d("mo-an 文件路径:",
                    path + "   大小：" + fileSize + "  md5: " + md5 + "  json:" + object.toString());
            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestUploadConfigUrl(), object.toString(), new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject json) {
                    try {
                        JSONObject data = json.getJSONObject("data");
                        String uploadCode = data.getString("uploadCode");
                        int chunkSize = data.getInt("chunkSize");
                        // uploadCode, chunkSize and ecgExecuteId are added to the same object, so
                        // drugTestUploadFinish and drugTestUploadFinishAll read every field from
                        // it.
                        object.put("uploadCode", uploadCode);
                        object.put("chunkSize", chunkSize);
                        object.put("ecgExecuteId", ecgExecuteId);
                        KLog.d("mo-an 请求成功参数 ",
                                uploadCode,
                                chunkSize,
                                new File(path).exists());

                        //文件分割处理
                        FileCutUtils fileCutUtils = new FileCutUtils();
                        // Each upload splits into its own timestamped folder, which is deleted
                        // after the last chunk succeeds.
                        fileCutUtils.setPath(fileCutUtils.getUpFileCathePath() + "/" + System.currentTimeMillis(), true);
                        fileCutUtils.getSplitFile(file, chunkSize);

                        drugTestUploadTransfer(patientCaseBean, callBack, object, fileCutUtils);
                    } catch (Exception e) {
                        if (null != callBack) {
                            callBack.callBackFail(null);
                        }

                        KLog.e("mo-an" + Log.getStackTraceString(e));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    KLog.d("mo-an 请求失败 ", errorCode + "   response:" + msg);
                    PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                }
            });
        } catch (Exception e) {
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }

            KLog.e("mo-an" + Log.getStackTraceString(e));
        }
    }


    public void drugTestUploadTransfer(PatientCaseBean patientCaseBean, CallBackCommon callBack, JSONObject object, FileCutUtils fileCutUtils) {
        try {
            // Starts the chunk chain at index 0. The form fields go in a TreeMap that first holds
            // only the upload code.
            TreeMap<String, String> dataMap = new TreeMap<>();
            List<File> fileList = fileCutUtils.getLittleFileList();
            dataMap.put("uploadCode", object.getString("uploadCode"));
            drugTestUploadTransfer(patientCaseBean, callBack, object, dataMap, fileList, 0, fileCutUtils);
        } catch (Exception e) {
            KLog.e("mo-an" + Log.getStackTraceString(e));
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    public void drugTestUploadTransfer(PatientCaseBean patientCaseBean, CallBackCommon callBack, JSONObject object, TreeMap<String, String> dataMap, List<File> fileList, int index, FileCutUtils fileCutUtils) {
        // Uploads one chunk with its index and size. Each success starts the next chunk, so chunks
        // go one at a time in order. After the last one, at index size - 1, the temp folder is
        // deleted and drugTestUploadFinish runs. With three chunks, indices 0, 1 and 2 are sent
        // and the finish follows 2. Any failure marks the case failed and stops the chain.
        try {
            // An empty chunk list makes get(0) throw, which the catch reports as an upload
            // failure.
            File file = fileList.get(index);
            // dataMap is shared and rewritten for each chunk. The success check reads chunkIndex
            // back from it, which still holds this chunk's index because the next request starts
            // only after this reply.
            dataMap.put("chunkIndex", index + "");
            dataMap.put("chunkSize", (long) FileSizeUtil.getFileOrFilesSize(file, 1) + "");
            int nextIndex = index + 1;
            OkHttpNetUtils.get().upload(SettingUtil.getDrugTestUploadTransferUrl(), dataMap, file, new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    if (response.isSucceed()) {
                        if (Objects.equals(dataMap.get("chunkIndex"), (fileList.size() - 1) + "")) {
                            fileCutUtils.deleteFileList(fileCutUtils.getPath());//删除临时文件夹
                            drugTestUploadFinish(patientCaseBean, callBack, object);
                        } else {
                            drugTestUploadTransfer(patientCaseBean, callBack, object, dataMap, fileList, nextIndex, fileCutUtils);
                        }
                        KLog.d("mo-an drugTestUploadTransfer成功:",
                                dataMap.get("chunkIndex"),
                                Objects.equals(dataMap.get("chunkIndex"), fileList.size() + ""),
                                response.getMessage());
                    } else {
                        PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (null != callBack) {
                            callBack.callBackFail(response.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                    if (null != callBack) {
                        callBack.callBackFail(msg);
                    }
                    KLog.d("mo-an drugTestUploadTransfer:", msg);
                }
            });
        } catch (Exception e) {
            KLog.e("mo-an" + Log.getStackTraceString(e));
            if (null != callBack && null != context) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }

    }


    /**
     * 药物测试数据上传
     */
    public void drugTestUploadFinish(PatientCaseBean patientCaseBean, CallBackCommon callBack, JSONObject jsonObject) {
        // Tells the server that all chunks of the wave file are in, sending the upload code, file
        // MD5 and injection data. On success drugTestUploadFinishAll completes the check.
        try {
            JSONObject jsonObjectChild = new JSONObject();

            String uploadCode = jsonObject.getString("uploadCode");
            jsonObjectChild.put("ecgtestId", jsonObject.getString("ecgtestId"));
            jsonObjectChild.put("checkItemCode", jsonObject.getString("checkItemCode"));
            jsonObjectChild.put("ecgtestItemId", jsonObject.getString("ecgtestItemId"));
            jsonObjectChild.put("uploadCode", uploadCode);
            jsonObjectChild.put("fileMd5", jsonObject.getString("fileMd5"));


            // injectionPos is sent as JSON text holding injectionPos and DrugTestSamplePoints, the
            // shape drugTestDetailAll and convertServerPatientCaseToLocal read back.
            JSONObject injectionPosJson = new JSONObject();
            injectionPosJson.put("injectionPos", patientCaseBean.getInjectionPos());
            injectionPosJson.put("DrugTestSamplePoints", patientCaseBean.getDrugTestPoints());
            jsonObjectChild.put("injectionPos", injectionPosJson.toString());

            KLog.d("ann-ro 数据上传完后参数", jsonObjectChild.toString());

            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestUploadFinishUrl(),
                    jsonObjectChild.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                            if (response.isSucceed()) {
                                drugTestUploadFinishAll(patientCaseBean, callBack, jsonObject, uploadCode);
                            } else {
                                //更新为失败
                                PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                                if (callBack != null) {
                                    callBack.callBackFail(response.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestUploadFinish:", error_msg);
                            //更新为失败
                            PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    /**
     * 药物测试数据上传
     */
    public void drugTestUploadFinishAll(final PatientCaseBean patientCaseBean, final CallBackCommon callBack, JSONObject jsonObject, final String uploadCode) {
        // Completes the drug-test upload by execute id. On success the recording is renamed after
        // the MD5 of the execute id. The case goes back to ANALYSIS_NO with no signature or result
        // path, and the row is updated through updateDrugTestData.
        JSONObject jsonObjectChild = new JSONObject();
        try {

            final String ecgExecuteId = jsonObject.getString("ecgExecuteId");
            jsonObjectChild.put("ecgExecuteId", ecgExecuteId);

            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestUploadFinishAllUrl(),
                    jsonObjectChild.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        boolean flag = false;

                        @RequiresApi(api = Build.VERSION_CODES.O)
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                            if (!response.isSucceed() && callBack != null) {
                                callBack.callBackFail(null);
                            } else {
                                //ecgDataPath心电文件更改命名相关
                                KLog.d("ann-ro drugTestUploadFinishAll 上传成功: ", response.getMessage(), response.getData(), patientCaseBean.getEcgDataPath());
                                String md5 = EncodeMD5.getMd5(ecgExecuteId);

                                String fullFilePath = SdLocal.getDataDatPath(context, String.format("%s", md5));
                                File file = new File(patientCaseBean.getEcgDataPath());
                                if (file.exists()) {
                                    file.renameTo(new File(fullFilePath));
                                    patientCaseBean.setEcgDataPath(fullFilePath);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("ecgDataPath", fullFilePath);
                                    PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), contentValues);
                                }

                                //更新为成功
                                patientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
                                patientCaseBean.setUserSign(null);
                                patientCaseBean.setEcgDataResultPath(null);

                                flag = PatientCaseDaoLocal.updateDrugTestData(UploadStateEnum.UPLOAD_SUCCESS, ecgExecuteId, patientCaseBean);
                                KLog.d("ann-ro drugTestUploadFinishAll 上传更新数据库: ", patientCaseBean.getEcgDataResultPath(), flag, fullFilePath, file.exists(), patientCaseBean.getId(), uploadCode, ecgExecuteId, md5);

                                patientCaseBean.setUploadId(ecgExecuteId);
                                patientCaseBean.getArchivesBean().setUploadId(ecgExecuteId);
                                patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);

                                if (callBack != null) {
                                    callBack.callBackSuccess(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestUploadFinishAll onFailure上传失败: ", error_msg);
                            //更新为失败
                            flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(),
                                    UploadStateEnum.UPLOAD_FAIL, "");
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    /**
     * 药物测试数据下载
     */
    public void drugTestDownloadConfig(final PatientCaseBean patientCaseBean, final CallBackCommon callBack, String ecgExecuteId, String checkItemCode, String ecgtestItemId) {
        // Asks for the wave file's download code and size. Files no larger than
        // drugTestDownMaxSize go straight to the data folder, and larger ones to a cache folder
        // named after the current time. The first request covers offsets 0 to drugTestDownMaxSize.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ecgExecuteId", ecgExecuteId);
            jsonObject.put("checkItemCode", checkItemCode);
            jsonObject.put("ecgtestItemId", ecgtestItemId);
            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestDownloadConfigUrl(),
                    jsonObject.toString(),
                    new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            KLog.d("ann-ro drugTestDownloadConfig 获取下载码: ", response);
                            try {
                                JSONObject data = response.getJSONObject("data");
                                String waveFileCode = data.getString("waveFileCode");
                                long wavefileSize = data.getLong("wavefileSize");
                                data.getString("resultFileCode");
                                // downloadCode is added to the shared object, where
                                // drugTestDownloadFinish reads it.
                                jsonObject.put("downloadCode", waveFileCode);
                                FileCutUtils fileCutUtils = new FileCutUtils();
                                String filePath = SdLocal.getDataFolder(context);

                                if (wavefileSize > drugTestDownMaxSize) {
                                    String downFileCathePath = fileCutUtils.getDownFileCathePath();
                                    filePath = downFileCathePath + "/" + System.currentTimeMillis();
                                }
                                drugTestDownloadTransfer(patientCaseBean, callBack, jsonObject, waveFileCode, wavefileSize, 0, drugTestDownMaxSize, fileCutUtils, filePath);

                            } catch (Exception e) {
                                KLog.e("ann-ro" + Log.getStackTraceString(e));
                                if (callBack != null) {
                                    callBack.callBackFail(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestUploadFinishAll onFailure上传失败: ", error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    /**
     * 药物测试数据下载
     */
    public void drugTestDownloadTransfer(final PatientCaseBean patientCaseBean, final CallBackCommon callBack, final JSONObject jsonObject, final String waveFileCode,
                                         final long wavefileSize, final long fromSize, long toSize, FileCutUtils fileCutUtils, String thisFilePath) {
        // Downloads one range of the wave file. A small file is saved once as the MD5 of the
        // upload id plus .dat, then parsed and saved again on a worker thread while
        // drugTestDownloadFinish is sent. A large file is fetched in ranges that are added to the
        // piece list and merged into the data file after the last range.
        try {
            Map<String, String> params = new HashMap<>();
            params.put("downloadCode", waveFileCode);

            String fName = EncodeMD5.getMd5(patientCaseBean.getUploadId()) + ".dat";
            // Pieces of a large file are named after their start offset: 0.dat, then 5242881.dat,
            // and so on.
            if (wavefileSize > drugTestDownMaxSize) {
                fName = fromSize + ".dat";
                fileCutUtils.setPath(thisFilePath, false);
            }
            KLog.d("ann-ro 下载文件", fName, thisFilePath);
            final long to = toSize;
            String finalThisFilePath = thisFilePath;
            OkHttpNetUtils.get().downloadFile(context, SettingUtil.getDrugTestDownloadTransferUrl(), params, fName, thisFilePath, fromSize, to,
                    new DownloadResponseHandler() {
                        @Override
                        public void onFinish(File downloadFile) {
                            if (downloadFile.exists()) {
                                try {
                                    if (wavefileSize <= drugTestDownMaxSize) {
                                        // Parsing runs on ThreadManager while
                                        // drugTestDownloadFinish is sent at once, so the callback
                                        // can arrive before the file is saved again.
                                        ThreadManager.execute(new Runnable() {
                                            public void run() {
                                                //心电文件解析
                                                String fullFilePath = SdLocal.getDataDatPath(context, String.format("%s", EncodeMD5.getMd5(patientCaseBean.getUploadId())));
                                                patientCaseBean.setEcgDataPath(fullFilePath);
                                                EcgDataInfoBean ecgDataBean = EcgDataManager.parseEcgDataFile(context, fullFilePath, false);
                                                KLog.d("ann-ro 心电文件解", ecgDataBean.getLeadType());
                                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance()
                                                        , fullFilePath, ecgDataBean, patientCaseBean.getArchivesBean());

                                                KLog.d("ann-ro drugTestDownloadTransfer 下载文件: ", fullFilePath, new File(fullFilePath).exists() + "  " + downloadFile.length());
                                            }
                                        });
                                        drugTestDownloadFinish(callBack, jsonObject);

                                    } else {
                                        fileCutUtils.getLittleFileList().add(downloadFile);
                                        long revolveTo = to;
                                        // With the 5,242,880-byte limit and a 12,000,000-byte
                                        // file: the first range runs from 0 to 5,242,880. The next
                                        // runs from 5,242,881 to 5,242,880 + 5,242,880 + 1 =
                                        // 10,485,761. The remaining 1,514,239 bytes are within the
                                        // limit, so the last range runs from 10,485,762 to
                                        // 12,000,000, and then the pieces are merged.
                                        if (to < wavefileSize) {
                                            if (wavefileSize - to > drugTestDownMaxSize) {
                                                revolveTo = to + drugTestDownMaxSize + 1;
                                            } else {
                                                revolveTo = wavefileSize;
                                            }
                                            KLog.d("ann-ro drugTestDownloadTransfer 下载多个文件: ", downloadFile.getName() + "  " + downloadFile.length(), to + 1, revolveTo);
                                            drugTestDownloadTransfer(patientCaseBean, callBack, jsonObject, waveFileCode, wavefileSize, to + 1, revolveTo, fileCutUtils, finalThisFilePath);
                                        } else {
                                            String fullFilePath = SdLocal.getDataDatPath(context, String.format("%s", EncodeMD5.getMd5(patientCaseBean.getUploadId())));
                                            // The pieces are merged in the order they were added
                                            // to the list, which is the order of their ranges.
                                            boolean isSucess = fileCutUtils.merge(fullFilePath, fileCutUtils.getLittleFileList());
                                            KLog.d("ann-ro 心电文件合并是否成功", isSucess, "合并文件大小：" + new File(fullFilePath).length());
                                            if (isSucess) {
                                                // Piece files are deleted and the merged file is
                                                // parsed on a worker thread, while the finish
                                                // request is sent at once.
                                                ThreadManager.execute(new Runnable() {
                                                    public void run() {
                                                        //合并文件删除碎片文件
                                                        fileCutUtils.deleteFileList(fileCutUtils.getPath());

                                                        //心电文件解析
                                                        patientCaseBean.setEcgDataPath(fullFilePath);
                                                        EcgDataInfoBean ecgDataBean = EcgDataManager.parseEcgDataFile(context, fullFilePath, false);
                                                        EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance()
                                                                , fullFilePath, ecgDataBean, patientCaseBean.getArchivesBean());

                                                    }
                                                });
                                                drugTestDownloadFinish(callBack, jsonObject);

                                            } else {
                                                if (callBack != null) {
                                                    callBack.callBackFail(null);
                                                }
                                            }
                                        }

                                    }
                                } catch (Exception e) {
                                    KLog.e("ann-ro " + Log.getStackTraceString(e));
                                    if (callBack != null) {
                                        callBack.callBackFail(null);
                                    }
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.callBackFail(null);
                                }
                            }
                        }

                        @Override
                        public void onProgress(long currentBytes, long totalBytes) {
                            KLog.d("ann-ro drugTestDownloadTransfer 下载文件进度: ", currentBytes, totalBytes);
                        }

                        @Override
                        public void onFailure(String error_msg) {
                            KLog.e("ann-ro " + error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro " + Log.getStackTraceString(e));
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    /**
     * 药物测试数据下载
     */
    public void drugTestDownloadFinish(final CallBackCommon callBack, JSONObject jsonObject) {
        // Confirms the download with the execute id (sent as ecgtestId), the check code, the item
        // id and the download code, all collected in jsonObject by earlier steps.
        JSONObject jsonObjectChild = new JSONObject();
        try {
            jsonObjectChild.put("ecgtestId", jsonObject.getString("ecgExecuteId"));
            jsonObjectChild.put("checkItemCode", jsonObject.getString("checkItemCode"));
            jsonObjectChild.put("ecgtestItemId", jsonObject.getString("ecgtestItemId"));
            jsonObjectChild.put("downloadCode", jsonObject.getString("downloadCode"));

            OkHttpNetUtils.get().postJson(context, SettingUtil.getDrugTestDownloadFinishUrl(),
                    jsonObjectChild.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                            if (!response.isSucceed() && callBack != null) {
                                callBack.callBackFail(null);
                            } else {
                                KLog.d("ann-ro drugTestDownloadFinish 下载成功: ", callBack != null, response.getMessage(), response.getData());
                                if (callBack != null) {
                                    callBack.callBackSuccess(null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg) {
                            KLog.d("ann-ro drugTestDownloadFinish onFailure上传失败: ", error_msg);
                            if (callBack != null) {
                                callBack.callBackFail(null);
                            }
                        }
                    });
        } catch (Exception e) {
            KLog.e("ann-ro" + Log.getStackTraceString(e), callBack != null, context != null);
            if (callBack != null && context != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }


    @Override
    public void ServicesInfo() {
        // Fetches the server time and sets the device clock to that time plus half the request
        // round trip. Every reply cancels the retry loop. A succeeded reply then starts the hourly
        // loop, which stays as it is if already running. A transport failure stops the hourly loop
        // and starts the 10-second retry.
        KLog.d("Marten", "获取时间及服务器版本");
        try {
            long oldDateTime = System.currentTimeMillis();
            OkHttpNetUtils.get().postJson(context, SettingUtil.getServicesInfo(), "{}", new GsonResponseHandler<ResponseCardIotDataBean<CardIotServicesInfo>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<CardIotServicesInfo> response) {
                    cancelQueryGetTimeRetry();
                    long dateTime = System.currentTimeMillis();
                    if (!response.isSucceed()) {
                        // A rejected reply has already cancelled the retry and starts no hourly
                        // loop, so no sync runs again until something else calls ServicesInfo or a
                        // timer starter.
                        return;
                    }
                    CardIotServicesInfo data = response.getData();
                    // Worked example: sent at 1,000 ms, answered at 1,400 ms, server time 50,000.
                    // The round trip is 400, so the clock is set to 50,200.
                    long roundTrip = Math.abs(dateTime - oldDateTime);
                    // CURRENT_TIME must be epoch milliseconds as text, or parseLong throws inside
                    // the handler.
                    long serverTime = Long.parseLong(data.getCURRENT_TIME());
                    KLog.d("Marten", "DateTime:" + serverTime);
                    try {
                        // Errors from setting the clock are rethrown unchecked from the handler.
                        SystemDateTime.setDateTime(serverTime + (roundTrip / 2));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("请求时间:%s 转换后:%s---获取时间:%s 转换后:%s---当前时间:%s 转换后:%s", oldDateTime
                            , DateUtil.stringFromDate(new Date(oldDateTime), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                            , dateTime, DateUtil.stringFromDate(new Date(dateTime), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                            , serverTime + roundTrip / 2, DateUtil.stringFromDate(new Date(serverTime + roundTrip / 2), "yyyy-MM-dd'T'HH:mm:ss.SSS")));
                    KLog.d("Marten", "ServicesInfo成功");

                    cardiotGetTime(BaseApplication.getInstance());
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    KLog.d("ServicesInfo失败：" + error_msg);
                    cancelQueryGetTime();
                    cardiotGetTimeRetry(context);
                }

            });
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
            KLog.e("CardIotReceiverAdd失败", e);
        }
    }


    /**
     * 性别转网络码
     */
    public static String getNetGender(int sex) {
        // Turns a local sex number into the server code: 0 and 1 get their codes, and every other
        // value gets 00160003, which the builders also send when sex is optional.
        String gender = "00160003";
        if (sex == 0) {
            gender = "00160001";
        } else if (sex == 1) {
            gender = "00160002";
        }
        return gender;
    }


    /**
     * 患者来源转网络码
     */
    public static String getNetPatientFromCode(int patientFromCode) {
        // Maps a local source index from 0 to 3 to the server codes 00010003, 00010001, 00010004
        // and 00010002; any other value falls back to 00010001, the same as 1.
        String patientFrom = "00010001";
        if (patientFromCode == 0) {
            patientFrom = "00010003";
        } else if (patientFromCode == 1) {
            patientFrom = "00010001";
        } else if (patientFromCode == 2) {
            patientFrom = "00010004";
        } else if (patientFromCode == 3) {
            patientFrom = "00010002";
        }
        return patientFrom;
    }


    /**
     * Server codes for check items. getName returns the code text that goes into the checkList,
     * functionType and checkItemCode fields and that convertServerPatientCaseToLocal matches when
     * reading server cases.
     */
    public enum ServerCheckItemCode {
        LEAD_6("00110013"),
        LEAD_9("00110002"),
        LEAD_12("00110001"),
        LEAD_15_STANDARD_RIGHT("00110003"),
        LEAD_15_STANDARD_AFTER("00110004"),
        LEAD_15_CHILD("00110005"),
        LEAD_18("00110006"),
        HRV("00110007"),
        RR("00110008"),
        ECG_EVENT("00110009"),
        ECG_VECTOR("00110010"),
        SAECG("00110011"),
        DRUG_TEST("00110012"),
        HIGH_HRV("00120002"),    //高级HRV
        HIGH_ECG_VECTOR("00120001"),     //高级心电矢量分析
        HIGH_HFECG("00120003"),  //高频心电分析
        HIGH_Spectrum_ECG("00120004"), //频谱心电分析
        HIGH_QTD("00120005"),// QTD动态分析
        HIGH_ECG_EVENT("00120007"),// 心电事件分析
        HIGH_EXTEND("00120006"),// 专项拓展分析
        LEAD_18_EXTEND("00120101"), // 18导心电拓展模块
        LEAD_15_RIGHT_ADD("00120102"), // 右胸15导心电拓展模块
        LEAD_15_BACK_ADD("00120103"), // 后壁15导心电拓展模块
        LEAD_15_CHILID_ADD("00120104"); // 小儿15导心电拓展模块
        /**
         * The code text of the constant. setName changes it for every user, because enum constants
         * are shared across the whole process.
         */
        private String name;

        ServerCheckItemCode(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
