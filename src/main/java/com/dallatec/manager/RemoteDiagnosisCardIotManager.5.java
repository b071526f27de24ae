package com.dallatec.manager;

import android.text.TextUtils;
import android.util.Log;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.common.manager.AppManager;
import com.lib.common.BaseApplication;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.LanguageSettingUtil;
import com.login.manager.LoginManager;
import com.main.utils.SettingUtil;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    @Override
    public void updatePatientInfo(final CallBackCommon callBack, PatientCaseBean patientCaseBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            PatientInfoBean patientInfoBean = patientCaseBean.getArchivesBean();
            // The key is chosen by whether an appointment id exists: appointment cases send
            // "appointmentId", all others send "ecgExecuteId" from the upload id. The same check
            // decides in the success handler whether the appointment update follows.
            if (TextUtils.isEmpty(patientCaseBean.getArchivesBean().getAppointmentId())) {
                jsonObject.put("ecgExecuteId", patientCaseBean.getUploadId());
            } else {
                jsonObject.put("appointmentId", patientCaseBean.getArchivesBean().getAppointmentId());
            }
            JSONObject patientJson = new JSONObject();
            if (!TextUtils.isEmpty(patientInfoBean.getSex())) {
                // A non-numeric sex string makes parseInt throw, which the catch below turns into
                // callBackFail("patientUpdate error") and no request is sent.
                patientJson.put("gender", getNetGender(Integer.parseInt(patientInfoBean.getSex())));
            } else {
                // With no sex set, gender is sent as code 2 only when gender is not a required
                // condition; otherwise the key is left out.
                if (!SettingManager.getInstance().isGenderConditionRequired()) {
                    patientJson.put("gender", getNetGender(2));
                }
            }
            // The birthdate is sent with a fixed "T08:00:00.000Z" time appended, so the stored
            // value is expected to be a plain date string.
            patientJson.put("dob", patientInfoBean.getBirthdate() + "T08:00:00.000Z");
            patientJson.put("phone", "");
            patientJson.put("barcodeType", "");
            patientJson.put("barcodeValue", "");
            if (!TextUtils.isEmpty(patientInfoBean.getBloodPressure())) {
                // blood pressure is stored as "systolic/diastolic"
                String[] strBP = patientInfoBean.getBloodPressure().split("/");
                if (strBP.length > 0) {
                    // With "120/80" this sends systolic "120" and diastolic "80". With "120" alone
                    // diastolic goes out as "" and systolic as "120". An empty string never
                    // reaches here.
                    patientJson.put("diastolicPressure", strBP.length == 2 ? String.valueOf(strBP[1]) : "");
                    patientJson.put("systolicPressure", strBP[0]);
                }
            }
            // Race 0 is never sent. Any other value indexes the Race enum directly, so an
            // out-of-range value throws and ends in the catch below.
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
            if (!TextUtils.isEmpty(patientInfoBean.getHeight())) {
                // Height and weight must be whole-number strings. A value like "170.5" makes
                // parseInt throw and the whole update fails.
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
            patientJson.put("isHis", patientInfoBean.isHis());
            if (!TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                patientJson.put("patientName", patientInfoBean.getArchivesName());
            } else {
                patientJson.put("patientName", "");
            }
            // Split name parts go out only when the app language is not simplified Chinese; the
            // single patientName is always sent.
            if (!LanguageSettingUtil.getInstance(BaseApplication.getInstance().getApplicationContext()).isChineseSimple()) {
                patientJson.put("fName", patientInfoBean.getFirstName());
                patientJson.put("lName", patientInfoBean.getLastName());
                patientJson.put("mName", patientInfoBean.getMiddleName());
            }
            if (!TextUtils.isEmpty(patientInfoBean.getAge())) {
                // Only the emptiness of the stored age is checked here; the number parsed comes
                // from PatientInfoManager.getAge, not from getAge on the bean.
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

            // These case numbers belong to the outer request object, not to the nested "patient"
            // object.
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
            // The request is sent asynchronously, and the callback is reached only through the
            // handler below or the catch block.
            OkHttpNetUtils.get().postJson(context, SettingUtil.getUpdatePatientInfoUrl(), jsonObject.toString(), new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                @Override
                public void onSuccess(int statusCode, ResponseCardIotDataBean<String> responseUpdatePatientInfo) {
                    // A reply that arrives but is not marked as succeeded is reported as a failure
                    // with the server's message.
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
}
