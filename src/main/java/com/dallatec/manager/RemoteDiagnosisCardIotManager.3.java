package com.dallatec.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.SmartEcgItemAddParam;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
import com.lib.common.BaseApplication;
import com.lib.common.util.FileUtil;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.SerializableUtils;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.SettingUtil;
import com.zalreren.manager.PrintPreviewManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    /**
     * 生成HL7 xml并把心电数据上传到服务器。
     *
     * @param context
     * @param patientCaseBean
     * @param callBack
     */
    private void uploadNewEcgData(Context context, PatientCaseBean patientCaseBean, CallBackCommon callBack, boolean ecgExecuteFlag,
                                  String patientId) {
        KLog.d("acme", "uploadNewEcgData");
        try {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            // The settings are copied so that updateConfigBean below can rewrite the lead type,
            // layout and filters for this export without touching the shared temporary config held
            // by SettingManager.
            ConfigBean configTemp = (ConfigBean) SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
            EcgSettingBean ecgSettingBean = configTemp.getEcgSettingBean();
            EcgDataInfoBean ecgDataInfoBeanOrigin = null;
            EcgDataInfoBean ecgDataInfoBeanModify = null;
            LeadExtendEnum leadExtendEnum = patientCaseBean.getLeadExtendEnum();
            String oldEcgPath = patientCaseBean.getEcgDataPath();
            LeadWorkModeType leadType = patientCaseBean.getCheckCaseWorkMode();
            if (leadExtendEnum != null) {
                // Extended-lead cases keep two data sets under the same path, the original
                // recording and the converted one; both are read here and each is exported to its
                // own HL7 file below.
                ecgDataInfoBeanOrigin = Lead12ExtendUtils.getOriginEcgData(patientCaseBean.getEcgDataPath());
                ecgDataInfoBeanModify = Lead12ExtendUtils.getModifyEcgData(patientCaseBean.getEcgDataPath());
            }
            // This parse is needed in both modes because its filter settings feed
            // updateConfigBean; a null result ends the upload with an empty failure message before
            // any request is built.
            EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, patientCaseBean.getEcgDataPath(), false);
            if (ecgDataInfoBean == null) {
                if (callBack != null) {
                    callBack.callBackFail("");
                }
                return;
            }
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
                // Both branches read the work mode again from the case, so leadType here is the
                // same value taken at the start of the method.
                leadType = patientCaseBean.getCheckCaseWorkMode();
                ConfigBean configBean = PrintPreviewManager.updateConfigBean(
                        configTemp
                        , LeadType.LEAD_12//扩展导联按12导联生成
                        , leadType//工作模式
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
                // The modified export uses check time plus one so the two HL7 files written for
                // one case carry different times; with equal times the second export could produce
                // the same path or identity as the original.
                String modifyXmlPath = EcgDataManager.getInstance().exportHl7xml(context, false, configBean, patientInfoBean, null,
                        ecgDataInfoBeanModify, patientCaseBean.getCheckTime() + 1,
                        leadExtendEnum,
                        false
                ).getPath();

                oldXmlString = FileUtil.read(oldXmlPath, "utf-8");
                modifyXmlString = FileUtil.read(modifyXmlPath, "utf-8");

                // Both XML bodies are sent Base64 encoded inside the JSON items. getBytes() uses
                // the platform default charset, so the bytes match the UTF-8 read only where the
                // default charset is UTF-8.
                modifyXmlString = EncodeBase64.encode(modifyXmlString.getBytes());
                oldXmlString = EncodeBase64.encode(oldXmlString.getBytes());
            } else {
                ecgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
                ecgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
                ecgDataInfoBean.setGainArray(array);
                leadType = patientCaseBean.getCheckCaseWorkMode();
                ConfigBean configBean = PrintPreviewManager.updateConfigBean(
                        configTemp
                        , patientCaseBean.getCheckCaseLeadType()//导联选择
                        , leadType//工作模式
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

                // In the non-extended mode the XML is still exported and encoded, but the result
                // is dropped; the upload item for this mode carries an empty data field.
                EncodeBase64.encode(FileUtil.read(oldXmlPath, "utf-8").getBytes());
            }

            //传给云端
            JSONObject jRequest = new JSONObject();
            jRequest.put("patientId", patientId);
            jRequest.put("isUrgent", patientCaseBean.isUrgent());//是否加急
            jRequest.put("regId", "");
            jRequest.put("serialNo", "");
            jRequest.put("checkItemId", "");

            // getLoginInfoBean() is used here without a null check, while applyUserId further down
            // checks it first; with no login info this line throws and the catch block reports the
            // generic upload-failure string.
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

            if (patientCaseBean.getCheckCaseWorkMode() != null && !TextUtils.isEmpty(
                    patientCaseBean.getCheckCaseWorkMode().getCode())) {
                jRequest.put("samplingCode", patientCaseBean.getCheckCaseWorkMode().getCode());
            } else {
                // When the case has no work mode or its code is empty, the server is told the data
                // was sampled in real time.
                jRequest.put("samplingCode", LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.getCode());
            }

            if (!TextUtils.isEmpty(patientCaseBean.getUuid())) {
                jRequest.put("originalUploadId", patientCaseBean.getUuid());
            }

            LeadType leadType1 = patientCaseBean.getCheckCaseLeadType();
            if (leadExtendEnum != null) {
                // Extended-lead data is always reported as 12-lead, to match the LEAD_12 layout
                // used for the export above.
                leadType1 = LeadType.LEAD_12;
            }
            List<SmartEcgItemAddParam> items = new ArrayList<>();
            String modeType = "";
            // RR mode overrides the lead type. For other modes, a lead type not listed in the
            // switch leaves modeType empty, and the item is sent with an empty functionType.
            if (leadType == LeadWorkModeType.WORK_MODE_RR) {
                modeType = ServerCheckItemCode.RR.getName();
            } else {
                // leadType1 must not be null here in non-RR mode, because a switch on a null enum
                // throws; that exception reaches the catch block.
                switch (leadType1) {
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
            if (leadExtendEnum != null) {
                // An extended upload sends three items in this order: the extension's function
                // type with no data, the original data as a 12-lead item, and the converted data
                // under its own code.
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
            // nTestNo was already put above from the same getter; this second put writes the same
            // value again only when it is non-empty.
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
            if (patientInfoBean.isHis()) {
                // Only HIS patients send a barcode. Its type and value come from the unique code
                // type in the live config, not from the copied configTemp.
                jRequest.put("barcodeType", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getValue());
                jRequest.put("barcodeValue", SettingManager.getInstance().getPatientBarCodeValueByUniqueType(patientInfoBean,
                        SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType()));
            } else {
                jRequest.put("barcodeType", "");
                jRequest.put("barcodeValue", "");
            }

            if (ecgExecuteFlag) {
                // An empty upload id or "-1" both mean no existing execute record, so the server
                // receives an empty ecgExecuteId.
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
            // The original data path is captured here because the callback writes it back into the
            // case and the database when the upload succeeds.
            String finalDataPath = oldEcgPath;
            OkHttpNetUtils.get()
                    .postJson(context,
                            SettingUtil.getNewUpLoadUrl(),
                            jRequest.toString(),
                            new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                                // flag holds the result of the last local upload-state write. On
                                // success, the callback is only told of success when that write
                                // returned true.
                                boolean flag = false;

                                @Override
                                public void onSuccess(int i, ResponseCardIotDataBean<String> bean) {
                                    // A response that is neither a success nor a repeat marks the
                                    // case as failed and clears its stored upload id.
                                    if (!bean.isSucceed() && !bean.isRepetitionUpload()) {
                                        flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_FAIL, "");
                                        if (callBack != null) {
                                            callBack.callBackFail(bean.getMessage());
                                        }
                                        return;
                                    }
                                    if (bean.isRepetitionUpload()) {
                                        // The server already has this upload, so the local case is
                                        // deleted and the caller is told the upload succeeded; no
                                        // upload id is stored.
                                        PatientCaseDaoLocal.deleteItem(patientCaseBean);
                                        if (callBack != null) {
                                            callBack.callBackSuccess(null);
                                        }
                                        return;
                                    }
                                    String str = bean.getData();
                                    patientCaseBean.setEcgDataPath(finalDataPath);
                                    ContentValues values = new ContentValues();
                                    values.put("ecgDataPath", patientCaseBean.getEcgDataPath());
                                    PatientCaseDaoLocal.updateCaseById(patientCaseBean.getId(), values);
                                    flag = PatientCaseDaoLocal.updateUploadState(patientCaseBean.getId(), UploadStateEnum.UPLOAD_SUCCESS, str);
                                    MMKV mmkv = MMKV.defaultMMKV();
                                    // The returned upload id is mapped to the ECG data path in
                                    // MMKV under the key "UPLOADID_" + id. For example, id 42 is
                                    // stored under the key "UPLOADID_42".
                                    mmkv.encode("UPLOADID_" + str, patientCaseBean.getEcgDataPath());
                                    patientCaseBean.setUploadId(str);
                                    // The id is stored both in the database row and in the
                                    // in-memory case and archive beans, so callers holding this
                                    // bean see the new state without reloading it.
                                    patientCaseBean.getArchivesBean().setUploadId(str);
                                    patientCaseBean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
                                    if (flag && callBack != null) {
                                        callBack.callBackSuccess(null);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, String error_msg) {
                                    // A network failure keeps the case's previous upload id while
                                    // setting the state to failed.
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
                    // Any exception thrown while building the request ends up here with a generic
                    // localized message; the inner try protects against the callback itself
                    // throwing.
                    callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail_message));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * This applies the speed, gain and gain array from the settings to the bean and returns the
     * same instance, so calls can be chained.
     */
    private EcgDataInfoBean setLeadInfo(EcgDataInfoBean ecgDataInfoBean, EcgSettingBean ecgSettingBean, float[] array) {
        ecgDataInfoBean.setLeadSpeedType(ecgSettingBean.getLeadSpeedType());
        ecgDataInfoBean.setLeadGainType(ecgSettingBean.getLeadGainType());
        ecgDataInfoBean.setGainArray(array);
        return ecgDataInfoBean;
    }


}
