/*
 * Brings a patient case's diagnosis state up to date from the server and then loads its result,
 * reporting to a CallBackCommon. initNetWorkUpdateResult asks for the case's status code, maps it
 * onto a DiagnosticStateEnum stored in the case bean, and hands over to initAiResult. initAiResult
 * picks one path: a result download through checkResultData or startDownloadResult, an
 * extended-lead download on a new thread, or an immediate success(null). Successful loads pass a
 * HashMap keyed by MACURERESULTBEAN_KEY_STR and PATIENTCASE_BEAN_KEY_STR. When needHideDialog is
 * true, each download path shows the fragment's loading dialog and hides it on success or failure.
 */
package com.beldenex.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.fragment.BaseSimpleFragment;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisCardIotManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ThreadManager;
import com.login.manager.LoginManager;
import com.main.R;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.util.Base64;
import java.util.HashMap;

/**
 * <p>Title: 更新检查数据状态</p>
 */
public class EcgDataResultUpdateUtils {
    static final String TAG = EcgDataResultUpdateUtils.class.getCanonicalName();


    /**
     * Map key under which the loaded MacureResultBean, possibly null, is passed to
     * callBackSuccess.
     */
    public static final String MACURERESULTBEAN_KEY_STR="MACURERESULTBEAN";

    /**
     * PatientCaseBean实体类传递key值
     */
    public static final String PATIENTCASE_BEAN_KEY_STR="PATIENTCASE_BEAN";


    private static final  int CODE_MESSAGE = 0x3;

    private static EcgDataResultUpdateUtils instance =null;

    private EcgDataResultUpdateUtils(){

    }

    /**
     * Created on the first call and reused; the object keeps no per-call state, since every value
     * travels through parameters and callbacks.
     */
    public static EcgDataResultUpdateUtils getInstance(){
        if(instance==null){
            instance = new EcgDataResultUpdateUtils();
        }
        return instance;
    }


    /**
     * 初始化检查数据结果
     */
    public void initNetWorkUpdateResult(final PatientCaseBean mPatientCaseBean, final BaseSimpleFragment baseAbsFragment, final CallBackCommon callBackCommon, boolean needHideDialog){
        // Outside network diagnosis mode, or with no case, no query is made and the caller gets
        // success with null.
        if (!SettingManager.getInstance().isNetDiagnosisMode() || mPatientCaseBean == null) {
            if (callBackCommon != null) {
                callBackCommon.callBackSuccess(null);
            }
            return;
        }

        // 按服务端返回的状态码更新诊断状态
        RemoteDiagnosisCardIotManager.getInstance().queryPatientCaseBeanStatus(mPatientCaseBean, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object object) {
                // The server answer is read as text and parsed as an int; a non-numeric answer
                // makes parseInt throw NumberFormatException.
                int state = Integer.parseInt(object.toString());

                // Several codes share one state: 10010101, 10010111 and 10010201 all give
                // ANALYSIS_NO, 10010321 and 10010391 both give DIAGNOSTIC_YES, and 10010311 gives
                // TRANSFERRED.
                switch (state){
                    case 10010100:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
                        break;
                    case 10010101:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
                        break;
                    case 10010111:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
                        break;
                    case 10010201:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
                        break;
                    case 10010301:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
                        break;
                    case 10010311:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.TRANSFERRED);
                        break;
                    case 10010321:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                        break;
                    case 10010391:
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                        break;
                    default:
                        // With ANALYSIS_YES as the fallback, an unlisted code can still lead to a
                        // result download in initAiResult once the upload has succeeded.
                        mPatientCaseBean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
                }
                // Runs once the status query has answered, so it sees the updated state; like the
                // callers, off the main thread.
                ThreadManager.execute(() -> initAiResult(mPatientCaseBean,baseAbsFragment,callBackCommon,needHideDialog));
            }

            @Override
            public void callBackFail(Object object) {
                // A failed query leaves the case's stored state as it was, and the flow goes on to
                // initAiResult with that state.
                super.callBackFail(object);
                ThreadManager.execute(() -> initAiResult(mPatientCaseBean,baseAbsFragment,callBackCommon,needHideDialog));
            }

        });
    }

    /**
     * 开始下载检查结果
     */
    private void startDownloadResult(final PatientCaseBean patientCaseBean,final BaseSimpleFragment baseAbsFragment, final CallBackCommon callBackCommon, boolean needHideDialog){
        // The dialog's click listener hides it again, so the user can dismiss it while the
        // download runs.
        if (needHideDialog){
            baseAbsFragment.showLoadingDialog(R.string.app_lode_ing,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (needHideDialog){
                        baseAbsFragment.hideLoadingDialog();
                    }
                }
            });
        }
        ThreadManager.execute(()-> {
            RemoteDiagnosisManager.getInstance().downloadResult(patientCaseBean, new CallBackCommon() {
                @Override
                public void callBackSuccess(Object resultEs) {
                    // Runs first so the case's result path is refreshed before it is read two
                    // lines below.
                    PatientCaseDaoLocal.updateEcgDataResultPath(patientCaseBean);
                    if (needHideDialog){
                        baseAbsFragment.hideLoadingDialog();
                    }
                    // The bean may come back null; a null result is still put in the map handed to
                    // the callback.
                    MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCaseBean.getEcgDataResultPath(), patientCaseBean);
                    KLog.d("Morgan", "结果路径："+patientCaseBean.getUserSign());
                    KLog.d(TAG, "downLoadLeadExtendAnalysisEcgData_callBackSuccess", patientCaseBean.getUserSign());
                    // When the result has no sign picture string but the case carries a user sign
                    // longer than 30 characters, that sign is Base64-decoded into the picture.
                    // java.util.Base64 exists on Android only from API 26, so older devices keep
                    // the result without a picture.
                    if (macureResultBean != null && (macureResultBean.getAiResultBean() != null)) {
                        if (TextUtils.isEmpty(macureResultBean.getAiResultBean().getSignPictureStr())) {
                            if (!TextUtils.isEmpty(patientCaseBean.getUserSign()) && patientCaseBean.getUserSign().length() > 30) {
                                if (Build.VERSION.SDK_INT >= 26) {
                                    macureResultBean.getAiResultBean().setSignPicture(Base64.getDecoder().decode(patientCaseBean.getUserSign()));
                                }
                            }
                        }
                    }
                    // Both keys are filled here, unlike the fetched and locally decoded paths in
                    // getUserSign, which put only the result.
                    if (callBackCommon != null){
                        HashMap<String, Object> map = new HashMap<>();
                        map.put(MACURERESULTBEAN_KEY_STR, macureResultBean);
                        map.put(PATIENTCASE_BEAN_KEY_STR, patientCaseBean);
                        callBackCommon.callBackSuccess(map);
                    }

                }

                @Override
                public void callBackFail(Object resultEs) {
                    // Failure details from the download are dropped; the caller gets
                    // callBackFail(null).
                    if (needHideDialog) {
                        baseAbsFragment.hideLoadingDialog();
                    }
                    if (callBackCommon != null){
                        callBackCommon.callBackFail(null);
                    }
                }
            });
        });
    }

    /**
     * 检查检查结果的有效性
     */
    private boolean checkResultData(final PatientCaseBean patientCaseBean, final BaseSimpleFragment baseAbsFragment, final CallBackCommon callBackCommon, boolean needHideDialog ){
        // A result download starts only when three conditions all hold: the upload succeeded, the
        // case's work mode is not WORK_MODE_EXTEND_LEAD12, and the case has no lead-extend value.
        // For example, an uploaded case in extended 12-lead mode gets callBackFail(null) at once.
        // The method returns false when the download was started and true when the caller was
        // failed.
        if (patientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS && EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12 != patientCaseBean.getCheckCaseWorkMode() && patientCaseBean.getLeadExtendEnum() == null) {
            startDownloadResult(patientCaseBean,baseAbsFragment,callBackCommon,needHideDialog);
            return false;
        } else {
            if (callBackCommon != null){
                callBackCommon.callBackFail(null);
            }
            return true;
        }
    }

    /**
     * 获取用户数字签名
     */
    private void getUserSign(HashMap<String, Object> objectHashMap,final CallBackCommon callBackCommon){
        // A null map gives no callback at all.
        if (objectHashMap != null) {
            MacureResultBean macureResultBean = (MacureResultBean) objectHashMap.get(EcgDataResultUpdateUtils.MACURERESULTBEAN_KEY_STR);
            PatientCaseBean backPatientCaseBean = (PatientCaseBean) objectHashMap.get(EcgDataResultUpdateUtils.PATIENTCASE_BEAN_KEY_STR);
            String strUserSign = "";
            if (backPatientCaseBean != null) {
                strUserSign = backPatientCaseBean.getUserSign();
            }

            // The case's user sign decides among three outcomes. If the result, its AI part or the
            // sign is missing, the map is passed on unchanged. A sign of 1 to 100 characters is
            // sent to the server to fetch the picture, and a longer one is decoded locally. For
            // example, a 60-character sign is fetched and a 150-character one is decoded.
            if (macureResultBean == null || macureResultBean.getAiResultBean() == null || TextUtils.isEmpty(strUserSign) || strUserSign.length() <= 100) {
                if (macureResultBean == null || macureResultBean.getAiResultBean() == null || TextUtils.isEmpty(strUserSign)) {
                    if (callBackCommon != null){
                        callBackCommon.callBackSuccess(objectHashMap);
                    }
                    return;
                }
                final AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                RemoteDiagnosisManager.getInstance().getUserSign(strUserSign, new CallBackCommon() {
                    @Override
                    public void callBackSuccess(Object objectData) {
                        String strSign = (String) objectData;
                        try {
                            // Keeps the piece after the first comma. A response with no comma
                            // splits into a one-element array, so the index throws, the exception
                            // is swallowed and the whole response is decoded.
                            strSign = strSign.split(",")[1];
                        } catch (Exception e) {

                        }
                        // java.util.Base64 needs API 26; below that, the fetched picture is
                        // reported to the caller as a network failure message.
                        if (Build.VERSION.SDK_INT >= 26) {
                            byte[] sign = Base64.getDecoder().decode(strSign);
                            aiResultBean.setSignPicture(sign);
                            macureResultBean.setAiResultBean(aiResultBean);
                            HashMap<String, Object> initHashMap = new HashMap<>();
                            initHashMap.put(MACURERESULTBEAN_KEY_STR, macureResultBean);
                            if (callBackCommon != null){
                                callBackCommon.callBackSuccess(initHashMap);
                            }
                        } else {
                            if (callBackCommon != null){
                                callBackCommon.callBackFail(BaseApplication.getInstance().getString(R.string.app_tip_network_bad));
                            }
                        }
                    }

                    @Override
                    public void callBackFail(Object failData) {
                        super.callBackFail(failData);
                        if (callBackCommon != null){
                            callBackCommon.callBackFail(BaseApplication.getInstance().getString(R.string.app_tip_network_bad));
                        }
                    }
                });
                return;
            }
            // Here the sign is over 100 characters and is itself the encoded picture. It is
            // decoded with EncodeBase64 rather than java.util.Base64, so this path has no
            // API-level check.
            macureResultBean.getAiResultBean().setSignPicture(EncodeBase64.decode(backPatientCaseBean.getUserSign()));

            HashMap<String, Object> initHashMap = new HashMap<>();
            initHashMap.put(MACURERESULTBEAN_KEY_STR, macureResultBean);
            if (callBackCommon != null){
                callBackCommon.callBackSuccess(initHashMap);
            }

        }

    }

   /**
    * For a nurse account with an AI result, clears the sign picture, its string and the diagnosis
    * code on the passed bean and returns null instead of the bean. A nurse account with no AI
    * result, or any other account, gets the bean back unchanged.
    */
   public MacureResultBean initNurseAccoutInfo(PatientCaseBean patientCaseBean, MacureResultBean macureResultBean){
        //护士账号不显示AI服务
        if(LoginManager.getInstance().isNurseAccout(patientCaseBean)){
            if (macureResultBean != null&&macureResultBean.getAiResultBean()!=null) {
                macureResultBean.getAiResultBean().setSignPicture(null);
                macureResultBean.getAiResultBean().setSignPictureStr(null);
                macureResultBean.getAiResultBean().getAiResultDiagnosisBean().setDiagnosisCode(null);
                return null;
            }
        }
        return macureResultBean;
    }


    private void initAiResult(final PatientCaseBean mPatientCaseBean, final BaseSimpleFragment baseAbsFragment, CallBackCommon callBackCommon, boolean needHideDialog){
        // Checks the mode again; if it is off by now, the method returns without calling
        // callBackCommon.
        if (SettingManager.getInstance().isNetDiagnosisMode()) {
            // Cases with no lead-extend value go through checkResultData, which does not look at
            // the diagnostic state; the state set from the status code only matters below.
            if (mPatientCaseBean.getLeadExtendEnum() == null) {
                checkResultData(mPatientCaseBean,baseAbsFragment,callBackCommon,needHideDialog);
                return;
            }

            // 下载结果
            if ((mPatientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.ANALYSIS_YES
                    || mPatientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.TRANSFERRED)
                    && mPatientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS) {
                // ANALYSIS_YES or TRANSFERRED with a successful upload leads to the same result
                // download that checkResultData starts.
                startDownloadResult(mPatientCaseBean,baseAbsFragment,callBackCommon,needHideDialog);
                return;

            } else {
                //护士账号不显示AI服务
                if (mPatientCaseBean.getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS
                        && mPatientCaseBean.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES
                        && !LoginManager.getInstance().isNurseAccout(mPatientCaseBean)) {
                    // DIAGNOSTIC_YES with a successful upload and a non-nurse account downloads
                    // the extended-lead analysis data instead.
                    if (needHideDialog){
                        baseAbsFragment.showLoadingDialog(R.string.app_lode_ing,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (needHideDialog){
                                    baseAbsFragment.hideLoadingDialog();
                                }
                            }
                        });
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RemoteDiagnosisManager.getInstance().downLoadLeadExtendAnalysisEcgData(baseAbsFragment.getContext(), mPatientCaseBean, new CallBackCommon() {
                                @Override
                                public void callBackSuccess(Object initHashMap) {
                                    if (needHideDialog){
                                        baseAbsFragment.hideLoadingDialog();
                                    }
                                    // The success value is the local path of the downloaded data;
                                    // an empty or null path is turned into callBackFail(null).
                                    String path = (String) initHashMap;
                                    if (TextUtils.isEmpty(path)) {
                                        if (callBackCommon != null){
                                            callBackCommon.callBackFail(null);
                                        }
                                        return;
                                    }
                                    // Same sign-picture fill-in as in startDownloadResult, but the
                                    // result is read from this download's path rather than from
                                    // the case's stored result path.
                                    MacureResultBean macureResultBean = EcgDataManager.readConfigMacureResultBean(path, mPatientCaseBean);
                                    if (macureResultBean != null && (macureResultBean.getAiResultBean() != null)) {
                                        if (TextUtils.isEmpty(macureResultBean.getAiResultBean().getSignPictureStr())) {
                                            if (!TextUtils.isEmpty(mPatientCaseBean.getUserSign()) && mPatientCaseBean.getUserSign().length() > 30) {
                                                if (Build.VERSION.SDK_INT >= 26) {
                                                    macureResultBean.getAiResultBean().setSignPicture(Base64.getDecoder().decode(mPatientCaseBean.getUserSign()));
                                                }
                                            }
                                        }
                                    }
                                    HashMap<String, Object> resultHashMap = new HashMap<>();
                                    resultHashMap.put(MACURERESULTBEAN_KEY_STR, macureResultBean);
                                    resultHashMap.put(PATIENTCASE_BEAN_KEY_STR, mPatientCaseBean);
                                    if (callBackCommon != null){
                                        callBackCommon.callBackSuccess(resultHashMap);
                                    }
                                }

                                @Override
                                public void callBackFail(Object object) {
                                    super.callBackFail(object);
                                    if (needHideDialog){
                                        baseAbsFragment.hideLoadingDialog();
                                    }
                                    if (callBackCommon != null){
                                        callBackCommon.callBackFail(null);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // Any other combination, including a nurse account with DIAGNOSTIC_YES, ends
                    // with success(null) and nothing downloaded.
                    if (callBackCommon != null){
                        callBackCommon.callBackSuccess(null);
                    }
                }
            }
        }
    }
}
