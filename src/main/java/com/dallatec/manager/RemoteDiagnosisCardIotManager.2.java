package com.dallatec.manager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerHisPatientCaseInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.utils.SettingUtil;
import com.main.utils.ftp.FtpManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Card-IoT variant of the remote diagnosis flow: registers the patient as a receiver on the IoT
 * server, then uploads the check data under the returned patient id.
 */
public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    /**
     * Refreshed from the login info on every uploadDataSimple call; reset to "" when nobody is
     * logged in.
     */
    private String remoteInstitutionsId = "";

    /**
     * 功能：新增接收者
     */
    private void addOrUpdateReceiver(final int patientCaseId, final PatientInfoBean patientInfoBean, final Context context,
                                     final CallBackCommon callBack) {
        // A patient that already has a server-side id is not registered again; the callback gets
        // the existing id. Callers must pass a non-null callBack here, unlike the later paths.
        if (!TextUtils.isEmpty(patientInfoBean.getPatientId())) {
            callBack.callBackSuccess(patientInfoBean.getPatientId());
            KLog.e("dev-log patientId已存在");
            return;
        }
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("pid", patientInfoBean.getPatientNumber());
            // 性别为空时，仅在非必填的情况下上传默认性别
            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                jObj.put("gender", getNetGender(Util.parseInt(patientInfoBean.getSex())));
            } else {
                // When gender is a required condition, no default is sent, so the server and
                // isMustDataNull decide whether the missing value blocks the upload.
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
            // Split name fields are sent only outside Simplified Chinese; in Chinese the full name
            // in patientName is used alone.
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                jObj.put("fName", patientInfoBean.getFirstName());
                jObj.put("lName", patientInfoBean.getLastName());
                jObj.put("mName", patientInfoBean.getMiddleName());
            }

            if (!TextUtils.isEmpty(patientInfoBean.getAge())) {
                // Throws NumberFormatException if the computed age is not an integer; the catch
                // below turns that into a "ReceiverAdd error" failure.
                jObj.put("age", getNetAge(Integer.parseInt(PatientInfoManager.getInstance().getAge(patientInfoBean)),
                        patientInfoBean.getBirthdate(), patientInfoBean.getAgeUnit()));
            }
            jObj.put("deviceCode", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            if (!TextUtils.isEmpty(patientInfoBean.getBloodPressure())) {
                // Expected as "systolic/diastolic", e.g. "120/80" gives systolic 120 and diastolic
                // 80; a value without "/" sends systolic only and an empty diastolic.
                String bloodPressure[] = patientInfoBean.getBloodPressure().split("/");
                if (bloodPressure.length > 0) {
                    jObj.put("diastolicPressure", bloodPressure.length == 2 ? String.valueOf(bloodPressure[1]) : "");
                    jObj.put("systolicPressure", bloodPressure[0]);
                }
            }
            // Index 0 is treated as "not set" and never sent; a value past the end of
            // Race.values() throws and fails the whole request.
            if (patientInfoBean.getRace() > 0) {
                jObj.put("race", PatientSettingConfigEnum.Race.values()[patientInfoBean.getRace()].getName());
            }
            jObj.put("isPace", patientInfoBean.isPacemaker());
            jObj.put("hisCode", "");
            // Always false here, because the early return above already handled a non-empty
            // patient id.
            if (!TextUtils.isEmpty(patientInfoBean.getPatientId())) {
                jObj.put("patientId", patientInfoBean.getPatientId());
            }
            // 身高、体重按整数上传
            if (!TextUtils.isEmpty(patientInfoBean.getHeight())) {
                // Integer.parseInt rejects decimals such as "170.5", so such a height fails the
                // request through the catch block.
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
            // The required-field check runs only after the body is built, so a parse error above
            // reports "ReceiverAdd error" instead of this prompt.
            if (isMustDataNull(patientInfoBean) && callBack != null) {
                // 选中必填，但用户没有输入，给出提示
                callBack.callBackFail(context.getString(R.string.storage_tip_upload_fail));
                return;
            }
            OkHttpNetUtils.get().postJson(context, SettingUtil.getReceiverAddUrl(), jObj.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<String> bean) {
                            if (bean.isSucceed()) {
                                String iotPatientId = bean.getData();
                                patientInfoBean.setPatientId(iotPatientId);
                                // A negative case id means the record is not stored locally, so
                                // only the in-memory bean receives the new patient id.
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
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("barcodeType", uid);
            jObj.put("barcodeValue", pwd);
            jObj.put("deviceNo", AppManager.getDeviceUniqueId(BaseApplication.getInstance()));
            // Fixed check type code sent with every HIS lookup.
            jObj.put("checkTypeCode", "00020003");
            LoginInfoBean loginInfoBean = LoginManager.getInstance().getLoginInfoBean();
            // Without a login, the request is still sent but carries no user or office id.
            if (loginInfoBean != null) {
                jObj.put("userId", loginInfoBean.getUserID());
                jObj.put("officeId", loginInfoBean.getOfficeId());
            }
            OkHttpNetUtils.get().postJson(context, SettingUtil.getHisMedical(), jObj.toString(),
                    new GsonResponseHandler<ResponseCardIotDataBean<List<ServerHisPatientCaseInfoBean>>>() {
                        @Override
                        public void onSuccess(int statusCode, ResponseCardIotDataBean<List<ServerHisPatientCaseInfoBean>> bean) {
                            if (bean.isSucceed()) {
                                if (callBack != null) {
                                    List<PatientInfoBean> patientDatas = new ArrayList<>();
                                    // The null check on bean comes after bean.isSucceed() was
                                    // already called, so it only guards getData(); an empty or
                                    // null list yields an empty result list, still reported as
                                    // success.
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

        // When a dialog is shown, the caller's callBack is replaced, so its success and failure
        // are not forwarded; only the dialog handlers run.
        CallBackCommon finalCallBack = callBack;
        if (showDialogUI) {
            // Posted to the common handler so the progress dialog is shown on the thread that
            // handler runs on, whatever thread calls this method.
            BaseApplication.commonHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressUpload();
                }
            });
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
        // Copied into a final variable so the anonymous callback below can capture it.
        final CallBackCommon finalcallBack = finalCallBack;

        if (LoginManager.getInstance().getLoginInfoBean() != null) {
            remoteInstitutionsId = LoginManager.getInstance().getLoginInfoBean().getInstituteId();
        } else {
            remoteInstitutionsId = "";
        }
        LeadExtendEnum leadExtendEnum = recordsBean.getLeadExtendEnum();
        addOrUpdateReceiver(recordsBean.getId(), recordsBean.getArchivesBean(), context, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object obj) {
                String uploadId = recordsBean.getArchivesBean().getUploadId();
                KLog.d("dev-log 新建上传uploadId", "uploadId: " + uploadId + "   obj:" + obj + "    " + recordsBean.getCheckCaseWorkMode());
                // An empty uploadId or "-1" means the check has never been created on the server,
                // so a new check is made; otherwise data is uploaded against the existing order.
                if (TextUtils.isEmpty(uploadId) || uploadId.equals("-1")) {
                    // Drug-test mode goes through the check API and skips the FTP upload below.
                    if (recordsBean.getCheckCaseWorkMode() == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                        addCheck(recordsBean, recordsBean.getArchivesBean(), obj.toString(), false, finalcallBack);
                    } else {
                        // Without an extended lead setup the legacy ECG upload is used; any
                        // extended lead setup takes the new upload path in both branches.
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
                // The FTP upload starts right after the ECG upload is issued, without waiting for
                // its result.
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
                if (finalcallBack != null) {
                    finalcallBack.callBackFail(obj);
                }
            }
        });
    }
}
