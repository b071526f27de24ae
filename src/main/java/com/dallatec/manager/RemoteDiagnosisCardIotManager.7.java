package com.dallatec.manager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.beldenex.entity.AppointmentBean;
import com.beldenex.entity.BookEntity;
import com.beldenex.entity.CardIotDeviceInfo;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerCardIotPatientCase;
import com.beldenex.entity.ServerCardiotAppointmentBean;
import com.beldenex.entity.ServerHisPatientCaseInfoBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.dallatec.entity.EcgDataInfoBean;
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
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.SettingUtil;
import com.main.utils.WaveEncodeUtil;
import com.main.utils.XmlUtil;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡迪欧IOT设备远程诊断
 */
public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    /**
     * Reads the saved ECG file again and takes its second-to-last row as the pacemaker channel, so
     * the file must hold at least two rows.
     */
    private void setEcgDataPaceMaker(PatientCaseBean patientCaseBean) {
        short[][] ecgData = EcgDataManager.parseEcgDataFile(BitmapDescriptorFactory.getContext(),
                patientCaseBean.getEcgDataPath(), false).getEcgDataArray();
        patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(ecgData[ecgData.length - 2]));
    }

    /**
     * Builds a local patient record from a HIS record. Several fields are set twice below, and the
     * later call decides the stored value.
     */
    public PatientInfoBean convertServerPatientinfoToLocal(ServerHisPatientCaseInfoBean serverBean) {
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        // Age is set only when the server sends one; an empty date of birth is passed on as "".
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
        // This raw server code replaces the converted patient-from value set earlier in this
        // method.
        patientInfoBean.setPatientFrom(serverBean.getPatientFromCode());
        patientInfoBean.setDoctorAdviceNo(serverBean.getnDoctorAdviceNo());
        patientInfoBean.setRegisterNo(serverBean.getnRegistrationCardNo());
        patientInfoBean.setApplyDepartmentId(serverBean.getApplyOfficeId());
        // The apply time is kept only if it parses, and it is re-written in the same "T" form.
        Date applyDate = DateUtil.StrToDateHasT(serverBean.getApplyTime());
        if (applyDate != null) {
            patientInfoBean.setApplyTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(applyDate));
        }
        PatientSettingConfigEnum.UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp()
                .getPatientInfoSettingBean().getUniqueCodeType();
        // The barcode value is derived from the fields filled in above, so this must stay after
        // them.
        String barCodeValue = SettingManager.getInstance()
                .getPatientBarCodeValueByUniqueType(patientInfoBean, uniqueCodeType);
        // The barcode value is used as the patient number only when the HIS record has no pid.
        if (TextUtils.isEmpty(patientInfoBean.getPatientNumber())) {
            patientInfoBean.setPatientNumber(barCodeValue);
        }
        // keep a copy of the received HIS record in the temp folder
        String timeStamp = DateUtil.stringFromDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");
        // The file name carries a second-resolution timestamp, so two records received within the
        // same second map to the same name.
        FileUtil.saveFile(SdLocal.getTempDatPath(BaseApplication.getInstance(), String.format("CheckNo_HIS%s", timeStamp)),
                serverBean.toString().getBytes(), false);
        return patientInfoBean;
    }

    /**
     * Builds a local appointment (patient info, lead type, work mode, check time) from a server
     * appointment.
     */
    public AppointmentBean convertServerAppointmentToLocal(ServerCardiotAppointmentBean.Appointment appointment) {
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
        // The pid must have at least 5 characters here, or substring throws
        // StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(appointment.getPid())) {
            // the patient number is the pid without its first 5 characters
            patientInfoBean.setPatientNumber(appointment.getPid().substring(5));
        }
        patientInfoBean.setArchivesName(appointment.getPatientName());
        patientInfoBean.setSex(getLocalSexStr(appointment.getGender()));
        patientInfoBean.setApplyDepartment(appointment.getApplyOfficeName());
        patientInfoBean.setPatientFrom(getLocalPatientFromCode(appointment.getPatientFromCode()));
        patientInfoBean.setAppointmentId(appointment.getAppointmentId());
        // A missing height or weight becomes "" rather than null.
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
        // Missing limits become empty, so 120 and 80 give "120/80", and none gives "/".
        String bpMax = !TextUtils.isEmpty(appointment.getBpMax()) ? appointment.getBpMax() : "";
        String bpMin = !TextUtils.isEmpty(appointment.getBpMin()) ? appointment.getBpMin() : "";
        patientInfoBean.setBloodPressure(String.format(Locale.getDefault(), "%s/%s", bpMax, bpMin));
        patientInfoBean.setApplyDoctor(appointment.getApplyDoctorName());
        patientInfoBean.setCheckTechnician(appointment.getTestDoctorName());
        patientInfoBean.setCheckDepartment(appointment.getTestOfficeName());
        patientInfoBean.setCheckDepartmentId(appointment.getTestOfficeId());
        // There is no break, so the last enum entry whose name matches wins; with no match the
        // race stays unset.
        if (!TextUtils.isEmpty(appointment.getRace())) {
            for (PatientSettingConfigEnum.Race race : PatientSettingConfigEnum.Race.values()) {
                if (race.getName().equals(appointment.getRace())) {
                    patientInfoBean.setRace(race.ordinal());
                }
            }
        }
        appointmentBean.setArchivesBean(patientInfoBean);

        // This is the default when the list is empty or no code matches.
        EcgSettingConfigEnum.LeadType leadType = EcgSettingConfigEnum.LeadType.LEAD_12;
        if (appointment.getSubItemTypeList() != null && appointment.getSubItemTypeList().size() > 0) {
            // Items are joined as "A,B," and tested with contains, so a code found inside a longer
            // item also matches.
            StringBuilder subItems = new StringBuilder();
            for (String subItem : appointment.getSubItemTypeList()) {
                subItems.append(subItem);
                subItems.append(",");
            }
            // The order of these checks decides the result when several lead codes are present: 6
            // is checked before 9, 12, 15 and 18.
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

        // The check time stays 0 when no begin time is sent.
        long checkTime = 0L;
        // A time containing "T" is parsed as ISO-like; anything else must match yyyyMMddHHmmss. A
        // result that fails to parse would throw on getTime().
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

    /**
     * Registers this device with the server for the logged-in user and stores the returned device
     * info in LoginManager.
     */
    @Override
    public void checkDevice(final CallBackCommon callBack, LoginInfoBean loginInfoBean) {
        final String uniqueId = AppManager.getDeviceUniqueId(BaseApplication.getInstance());
        // Without a device id the check is skipped and reported as success with "".
        if (TextUtils.isEmpty(uniqueId)) {
            callBack.callBackSuccess("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            AppManager.getDeviceUniqueId(BaseApplication.getInstance());
            String deviceNo = uniqueId;
            // Line breaks are stripped from the id before it is sent as deviceNo.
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
                                    if (!response.isSucceed()) {
                                        callBack.callBackFail(response.getMessage());
                                        return;
                                    }
                                    CardIotDeviceInfo cardIotExecuteTaskBean = response.getData();
                                    LoginManager.getInstance().setDeviceInfo(cardIotExecuteTaskBean);
                                    KLog.d("checkDevice成功");
                                    // Only this handler checks for a null callback; the empty-id
                                    // path and the catch block call it directly.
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

    /**
     * Downloads a case's ECG data, saves it, marks its pacemaker flag and stores the case locally.
     */
    @Override
    public void downLoadEcgData(final Context context, final PatientCaseBean patientCaseBean, final CallBackCommon callBack) {
        JSONObject jsonObject = new JSONObject();

        // If put fails, the body is sent without ecgExecuteId.
        try {
            jsonObject.put("ecgExecuteId", patientCaseBean.getUploadId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is a synchronous post, so the callback runs before the method returns.
        OkHttpNetUtils.get()
                .postJsonSync(null, SettingUtil.getDownloadEcgDataUrl(), jsonObject.toString(),
                        new GsonResponseHandler<ResponseCardIotDataBean<String>>() {
                            @Override
                            public void onSuccess(int statusCode, ResponseCardIotDataBean<String> response) {
                                if (!response.isSucceed()) {
                                    KLog.d("下载心电数据失败：" + response.getReason());
                                    callBack.callBackFail(response.getMessage());
                                    return;
                                }

                                String base64 = response.getData();
                                // The payload is Base64-encoded XML of the ECG data.
                                EcgDataInfoBean ecgDataInfoBean = XmlUtil.getEcgDataInfoFromXml(new String(EncodeBase64.decode(base64)), false);

                                // The file name is the MD5 of the upload id, so downloading the
                                // same case again writes to the same path.
                                String ecgDataPath = SdLocal.getDataDatPath(context, String.format("%s", EncodeMD5.getMd5(patientCaseBean.getUploadId())));

                                // 保存心电数据文件
                                EcgDataManager.saveEcgDataFileAll(BaseApplication.getInstance(), ecgDataPath, ecgDataInfoBean, patientCaseBean.getArchivesBean());
                                patientCaseBean.setEcgDataPath(ecgDataPath);

                                short[][] ecgData = ecgDataInfoBean.getEcgDataArray();
                                // The second-to-last row is the pacemaker channel, as in
                                // setEcgDataPaceMaker.
                                short[] pacemakerData = ecgData[ecgData.length - 2];
                                patientCaseBean.getArchivesBean().setDataPacemaker(WaveEncodeUtil.isAddPacemaker(pacemakerData));

                                // The insert comes after the path and pacemaker flag are set, so
                                // the stored case carries both.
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

    /**
     * Creates the receiver first, then the check; the check is added only when the receiver call
     * succeeds.
     */
    @Override
    public void createOrder(PatientInfoBean patientInfoBean, boolean isUrgent, CallBackCommon callback) {
        KLog.e("xu-ye createOrder");

        addOrUpdateReceiver(-1, patientInfoBean, context, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object result) {
                // The receiver result's string form is passed on as the id for addCheck.
                addCheck(null, patientInfoBean, result.toString(), isUrgent, callback);
            }

            @Override
            public void callBackFail(Object result) {
                callback.callBackFail(result.toString());
            }
        });

    }

    /**
     * The request body is always "{}". Start and limit are only copied into the result, and the
     * condition map is not read.
     */
    @Override
    public BookEntity getAppointmentList(int start, int limit, HashMap<String, String> condition) {
        BookEntity bookEntity = new BookEntity();

        bookEntity.setCurrentPage(start);
        bookEntity.setPageSize(limit);

        // Because the post is synchronous, the lists are filled before the null checks below run.
        OkHttpNetUtils.get()
                .postJsonSync(context, SettingUtil.getOrderListUrl(), "{}",
                        new GsonResponseHandler<ResponseCardIotDataBean<List<ServerCardIotPatientCase>>>() {
                            @Override
                            public void onSuccess(int statusCode, ResponseCardIotDataBean<List<ServerCardIotPatientCase>> response) {
                                Log.i("MyTag", "下载预约成功：" + statusCode);
                                // On an unsuccessful response the lists stay null and are replaced
                                // with empty lists below.
                                if (!response.isSucceed()) {
                                    return;
                                }

                                final List<PatientCaseBean> beans = new ArrayList<>();
                                final List<PatientCaseBean> beansAllCase = new ArrayList<>();

                                // The appointment cache is cleared before conversion, so it stays
                                // empty even if conversion skips every item.
                                PatientCaseDaoLocal.deleteCacheOrder(); // 删除所有预约缓存数据

                                for (ServerCardIotPatientCase serverCardiotAppointmentBean : response.getData()) {
                                    PatientCaseBean patientCaseBean = convertServerPatientCaseToLocal(serverCardiotAppointmentBean);
                                    // Items that fail conversion are left out of both lists.
                                    if (patientCaseBean == null) {
                                        continue;
                                    }

                                    beansAllCase.add(patientCaseBean);
                                    beans.add(patientCaseBean);
                                }

                                // drop appointments whose case already has local ECG data
                                final List<PatientCaseBean> currentBeans = PatientCaseDaoLocal.getCurrentPatientCaseBeanList();
                                if (currentBeans != null && currentBeans.size() > 0) {
                                    for (PatientCaseBean currentBean : currentBeans) {
                                        for (Iterator<PatientCaseBean> ite = beans.iterator(); ite.hasNext(); ) {
                                            PatientCaseBean caseBean = ite.next();
                                            // The match compares archive upload ids, so a current
                                            // case whose archive upload id is null would throw
                                            // here.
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

        // After a failure both lists are empty, never null.
        if (bookEntity.getBeans2() == null) {
            bookEntity.setBeans2(new ArrayList<>());
        }

        if (bookEntity.getAllCaseList() == null) {
            bookEntity.setAllCaseList(new ArrayList<>());
        }

        return bookEntity;
    }

    /**
     * Sends the appointment's details to the server with a fixed 12-lead item; on success the
     * callback receives the returned check id.
     */
    private void updateAppointmentInfo(final PatientInfoBean patientInfoBean, final CallBackCommon callback) {
        try {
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
            // The appointment window runs from today to the same date plus 86400000 ms (24 h): on
            // 2024-03-05 it sends 2024-03-05 and 2024-03-06.
            jsonObject.put("beginTime", DateUtil.stringFromDate(new Date(), "yyyy-MM-dd"));
            jsonObject.put("endTime", DateUtil.stringFromDate(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd"));
            jsonObject.put("checkTypeCode", "00020003");
            jsonObject.put("isUrgent", false);
            jsonObject.put("nAdNo", patientInfoBean.getInPatientNo());
            // Bed number and check number are sent only when non-empty; the other fields are
            // always sent, even if empty.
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
            // Failures while building the JSON are reported through the callback with the
            // exception message.
            callback.callBackFail(e.getMessage());
            KLog.e(Log.getStackTraceString(e));
        }

    }

}
