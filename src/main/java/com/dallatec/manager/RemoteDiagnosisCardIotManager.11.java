package com.dallatec.manager;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.DownEcgLeadExtendAnalyseReqBase;
import com.dallatec.entity.MacureResultBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.SerializableUtils;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    /**
     * 下载拓展导联的诊断结果
     */
    @Override
    public void downLoadLeadExtendAnalysisEcgData(Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon) {
        JSONObject paramBodyOb = new JSONObject();

        try {
            paramBodyOb.put("ecgExecuteId", patientCaseBean.getUploadId());
            // This is the synchronous post, so the handlers run before the method returns, unlike
            // the asynchronous postJson used below.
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
                                // Only code 1 counts as success. Any other code, or a JSON error,
                                // reports a failure with a null message.
                                if (code == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    List<DownEcgLeadExtendAnalyseReqBase> downEcgLeadExtendAnalyseReqBaseList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<DownEcgLeadExtendAnalyseReqBase>>() {
                                    }.getType());
                                    boolean isHas = false;

                                    if (downEcgLeadExtendAnalyseReqBaseList != null || downEcgLeadExtendAnalyseReqBaseList.size() != 0) {
                                        for (int i = 0; i < downEcgLeadExtendAnalyseReqBaseList.size(); i++) {
                                            // Only items whose check item code is an extended-lead
                                            // code are handled. All other items in the data array
                                            // are skipped.
                                            if (Lead12ExtendUtils.isLeadExtendData(downEcgLeadExtendAnalyseReqBaseList.get(i).getCheckItemCode())) {
                                                PatientCaseBean itemTmp = PatientCaseDaoLocal.getItemByUploadId(patientCaseBean.getUploadId());
                                                String userSign = "";
                                                if (downEcgLeadExtendAnalyseReqBaseList.get(i).getUserSign() != null &&
                                                        !TextUtils.isEmpty(downEcgLeadExtendAnalyseReqBaseList.get(i).getUserSign())) {
                                                    userSign = downEcgLeadExtendAnalyseReqBaseList.get(i).getUserSign();
                                                    // The server may send the signature as a data URI.
                                                    // The prefix is stripped so that only the Base64
                                                    // payload is kept and decoded.
                                                    String data64 = "data:image/jpeg;base64,";
                                                    if (userSign.startsWith(data64)) {
                                                        userSign = userSign.replace(data64, "");
                                                    }
                                                    patientCaseBean.setUserSign(userSign);
                                                    if (!TextUtils.isEmpty(userSign)) {
                                                        itemTmp.setUserSign(userSign);
                                                    }
                                                }
                                                String resultBuffer = downEcgLeadExtendAnalyseReqBaseList.get(i).getAnalyseCode();
                                                // Items with an empty analysis string are skipped,
                                                // so isHas stays false for them.
                                                if (!resultBuffer.isEmpty()) {
                                                    MacureResultBean macureResultBean = parseAnalysisDataResult(resultBuffer);
                                                    String drugTestIota = heartListTransToLocal(macureResultBean.getHeartRate(),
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
                                                    // With no local case for this upload id, the result
                                                    // is written to a file named after the MD5 of the
                                                    // upload id, and the case is treated as network
                                                    // mode.
                                                    if (itemTmp == null) {
                                                        String encode = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                                                        writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", encode));
                                                        EcgDataManager.writeConfigMacureResultBean(macureResultBean, writePath);
                                                        patientCaseBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                                                    } else {
                                                        patientCaseBean.setDiagnosticMode(itemTmp.getDiagnosticMode());
                                                        String encode = EncodeMD5.getMd5(patientCaseBean.getUploadId());
                                                        writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", encode));
                                                        // For a known local case, the result file is written
                                                        // only when the parsed result carries a result enum.
                                                        // The path is still stored either way.
                                                        if (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) {
                                                            EcgDataManager.writeConfigMacureResultBean(macureResultBean, writePath);
                                                        }
                                                        itemTmp.setDrugTestHeartJson(drugTestIota);
                                                        itemTmp.setEcgDataResultPath(writePath);
                                                        // With no callback, this runs as a background fetch:
                                                        // the report is marked unread and diagnosed, and
                                                        // observers are notified instead of a caller.
                                                        if (callBackCommon == null) {
                                                            itemTmp.setUnReadStateReportRemote(true);
                                                            itemTmp.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
                                                        }
                                                        PatientCaseDaoLocal.insertItem(itemTmp, true);
                                                    }
                                                    patientCaseBean.setDrugTestHeartJson(drugTestIota);
                                                    patientCaseBean.setEcgDataResultPath(writePath);
                                                    if (callBackCommon == null) {
                                                        ObserverManager.getInstance().notifyAsync(
                                                                "notify_remote_diagnosis_report", this,
                                                                patientCaseBean);
                                                    } else {
                                                        callBackCommon.callBackSuccess(patientCaseBean.getEcgDataResultPath());
                                                        // isHas makes sure the caller gets exactly one
                                                        // success with null when no extended-lead result was
                                                        // delivered. A delivered result may still call back
                                                        // once per matching item.
                                                        isHas = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // A null callback means no reply is expected. Every reply
                                    // below is guarded for that reason.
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
        // The check item code goes on the body before the AI result is checked. A missing AI
        // result returns without any request or callback.
        upDateCheckItemCode(paramBodyOb, patientCaseBean);
        AiResultBean aiResultBean = macureResultBean.getAiResultBean();
        if (aiResultBean == null) return;
        try {
            paramBodyOb.put("ecgExecuteId", patientCaseBean.getUploadId());
            // All measurements are sent as strings built by concatenation, so a missing value is
            // sent as the text "null".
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
                                    // Code 1 passes the server's data string on. Any other code
                                    // passes the server message as the failure.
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
        try {
            final PatientInfoBean archivesBean = patientCaseBean.getArchivesBean();
            // The patient info is copied so that the defaults filled in from the login below
            // change only the uploaded data, not the original archivesBean.
            PatientInfoBean tempInfoBean = (PatientInfoBean) SerializableUtils.copy(archivesBean);
            LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
            if (loginInfoBean != null) {
                // Each field is filled from the logged-in user only when it is empty. Values the
                // user entered are never overwritten.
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
                paramBodyOb.put("isDiagnosed", true);//boolean 是否诊断过
            } else {
                paramBodyOb.put("isDiagnosed", false);//boolean 是否诊断过
            }
            paramBodyOb.put("patientInfo", patientInfoOb);
            if (!TextUtils.isEmpty(patientCaseBean.getUserSign())) {
                // The signature string is Base64-encoded from its bytes in the platform default
                // charset.
                paramBodyOb.put("userSign", EncodeBase64.encode(patientCaseBean.getUserSign().getBytes()));
            }

            // The second argument is true for this upload path. An empty item array stops the
            // upload before any request is sent.
            JSONArray array = makeEcgTestItems(patientCaseBean, true);
            if (array.length() == 0) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                }
                return;
            }
            paramBodyOb.put("ecgtestItem", array);
            // This check only stops the upload when a callback is present. Without one, the upload
            // goes on.
            if (isMustDataNull(archivesBean) && callBackCommon != null) { //判断数据是否全NULL
                callBackCommon.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                return;
            }
            String barcodeValue;
            // Only HIS patients send a barcode type and value, taken from the configured unique
            // code type. Other patients send empty strings for both.
            if (archivesBean.isHis()) { //是HIS数据
                paramBodyOb.put("barcodeType", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue()); //[int] 二维码类型
                barcodeValue = SettingManager.getInstance().getPatientBarCodeValueByUniqueType(archivesBean, SettingManager.getInstance().getConfigBeanTemp().
                        getPatientInfoSettingBean().getUniqueCodeType());
                paramBodyOb.put("barcodeValue", barcodeValue); //[string] 二维码值
            } else {
                paramBodyOb.put("barcodeType", "");
                paramBodyOb.put("barcodeValue", "");
            }
            // applyOfficeId is sent only when the original patient info carries a non-empty
            // department id.
            if (archivesBean.getApplyDepartmentId() != null && !TextUtils.isEmpty(archivesBean.getApplyDepartmentId())) {
                paramBodyOb.put("applyOfficeId", archivesBean.getApplyDepartmentId());
            }
            // The upload is sent with the copied patient info, but the emptiness check and the
            // barcode fields read the unmodified original archivesBean.
            OkHttpNetUtils.get().postJson(context, SettingUtil.getUploadRevision(), paramBodyOb.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {

                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> responseCardIotDataBean) {
                    // A repeated upload counts as success: the local case is deleted and success
                    // is reported, and no paths, upload id or state are written.
                    if (responseCardIotDataBean.isSucceed() || responseCardIotDataBean.isRepetitionUpload()) {
                        if (responseCardIotDataBean.isRepetitionUpload()) {
                            PatientCaseDaoLocal.deleteItem(patientCaseBean);
                            if (callBackCommon != null) {
                                callBackCommon.callBackSuccess(null);
                            }
                            return;
                        } else {
                            String msg = responseCardIotDataBean.getData();
                            //上传成功后，修改路径
                            ContentValues values = new ContentValues();
                            String writePath = "";
                            // Without an extended lead type, both the raw ECG file and the result
                            // file are renamed after the MD5 of the server id. With an extended
                            // lead, only the result file moves, and the raw data path is stored in
                            // MMKV under "UPLOADID_" plus the id.
                            if (patientCaseBean.getLeadExtendEnum() == null) {
                                String encode = EncodeMD5.getMd5(msg);
                                writePath = SdLocal.getDataDatPath(context, String.format("%s", encode));
                                File file = new File(patientCaseBean.getEcgDataPath());
                                if (file.exists()) {
                                    // The path is updated only when the file existed before the
                                    // rename. The return value of renameTo is not checked, so a
                                    // failed rename still records the new path.
                                    file.renameTo(new File(writePath));
                                    patientCaseBean.setEcgDataPath(writePath);
                                    values.put("ecgDataPath", writePath);
                                }
                                //修改结果文件路径
                                writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", encode));
                                if (patientCaseBean.getEcgDataResultPath() != null) {
                                    file = new File(patientCaseBean.getEcgDataResultPath());
                                    if (file.exists()) {
                                        file.renameTo(new File(writePath));
                                        patientCaseBean.setEcgDataResultPath(writePath);
                                        values.put("ecgDataResultPath", writePath);
                                    }
                                }
                            } else {
                                String encode = EncodeMD5.getMd5(msg);
                                //修改结果文件路径
                                writePath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", encode));
                                if (patientCaseBean.getEcgDataResultPath() != null) {
                                    File file = new File(patientCaseBean.getEcgDataResultPath());
                                    if (file.exists()) {
                                        file.renameTo(new File(writePath));
                                        patientCaseBean.setEcgDataResultPath(writePath);
                                        values.put("ecgDataResultPath", writePath);
                                    }
                                }

                                MMKV kv = MMKV.defaultMMKV();
                                // This key is how the raw data path for an extended-lead case can
                                // be found from its server upload id.
                                kv.encode("UPLOADID_" + msg, patientCaseBean.getEcgDataPath());
                            }

                            if (!TextUtils.isEmpty(LoginManager.getInstance().getUserID())) {
                                values.put("userID", LoginManager.getInstance().getUserID());
                            }
                            // The state is stored as the enum ordinal, so reordering
                            // UploadStateEnum changes the meaning of rows already saved.
                            values.put("uploadState", UploadStateEnum.UPLOAD_SUCCESS.ordinal());
                            values.put("uploadId", msg);
                            // The AI server setting is stored as its ordinal in string form, next
                            // to the case it was uploaded with.
                            values.put("aiServer", SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().
                                    getAiServer().ordinal() + "");//云诊断设置
                            // The database row is updated before the in-memory bean, so callers
                            // see the new upload id only after it has been saved.
                            PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                            patientCaseBean.setUploadId(msg);
                            patientCaseBean.getArchivesBean().setUploadId(msg);
                            patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                            if (callBackCommon != null) {
                                callBackCommon.callBackSuccess(null);
                            }
                        }
                    } else {
                        // Any other server answer marks the case as failed, with an empty extra
                        // value, and passes the server message to the caller.
                        PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (callBackCommon != null) {
                            callBackCommon.callBackFail(responseCardIotDataBean.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    // On network failure the case gets back its original patient info, so the
                    // department and doctor defaults filled in from the login are not kept on it.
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
        // Priority order: the work mode overrides the lead type, and an extended lead type
        // overrides both, because each later put replaces checkItemCode. A lead type or work mode
        // not listed here leaves the key unset.
        try {
            EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            // Switching on an enum throws NullPointerException when the value is null, and that is
            // not caught here.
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

            // An extended lead uploads with its own function type code instead of the lead or work
            // mode code.
            if (patientCaseBean.getLeadExtendEnum() != null) {
                object.put("checkItemCode", Lead12ExtendUtils.getLeadUploadFunctionType(patientCaseBean.getLeadExtendEnum()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Builds the request body for one section of a report: its position, length and time, with the
     * check item code taken from the archived lead type only. Returns null when a JSON error
     * occurs.
     */
    private JSONObject getReportSectionBody(PatientCaseBean report, PatientCaseBean.ReportSection section) {

        try {
            JSONObject paramBodyOb = new JSONObject();

            paramBodyOb.put("ecgExecuteId", report.getUploadId());
            paramBodyOb.put("pos", section.getPos());
            paramBodyOb.put("length", section.getLength());
            paramBodyOb.put("time", section.getTime());

            EcgSettingConfigEnum.LeadType leadType = report.getArchivesBean().getCheckLeadType();
            // Unlike upDateCheckItemCode, this ignores work mode and extended lead, so only the
            // plain lead count is sent.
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
}
