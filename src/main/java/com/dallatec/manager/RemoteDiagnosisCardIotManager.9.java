package com.dallatec.manager;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.SerializableUtils;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    /**
     * Creates the check on the server and returns its id through callBackCommon. When
     * patientCaseBean is given, its archive bean replaces the patientInfoBean argument, so every
     * field below comes from the case. Any exception thrown while building the request, such as a
     * non-numeric age, ends up in the catch block as callBackFail.
     */
    private void addCheck(PatientCaseBean patientCaseBean, PatientInfoBean patientInfoBean, String patientId, boolean isUrgency, CallBackCommon callBackCommon) {
        JSONObject params = new JSONObject();
        try {
            if (patientCaseBean != null) {
                patientInfoBean = patientCaseBean.getArchivesBean();
            }
            params.put("nTestNo", patientInfoBean.getCheckNo());
            params.put("patientId", patientId);
            params.put("pid", patientInfoBean.getPatientNumber());
            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                params.put("gender", getCardlotSex(patientInfoBean.getSex()));
            } else if (!SettingManager.getInstance().isGenderConditionRequired()) {//性别不是必填项时，默认传2
                params.put("gender", getNetGender(2));
            }
            params.put("dob", patientInfoBean.getBirthdate());
            if (!TextUtils.isEmpty(patientInfoBean.getAge())) {
                // The age field is only set when getAge on the bean is non-empty. The value passed
                // on is PatientInfoManager's age, parsed as an int, together with the birthdate
                // and age unit.
                params.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(patientInfoBean)), patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit()));
            }
            if (!TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                params.put("patientName", patientInfoBean.getArchivesName());
            } else {
                //没有的话传空
                params.put("patientName", "");
            }
            // The separate first, last and middle name fields are only sent when the app language
            // is not Simplified Chinese.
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

            List<EcgSettingConfigEnum.AdvancedProject> advancedProjectList = patientInfoBean.getAdvancedProjectList();
            // Advanced project codes are added after the main check code, so the main code always
            // comes first in the array.
            if (advancedProjectList != null && advancedProjectList.size() > 0) {
                for (EcgSettingConfigEnum.AdvancedProject advancedItem : advancedProjectList) {
                    keywordsList.put(advancedItem.getCode());
                }
            }

            // A drug-test case sends only DRUG_TEST as its check list. The lead and
            // advanced-project codes built above are left out of the request, although the log
            // line below still prints them.
            if (patientCaseBean != null &&
                    patientCaseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                JSONArray keywordsList2 = new JSONArray();
                keywordsList2.put(ServerCheckItemCode.DRUG_TEST.getName());
                params.put("checkList", keywordsList2);
            } else {
                params.put("checkList", keywordsList);
            }

            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < keywordsList.length(); i++) {
                stringBuilder.append(keywordsList.getString(i)).append(" = ");
            }
            KLog.d("dev-log MyTag创建检查 ", "checkList:" + stringBuilder);

            // This repeats the earlier nTestNo put, but only with a non-empty check number. With
            // org.json, putting a null value removes the key rather than storing null.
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
            // The server's data field holds the new check id, which later uploads send as
            // ecgExecuteId.
            OkHttpNetUtils.get().postJson(context, SettingUtil.getCreateCheckUrl(), params.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                    if (!response.isSucceed()) {
                        callBackCommon.callBackFail(response.getMessage());
                        return;
                    }
                    String uploadId = response.getData();
                    KLog.d("dev-log", "创建检查成功:" + response.getData() + "   " + response.getMessage());
                    // For a drug-test case the new id is written to the case, to its archive bean
                    // and to the local database before drugTestDetailAll runs. callBackCommon is
                    // handed on to that call instead of being answered here.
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

    /**
     * Exports the case's ECG data as HL7 XML, sends it Base64-encoded, and on success renames the
     * local data file and marks the case uploaded. An empty or missing data path, or a file that
     * fails to parse, fails with an empty message before any network call.
     */
    private void uploadOrderEcgData(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBackCommon, String patientId) {
        if (TextUtils.isEmpty(patientCaseBean.getEcgDataPath()) || !new File(patientCaseBean.getEcgDataPath()).exists()) {
            if (callBackCommon != null) callBackCommon.callBackFail("");
            return;
        }

        final PatientInfoBean archivesBean = patientCaseBean.getArchivesBean();
        ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();
        // Works on a serialized copy of the shared temp config, so updateConfigBean and the gain
        // and speed settings for this export never change the live settings.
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
        final File hl7File = EcgDataManager.getInstance().exportHl7xml(context,
                false, configBeanCopy, archivesBean, null, ecgDataInfoBean, patientCaseBean.getCheckTime(), null, false);
        // A null export is reported with the patient-info data-error message instead of an empty
        // message.
        if (hl7File == null) {
            if (callBackCommon != null) {
                callBackCommon.callBackFail(context.getString(R.string.usercenter_text_patientinfo_data_error));
            }
            return;
        }
        final String hl7Str = FileUtil.read(hl7File.getPath(), "utf-8");
        // The HL7 text is read as UTF-8, then Base64-encodes the bytes of that string for the
        // checkItemData field.
        final String base64Str = EncodeBase64.encode(hl7Str.getBytes());
        JSONObject params = new JSONObject();
        try {
            // ecgExecuteId comes from the archive bean's upload id. For drug-test cases addCheck
            // sets this id before this upload runs.
            params.put("ecgExecuteId", archivesBean.getUploadId());
            //当前设备ID
            params.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            params.put("patientId", patientId);
            params.put("isUrgent", patientCaseBean.isUrgent() ? 1 : 0);
            // getCheckCaseWorkMode must not be null here. An empty work-mode code is sent as the
            // real-time sampling code.
            if (!TextUtils.isEmpty(patientCaseBean.getCheckCaseWorkMode().getCode())) {
                params.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            } else {
                params.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }
            //判断导联
            EcgSettingConfigEnum.LeadType leadType = patientCaseBean.getCheckCaseLeadType();
            JSONArray keywordsList = new JSONArray();

            // Unlike addCheck, there is no drug-test branch here. Only RR overrides the lead type,
            // and unlisted lead types fall back to LEAD_12.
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
                    // A repeated upload counts as a success. Only a response that is neither
                    // succeeded nor repeated marks the case UPLOAD_FAIL.
                    if (!response.isSucceed() && !response.isRepetitionUpload()) {
                        isSuccess = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, patientCaseBean.getUploadId());
                        if (callBackCommon != null)
                            callBackCommon.callBackFail(response.getMessage());
                        return;
                    }
                    // The data file is renamed to the MD5 of the upload id, and the new path is
                    // saved both on the bean and in the database. After this the stored path and
                    // the file on disk agree.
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
                    // callBackSuccess fires only when the database state update returned true. If
                    // that update fails, no callback of any kind is made.
                    if (isSuccess && callBackCommon != null) {
                        callBackCommon.callBackSuccess(null);
                    }

                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // A transport failure also records UPLOAD_FAIL in the database, keeping the
                    // case's existing upload id.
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
                        // Only code 1 counts as success. Any other code passes the server's
                        // message to callBackFail, and a response missing either key fails with
                        // the parse error.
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

}
