package com.dallatec.manager;
import android.content.ContentValues;
import android.text.TextUtils;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.ServerCardIotPatientCase;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeMD5;
import com.login.manager.LoginManager;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.utils.SdLocal;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteDiagnosisCardIotManager extends RemoteDiagnosisManager {

    public PatientCaseBean convertServerPatientCaseToLocal(ServerCardIotPatientCase mCase) {
        PatientCaseBean caseItem = new PatientCaseBean();
        PatientInfoBean archives = new PatientInfoBean();
        // The age is converted only when the server sends one. Date of birth is passed when
        // present and empty text otherwise.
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
        // Marked as HIS only when the test source equals the HIS checklist value. A null source
        // counts as not HIS.
        if (EcgSettingConfigEnum.ChecklistSource.TYPE_HIS.getValue().equals(mCase.getEcgTestFrom())) {
            archives.setHis(true);
        } else {
            archives.setHis(false);
        }

        // 病人档案信息
        if (mCase.getPatient() != null) {
            ServerCardIotPatientCase.PatientBean pt = mCase.getPatient();
            // Missing pressures become empty text, so a patient with neither still gets "/".
            archives.setBloodPressure(String.format(Locale.getDefault(), "%s/%s",
                    !TextUtils.isEmpty(pt.getSystolicPressure()) ? pt.getSystolicPressure() : "",
                    !TextUtils.isEmpty(pt.getDiastolicPressure()) ? pt.getDiastolicPressure() : ""));
            String firstName = pt.getfName();
            String middleName = pt.getmName();
            String lastName = pt.getlName();
            String formatPatientName = PatientInfoManager.formatPatientName(firstName, middleName, lastName);
            // The split name parts are kept only when they rebuild exactly the server's full name.
            // Otherwise the whole name is stored as the last name, so the displayed name stays the
            // same.
            if (formatPatientName.equals(mCase.getPatientName())) {
                archives.setFirstName(firstName);
                archives.setMiddleName(middleName);
                archives.setLastName(lastName);
            } else {
                archives.setLastName(mCase.getPatientName());
            }

            archives.setPacemaker(pt.isPace());
            // Zero or negative weight and height are stored as empty text, not "0.0".
            archives.setWeight(pt.getWeightDecimal() > 0 ? String.valueOf(pt.getWeightDecimal()) : "");
            archives.setHeight(pt.getHeightDecimal() > 0 ? String.valueOf(pt.getHeightDecimal()) : "");
            archives.setHistoryDescribed(pt.getMedicalHistory());
            archives.setSex(getLocalSexStr(mCase.getGender()));
            archives.setIdNumber(pt.getIdCard());

            PatientSettingConfigEnum.Race[] values = PatientSettingConfigEnum.Race.values();
            // Race is stored as the enum ordinal of the matching name. When nothing matches, race
            // is left unset.
            for (PatientSettingConfigEnum.Race value : values) {
                if (!TextUtils.isEmpty(pt.getRace()) && pt.getRace().equals(value.getName())) {
                    archives.setRace(value.ordinal());
                }
            }
            archives.setNowUseMedicine(pt.getMedicate());
            if (!TextUtils.isEmpty(pt.getExtensionMemo())) {
                try {
                    // Only the "other" key of the patient memo is read. A missing key or bad JSON
                    // is caught and logged, and the other content is left unset.
                    JsonObject json1 = new Gson().fromJson(pt.getExtensionMemo(), JsonObject.class);
                    JsonElement other = json1.get("other");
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
        if (mCase.getEcgtestItem() != null) {
            // Items are scanned in order and later items overwrite leadType, workMode, lee and
            // orginUuid. The last non-empty uuid wins, while advanced projects accumulate.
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
                        // Drug test and the extended-lead codes fix both the work mode and the
                        // lead type. An extended code also records which extension was used.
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
                        // This branch depends on workMode as set so far, by earlier items and by
                        // this item's check code and sampling code. So an item whose DRUG_TEST
                        // code comes after it in the list parses its memo as section data.
                        if (workMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                            JSONObject jsonObject = new JSONObject(extensionMemo);
                            // The injectionPos field holds a JSON string that is parsed a second
                            // time, not a nested object. A missing field throws JSONException and
                            // the item's memo is skipped.
                            JSONObject injectionPosObj = new JSONObject(jsonObject.getString("injectionPos"));
                            String drugTestSamplePoints = injectionPosObj.getString("DrugTestSamplePoints");
                            int injectionPos = injectionPosObj.getInt("injectionPos");
                            caseItem.setDrugTestPoints(drugTestSamplePoints);
                            caseItem.setInjectionPos(injectionPos);
                        } else {
                            JSONObject jsonObject = new JSONObject(extensionMemo);
                            // getJSONArray throws when "section" is absent, so the null check
                            // below never fails. Sections from every item are added to the same
                            // case.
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
        // With neither a lead type nor a work mode from any test item, the case is not converted
        // and null is returned. When only one of them is known, the other takes a default below.
        if (leadType == null && workMode == null) return null;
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

        // The demo flag comes from the current temporary settings, not from the server case.
        boolean demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        caseItem.setDemoMode(demoMode);
        EcgSettingConfigEnum.LeadShowStyleType leadShowStyleType;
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

        // RR and drug-test work modes override the style chosen from the lead type.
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
        // A time string containing "T" is parsed in the T-separated form, and any other string as
        // yyyyMMddHHmmss. A missing check time leaves 0.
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
        // The upload id source depends on the build flag. It is also the key for the MMKV path
        // lookup and the md5 file name below.
        if (Setting.CARDIOT) {
            caseItem.setUploadId(mCase.getEcgExecuteId());
            archives.setUploadId(mCase.getEcgExecuteId());
        } else {
            caseItem.setUploadId(mCase.getEcgtestId());
            archives.setUploadId(mCase.getEcgtestId());
        }
        String ediEcgDataPath = MMKV.defaultMMKV().getString("UPLOADID_" + archives.getUploadId(), "");

        caseItem.setUserID(LoginManager.getInstance().getUserID());
        caseItem.setUrgent(mCase.isUrgent());

        // The SD data file names are the md5 of the upload id. The result file uses the same hash
        // with a "_result" suffix.
        String md5 = EncodeMD5.getMd5(caseItem.getUploadId());
        String sdDataDatPath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format("%s", md5));
        File sdDataDatFile = new File(sdDataDatPath);
        // Both data locations are checked. When both files exist, the md5-named file on the SD
        // path wins because it is checked second.
        if (new File(ediEcgDataPath).exists()) {
            caseItem.setEcgDataPath(ediEcgDataPath);
            setEcgDataPaceMaker(caseItem);
        }
        if (sdDataDatFile.exists()) {
            caseItem.setEcgDataPath(sdDataDatPath);
            setEcgDataPaceMaker(caseItem);
        }
        String sdDataDatResultPath = SdLocal.getDataDatPath(BaseApplication.getInstance(), String.format(Locale.getDefault(), "%s_result", md5));
        if (new File(sdDataDatResultPath).exists()) {
            caseItem.setEcgDataResultPath(sdDataDatResultPath);
        }

        // Cases from the server are marked as already uploaded, with FTP and DICOM uploads not
        // done.
        caseItem.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
        caseItem.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        caseItem.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_NONE);

        // 病例作诊断状态
        caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
        // parseInt throws NumberFormatException on a null, empty or non-numeric status. That
        // exception is not caught in this method.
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
                // Any status code not listed here counts as ANALYSIS_YES.
                caseItem.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
                break;
        }

        EcgSettingBean ecgSettingBean = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean();
        caseItem.setLeadRhythm1(ecgSettingBean.getRhythmLead1());
        caseItem.setLeadRhythm2(ecgSettingBean.getRhythmLead2());
        caseItem.setLeadRhythm3(ecgSettingBean.getRhythmLead3());

        //注射泵，报告完毕以后导联掉转
        if (workMode == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            if (caseItem.getDiagnosticStateEnum() == DiagnosticStateEnum.ANALYSIS_YES
                    || caseItem.getDiagnosticStateEnum() == DiagnosticStateEnum.DIAGNOSTIC_YES
                    || caseItem.getDiagnosticStateEnum() == DiagnosticStateEnum.TRANSFERRED) {
                caseItem.setLeadRhythm1(EcgSettingConfigEnum.LeadNameType.II);
            }
        }

        // The local lookup always uses the ExecuteId, even when Setting.CARDIOT is off and the
        // upload id came from EcgtestId.
        PatientCaseBean patientCaseItem = PatientCaseDaoLocal.getItemByUploadId(mCase.getEcgExecuteId());
        if (patientCaseItem != null && patientCaseItem.getUserSign() != null) {
            caseItem.setUserSign(patientCaseItem.getUserSign());
        }
        // Set only when the ExecuteId lookup found nothing and the case was found by its original
        // upload uuid. In that case the local row gets the server upload id and its data path is
        // linked, instead of a new row being inserted.
        boolean uuidExit = false; // 通过uuid匹配到本地病例
        if (patientCaseItem == null && !TextUtils.isEmpty(orginUuid)) {
            patientCaseItem = PatientCaseDaoLocal.getItemByUuid(orginUuid);
            if (patientCaseItem != null) uuidExit = true;
        }
        if (patientCaseItem == null) {
            // A case with no local match is inserted as a network-diagnosis case.
            caseItem.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
            PatientCaseDaoLocal.insertItem(caseItem, false);
        } else {
            if (caseItem.getDiagnosticStateEnum() != null) {
                try {
                    // Update the stored case only if the server state's ordinal is above 1, or the
                    // local state's ordinal is 1 or lower. So a local case already past the first
                    // two states is never moved back by a server state in those two states. The
                    // ordinals follow DiagnosticStateEnum's declaration order, so reordering that
                    // enum changes this rule.
                    if (caseItem.getDiagnosticStateEnum().ordinal() > 1
                            || patientCaseItem.getDiagnosticStateEnum().ordinal() <= 1) {
                        caseItem.setId(patientCaseItem.getId());
                        caseItem.setDiagnosticMode(patientCaseItem.getDiagnosticMode());
                        caseItem.setEcgDataResultPath(sdDataDatResultPath);
                        caseItem.setUnReadStateReportRemote(patientCaseItem.isUnReadStateReportRemote());
                        if (uuidExit) {
                            // Maps the new upload id to the local row's ECG data file. Later
                            // conversions of this case then find the data through the UPLOADID_
                            // key read near the top.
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
                    // Any failure while merging with the local row makes the whole conversion
                    // return null, not a half-updated bean.
                    e.printStackTrace();
                    return null;
                }
            }
        }
        if (mCase.getDiagnoseContent() != null) {
            caseItem.setDiagnoseContent(mCase.getDiagnoseContent());
        }
        return caseItem;
    }
}
