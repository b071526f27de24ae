package com.dallatec.manager;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.XmlUtil;
import com.zalreren.manager.PreviewManager;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    /**
     * Builds the patient JSON sent to the server. Optional fields are left out when empty, while
     * fields such as phone, hisCode, ssn and updateSourceCode are always sent as empty strings.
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
                // The birth date is sent with a fixed time and a Z suffix. For example,
                // "1980-05-01" becomes "1980-05-01T08:10:00.000Z".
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
            // Separate first, last and middle names are sent only when the app language is not
            // Simplified Chinese.
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                object.put("fName", bean.getFirstName());
                object.put("lName", bean.getLastName());
                object.put("mName", bean.getMiddleName());
            }
            if (!TextUtils.isEmpty(bean.getAge())) {
                // Age is recomputed by PatientInfoManager instead of sent as stored.
                // Integer.parseInt throws NumberFormatException on a non-numeric result, and the
                // JSONException catch below does not handle it.
                object.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(bean)), bean.getBirthdate(), bean.getAgeUnit()));
            }
            object.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            if (!TextUtils.isEmpty(bean.getBloodPressure())) {
                // Blood pressure is stored as "systolic/diastolic". "120/80" gives systolic "120"
                // and diastolic "80". "120" alone gives systolic "120" and an empty diastolic.
                String[] arr = bean.getBloodPressure().split("/");
                if (arr.length > 0) {
                    object.put("diastolicPressure", arr.length == 2 ? String.valueOf(arr[1]) : "");
                    object.put("systolicPressure", arr[0]);
                }
            }
            // Race index 0 is never sent. Any other value is used as an index into
            // PatientSettingConfigEnum.Race.values().
            if (bean.getRace() > 0) {
                object.put("race", PatientSettingConfigEnum.Race.values()[bean.getRace()].getName());
            }
            object.put("isPace", bean.isPacemaker());
            object.put("hisCode", "");
            if (!TextUtils.isEmpty(bean.getPatientId())) {
                object.put("patientId", bean.getPatientId());
            }
            if(!TextUtils.isEmpty(bean.getHeight())){
                // Height and weight must be integer strings here. A value like "170.5" throws
                // NumberFormatException, which the JSONException catch does not handle.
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
        // Builds the case JSON. The JSONObject is still returned if a JSONException occurs,
        // holding whatever fields were put before it.
        JSONObject object = new JSONObject();
        PatientInfoBean patientInfoBean = caseBean.getArchivesBean();
        caseBean.getCheckCaseWorkMode();
        try {
            // nTestNo is always put here and then overwritten below with the same value only when
            // non-empty.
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
            // A missing work mode or an empty mode code falls back to the real-time sampling code.
            // replaceCase uses the same rule.
            if (caseBean.getCheckCaseWorkMode() != null && !TextUtils.isEmpty(caseBean.getCheckCaseWorkMode().getCode())) {
                object.put("samplingCode", caseBean.getCheckCaseWorkMode().getCode());
            } else {
                object.put("samplingCode", EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }
            // ecgExecuteId is sent only for upload ids longer than five characters. Shorter
            // non-empty ids are left out.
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
        // Returns the test items for upload. The array is empty when the case has no data path or
        // the data file can't be parsed. replaceCase treats an empty array as a failed upload.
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
        // Falls back to a serialized copy of the main screen's temp config when the preview config
        // is null, so the updates below don't write into that temp bean.
        if (configBean == null) {//有些用户不进预览页面，所以这里兼容
            configBean = (ConfigBean) SerializableUtils.copy(MainEcgManager.getInstance().getConfigBeanTemp());
        }
        EcgSettingConfigEnum.LeadType leadType = caseBean.getCheckCaseLeadType();
        EcgSettingConfigEnum.LeadShowStyleType leadShowStyleType = caseBean.getLeadShowStyle();
        // The print-preview manager must hold the base config before updateConfigBean runs. The
        // result is then set back, so the report rendering below uses this case's leads, format
        // and filters.
        PrintPreviewManager.getInstance().initConfigBean(configBean);
        ecgSettingBean = configBean.getEcgSettingBean();
        // An extended-lead case overrides the case's own lead type and display style. The 15-lead
        // variants use the 15 6-6-3 format and the 18-lead variant uses the 18 3-6 format.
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
        PrintPreviewManager.getInstance().setConfigBean(newConfigBean);
        //根据模式构建JSON数据
        try {
            JSONObject item = new JSONObject();
            // A case without lead extension yields exactly one item. RR mode wins over the lead
            // type when choosing functionType, and unknown lead types map to the 12-lead code.
            if (caseBean.getLeadExtendEnum() == null) {
                if (caseBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_RR) {
                    item.put("functionType", ServerCheckItemCode.RR.getName());
                } else {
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
                // Result XML and the PDF report are attached only on updates where a result file
                // path exists. The PDF also requires a diagnosed case, and it is left out when the
                // PDF bytes are null.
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
                // An extended case yields up to three items in this order. First, a placeholder
                // with empty data carrying the extension's function type. Next, the 12-lead item
                // built from the original data. Last, the long-format item.
                item.put("functionType", Lead12ExtendUtils.getLeadUploadFunctionType(caseBean.getLeadExtendEnum()));
                item.put("data", "");
                item.put("revisionData", "");
                arrayOut.put(item);

                EcgDataInfoBean lead12InfoBean = Lead12ExtendUtils.getOriginEcgData(ecgDataFilePath);
                //数据文件
                File xmlFile = EcgDataManager.getInstance().exportHl7xml(BaseApplication.getInstance(), false, null,
                        caseBean.getArchivesBean(), null, lead12InfoBean, caseBean.getCheckTime(), null, false);
                // The 12-lead and long-format items are each added only when their XML export
                // returns a file. The placeholder item is always present.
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
                            // For extended cases the report is drawn from the merged 12-lead data,
                            // not from the extended recording.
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
                // Only this export passes the extension enum. It produces the long-format channel
                // data sent as HIGH_EXTEND, which never carries result or PDF data.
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
        // Re-uploads an existing case by its upload id. Every outcome ends in exactly one
        // callback, either through the HTTP handler or the catch below, as long as a callback was
        // given.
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
            // Items are built with isUpdate false, so no result XML or PDF is sent on a re-upload.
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
                    // A failure that is not a repeated upload marks the case as failed locally and
                    // clears its upload id.
                    if (!response.isSucceed() && !response.isRepetitionUpload()) {
                        isOk = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                        if (callBack != null) {
                            callBack.callBackFail(response.getMessage());
                        }
                        return;
                    }
                    // The server reports this case as already uploaded, so the local record is
                    // deleted and the call counts as a success.
                    if(response.isRepetitionUpload()){
                        //重复提交直接删除本地数据
                        PatientCaseDaoLocal.deleteItem(patientCaseBean);
                        if (callBack != null) {
                            callBack.callBackSuccess(null);
                        }
                        return;
                    }
                    // The uuid returned by the server becomes the new upload id. Its MD5 hash
                    // names the data file.
                    String uuid = response.getData();
                    ContentValues values;
                    String md5Path = EncodeMD5.getMd5(uuid);
                    String newEcgDataPath = SdLocal.getDataDatPath(context, String.format("%s", md5Path));

                    File newDataFile = new File(newEcgDataPath);
                    // Any file already at the target path is deleted first so the rename has a
                    // free destination.
                    if (newDataFile.exists()) {
                        newDataFile.delete();
                    }
                    File oldDataFile = new File(patientCaseBean.getEcgDataPath());
                    boolean isExist = oldDataFile.exists();
                    // The stored path is changed only when the old data file exists. The renameTo
                    // result is not checked.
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
            // Any exception while building or sending the request, including a failure inside
            // makeEcgTestItems, is reported as a generic upload failure.
            KLog.e(Log.getStackTraceString(e));
            if (callBack != null) {
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
            }
        }
    }
}
