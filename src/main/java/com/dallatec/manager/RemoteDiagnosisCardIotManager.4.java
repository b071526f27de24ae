package com.dallatec.manager;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.CardIotDeviceInfo;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerCardIotPatientCase;
import com.beldenex.entity.ServerCardIotPatientCaseList;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.encode.EncodeMD5;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.ObserverManager;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//CardIot远程诊断管理类
public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    // 上传心电数据：HL7 XML 文件经 base64 编码后随病例信息一起提交
    private void uploadEcgData(Context mContext, PatientCaseBean patientCase, CallBackCommon callBackCommon, String patientId) {
        try {

            PatientInfoBean patientInfoBean = patientCase.getArchivesBean();

            // The settings snapshot taken here drives both the lead speed and gain stamped on the
            // ECG data and the print preset built for the HL7 export.
            ConfigBean configBean = (ConfigBean) SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
            EcgSettingBean ecgSettingConfig = configBean.getEcgSettingBean();
            // If the ECG data file cannot be parsed, the upload stops before any request is sent,
            // and the failure callback gets an empty message.
            EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(mContext, patientCase.getEcgDataPath(), false);
            if (ecgDataInfoBean == null) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail("");
                }
                return;
            }

            // The gain array is derived from the same lead gain type that is set on the data just
            // below, so the stored type and the array stay consistent.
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
            if (!TextUtils.isEmpty(patientCase.getEcgDataResultPath())) {
                //结果
                macureResultBean = EcgDataManager.readConfigMacureResultBean(patientCase.getEcgDataResultPath(), patientCase);
            }

            // The HL7 XML is the actual payload. A null result ends the upload with a data-error
            // message, and the upload state is left unchanged.
            File hl7File = EcgDataManager.getInstance().exportHl7xml(mContext, false, new_configBean, patientInfoBean, macureResultBean, ecgDataInfoBean, patientCase.getCheckTime(), null, false);
            if (hl7File == null) {
                if (callBackCommon != null) {
                    callBackCommon.callBackFail(mContext.getString(R.string.usercenter_text_patientinfo_data_error));
                }
                return;
            }
            String content = FileUtil.read(hl7File.getPath(), "utf-8");
            // The whole file is read as UTF-8 text and then base64-encoded. The resulting string
            // becomes the checkItemData field.
            String encodeStr = EncodeBase64.encode(content.getBytes());
            JSONObject jsonObject = new JSONObject();
            // nTestNo is always present in the request, even when empty. The block further down
            // only rewrites it when a check number exists.
            jsonObject.put("nTestNo", patientInfoBean.getCheckNo()); //医疗号
            jsonObject.put("ecgExecuteId", "");
            jsonObject.put("patientId", patientId);
            jsonObject.put("userCode", LoginManager.getInstance().getLoginInfoBean().getUserCode()); //医生号
            jsonObject.put("userName", LoginManager.getInstance().getLoginInfoBean().getRealName()); //医生名称
            // The server expects 1 or 0 for this field, not a boolean.
            jsonObject.put("isUrgent", patientCase.isUrgent() ? 1 : 0);

            // 设备唯一标识
            jsonObject.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            // These fields are sent as empty strings rather than left out, so the keys are always
            // present.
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

            // The local uuid is sent only when it is set. The server can use it to tell that this
            // case was uploaded before (see the repeat-upload branch below).
            if (!TextUtils.isEmpty(patientCase.getUuid())) {
                jsonObject.put("originalUploadId", patientCase.getUuid());
            }

            //主项目
            EcgSettingConfigEnum.LeadType dataLeadType = patientCase.getCheckCaseLeadType();
            //检查项目
            JSONArray checkItemArr = new JSONArray();

            // RR work mode takes precedence over the lead type: only the RR item is listed and the
            // lead type is ignored. A lead type with no case here adds no main item, and the list
            // may then hold only advanced projects or be empty. A null lead type would throw in
            // the switch, and the outer catch turns that into a generic failure.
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

            // Advanced project codes are appended after the main item, so the main item, when
            // there is one, is always first in checkList.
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

            // Both applicant fields are written only when a login is present. By contrast, the
            // userCode and userName lines above read the login without a null check, and any
            // exception there lands in the outer catch.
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

            // The request is logged before checkItemData is added, so the large base64 payload
            // never appears in the log.
            KLog.i("MyTag", "uploadEcgData:" + jsonObject.toString());
            jsonObject.put("checkItemData", encodeStr);

            OkHttpNetUtils.get().postJson(mContext, SettingUtil.getUploadUrl(), jsonObject.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> data) {
                    KLog.i("MyTag", "uploadDataSimple->onSuccess:" + data.getMessage());
                    boolean result = false;
                    // A repeat upload counts as success. The local case record is deleted, the
                    // success callback fires, and no upload id or state is stored.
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
                        // The data file is renamed to the MD5 of the server's upload id. For
                        // example, uploadId "abc" gives the file name md5("abc") under the data
                        // directory.
                        String md5Id = EncodeMD5.getMd5(uploadId);
                        String dataPath = SdLocal.getDataDatPath(mContext, String.format("%s", md5Id));
                        File ecgFile = new File(patientCase.getEcgDataPath());
                        // The path is updated in memory and in the database only when the file
                        // still exists. Otherwise the case keeps its old path.
                        if (ecgFile.exists()) {
                            ecgFile.renameTo(new File(dataPath));
                            patientCase.setEcgDataPath(dataPath);
                            ContentValues cv = new ContentValues();
                            cv.put("ecgDataPath", dataPath);
                            PatientCaseDaoLocal.updateCaseById(patientCase.getId(), cv);
                        }
                        KLog.d("chen-an uploadEcgData 上传更新数据库: ", result, dataPath, ecgFile.exists(), patientCase.getId(), uploadId, md5Id);
                        KLog.i("MyTag", "上传成功->uploadId:" + uploadId);
                        // The success callback fires only when the database update of the upload
                        // state returns true. If that update fails, no callback fires at all. The
                        // in-memory bean is marked successful either way.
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
                        // A server response that is neither success nor a repeat marks the case as
                        // failed with an empty upload id. The server message is passed on to the
                        // callback.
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
                    // A transport failure marks the case as failed, the same as a rejected
                    // response.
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
        // These defaults are what the caller gets when the request fails or returns
        // unsuccessfully: a total of 0 and an empty list.
        result.put("TotalCount", 0);
        result.put("PatientCaselist", new ArrayList<PatientCaseBean>());

        /////////////////////数据处理//////////////////////
        final List<PatientCaseBean> PatientCaseList = new ArrayList<PatientCaseBean>();
        // Every put below must succeed for the request to be complete. A JSONException is only
        // printed, and the request is then sent with whatever fields were already added.
        JSONObject jsonObject = new JSONObject();

        try {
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

            JSONArray checkStateList = new JSONArray();
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("DIAGNOSTIC_STATE"))) {
                // DIAGNOSTIC_STATE must be the ordinal of a DiagnosticStateEnum value. A
                // non-numeric value or an out-of-range index throws an exception that is not a
                // JSONException, so it is not caught here and reaches the caller. A state with no
                // case here sends an empty dataStatus array.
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
                // With no state filter, the union of all the state codes above is sent.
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
            String searchText = (hashMap != null && !TextUtils.isEmpty(hashMap.get("PATIENT_NAME"))) ? hashMap.get("PATIENT_NAME") : "";
            // PATIENT_NO wins over PATIENT_NAME when both are given, since only one searchText is
            // sent.
            searchText = (hashMap != null && !TextUtils.isEmpty(hashMap.get("PATIENT_NO"))) ? hashMap.get("PATIENT_NO") : searchText;
            jsonObject.put("searchText", searchText); // PATIENT_NAME 患者姓名 PATIENT_NO住院号
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("START_TIME"))) {//开始时间
                // START_TIME and END_TIME are epoch milliseconds that are sent as yyyyMMdd dates.
                // A non-numeric value throws NumberFormatException, which is not caught here.
                jsonObject.put("startTime", DateUtil.formatDate(new Date(Long.parseLong(Objects.requireNonNull(hashMap.get("START_TIME")))), DateUtil.FormatType.yyyyMMdd));
            }
            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("END_TIME"))) { //结束时间
                jsonObject.put("endTime", DateUtil.formatDate(new Date(Long.parseLong(Objects.requireNonNull(hashMap.get("END_TIME")))), DateUtil.FormatType.yyyyMMdd));
            }

            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("pid"))) {   //查询Id
                jsonObject.put("pid", hashMap.get("pid"));
            }

            if (hashMap != null && !TextUtils.isEmpty(hashMap.get("CHECK_LEAD_TYPE"))) {
                // CHECK_LEAD_TYPE is a plain index: 0 maps to LEAD_9 and 6 maps to LEAD_6. Any
                // other value leaves checkItemCode unset.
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
                // Work modes 7 and 9 overwrite any checkItemCode set by the lead type above, so
                // the work mode wins when both filters are given.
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
            // Results come back sorted by TestTime, newest first.
            jsonObject.put("sortFiled", "TestTime");
            jsonObject.put("sortType", "DESC");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        KLog.i("NetTag", "getPatientCaseListRequest:" + jsonObject.toString());
        // The synchronous post means both callbacks have finished before the list is stored in the
        // result below. This method therefore blocks and must not run on the main thread.
        OkHttpNetUtils.get().postJsonSync(null, SettingUtil.getPatientCaseListUrl(), jsonObject.toString(), new GsonResponseHandler<ResponseCardIotDataBean<ServerCardIotPatientCaseList>>() {
            @Override
            public void onSuccess(int statusCode, ResponseCardIotDataBean<ServerCardIotPatientCaseList> data) {
                // On an unsuccessful response, observers are told about the failure and TotalCount
                // stays at its default of 0.
                if (!data.isSucceed()) {
                    ObserverManager.getInstance().notify("notify_load_data_fail", null, data.getMessage());
                    return;
                }
                ServerCardIotPatientCaseList serverCardIotPatientCaseList = data.getData();
                for (ServerCardIotPatientCase serverCardIotPatientCase : serverCardIotPatientCaseList.getContent()) {
                    // Cases that fail to convert are skipped, so the page can hold fewer items
                    // than the server sent, while TotalCount still reports the server total.
                    PatientCaseBean patientCaseBean = RemoteDiagnosisCardIotManager.this.convertServerPatientCaseToLocal(serverCardIotPatientCase);
                    if (patientCaseBean != null) {
                        PatientCaseList.add(patientCaseBean);
                    }
                }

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
        // The list is put in even when the request failed, in which case it is empty.
        result.put("PatientCaselist", PatientCaseList);
        return result;
    }

}
