/*
 * Persists ECG patient cases in one SQLite table through a shared DBHelper and rebuilds them as
 * PatientCaseBean objects. Writers flatten a case and its PatientInfoBean into ContentValues,
 * storing enums as ordinals and flags as 1 or 0. The narrow update methods change a few columns of
 * a row found by Id or uploadId. Readers build SQL filtered by the demo and diagnostic modes from
 * SettingManager and by the user and office ids from LoginManager, then map each row through a
 * parseFromDatabase overload. Paged readers return a map with "PatientCaselist" and "TotalCount",
 * the count coming from a second query without ordering or paging.
 */
package com.beldenex.manager.localimpl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.beldenex.entity.NetWorkStateEnum;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.lib.common.BaseApplication;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DBHelper;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.AdvancedProject;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Holds only static members, so callers use it without an instance; the shared state is the dbHelp
 * handle and the table name. Enum fields are stored as ordinals, so reordering the constants of
 * UploadStateEnum, DiagnosticStateEnum, DemoMode or the lead enums would change how existing rows
 * are read back.
 */
public class PatientCaseDaoLocal {
    /**
     * Every read, update and delete below targets this table. The ContentValues keys and the
     * column names in the SQL text must match its schema.
     */
    private static final String TABLE_NAME = "PatientHistoryData";
    private static final String TAG = "PatientCaseDaoLocal";
    public static final ArrayList<PatientCaseBean> DATA_LIST = new ArrayList<>();
    /**
     * Shared database handle obtained once, when the class loads. Methods that test it return
     * false, null, zero or an empty result when it is null, without touching the database.
     */
    static DBHelper dbHelp = DBHelper.getInstance("main.db", 34);

    /**
     * Writes a whole case row. With isUpdate false the values are inserted as a new row. With
     * isUpdate true the existing row is rewritten, matched first by primary key Id and then by
     * uploadId. The returned flag is whatever the DBHelper call reports, and on either path a log
     * line with the patient number is written after the database call.
     */
    public static boolean insertItem(PatientCaseBean data, boolean isUpdate) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        // Most columns come from the archives bean, so data.getArchivesBean() must not be null;
        // the patientName column is filled from getArchivesName rather than from the first, middle
        // and last names.
        PatientInfoBean patientInfo = data.getArchivesBean();
        String patientName = patientInfo.getArchivesName();
        values.put("serialNumber", patientInfo.getPatientNumber());
        values.put("lastName", patientInfo.getLastName());
        values.put("middleName", patientInfo.getMiddleName());
        values.put("firstName", patientInfo.getFirstName());
        values.put("patientName", patientName);
        values.put("sex", patientInfo.getSex());
        values.put("age", patientInfo.getAge());
        // A missing age unit is stored as 0 rather than left out, so the parsers find a non-empty
        // value and map it back to the first AgeUnit constant.
        if(patientInfo.getAgeUnit() != null){
            values.put("ageUnit", patientInfo.getAgeUnit().ordinal());
        }else {
            values.put("ageUnit", 0);
        }
        values.put("birthdate", patientInfo.getBirthdate());
        values.put("height", patientInfo.getHeight());
        values.put("weight", patientInfo.getWeight());
        values.put("race", patientInfo.getRace());
        values.put("bloodPressure", patientInfo.getBloodPressure());
        values.put("nowUseMedicine", patientInfo.getNowUseMedicine());
        values.put("historyDescribed", patientInfo.getHistoryDescribed());
        values.put("patientFrom", patientInfo.getPatientFrom());
        values.put("idNumber", patientInfo.getIdNumber());
        values.put("bedNo", patientInfo.getBedNo());
        values.put("outPatientNo", patientInfo.getOutPatientNo());
        values.put("inPatientNo", patientInfo.getInPatientNo());
        values.put("physicalNumber", patientInfo.getPhysicalNumber());
        values.put("applyDepartment", patientInfo.getApplyDepartment());
        values.put("applyDoctor", patientInfo.getApplyDoctor());
        values.put("checkDepartment", patientInfo.getCheckDepartment());
        values.put("checkDepartmentId", patientInfo.getCheckDepartmentId());
        values.put("checkTechnician", patientInfo.getCheckTechnician());
        // Optional enum fields are put only when set. On an update this leaves the stored column
        // unchanged instead of clearing it; on an insert the column takes whatever default the
        // table gives it, and the parsers leave the field null when it reads back empty.
        if(patientInfo.getCheckWorkMode() != null){
            values.put("checkWorkMode", patientInfo.getCheckWorkMode().ordinal());
        }
        if(patientInfo.getCheckLeadType() != null){
            values.put("checkLeadType", patientInfo.getCheckLeadType().ordinal());
        }
        values.put("otherContent", patientInfo.getOtherContent());
        // Booleans are stored as 1 or 0. Both parsers treat exactly 1 as true, so any other stored
        // number reads back as false.
        values.put("pacemaker", patientInfo.isPacemaker()?1:0);
        values.put("checkNo", patientInfo.getCheckNo());
        values.put("doctorAdviceNo", patientInfo.getDoctorAdviceNo());
        values.put("isHis", patientInfo.isHis()?1:0);
        values.put("Uuid", data.getUuid());
        values.put("userID", data.getUserID());
        values.put("checkTime", data.getCheckTime());
        values.put("createTime",data.getCreateTime());
        if(data.getUploadStateEnum() != null) {
            values.put("uploadState", data.getUploadStateEnum().ordinal());
        }
        if(data.getFtp_UploadStateEnum() != null) {
            values.put("ftp_uploadState", data.getFtp_UploadStateEnum().ordinal());
        }
        if(data.getDiagnosticStateEnum() != null) {
            values.put("diagnosticState", data.getDiagnosticStateEnum().ordinal());
        }
        values.put("unReadStateReportRemote", data.isUnReadStateReportRemote()?1:0);
        values.put("uploadId", data.getUploadId());
        values.put("ecgDataPath", data.getEcgDataPath());
        values.put("ecgDataResultPath", data.getEcgDataResultPath());
        // Any demo mode other than DEMOMODE_CLOSE, a null one included, stores LOCAL_MODE as the
        // diagnostic mode, so demo cases land with local cases in the mode-filtered listings. For
        // a non-demo case getDiagnosticMode() is dereferenced and must not be null.
        if(data.getDemoMode() != DemoMode.DEMOMODE_CLOSE){
            values.put("diagnosticMode", SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE.ordinal());
        }else {
            values.put("diagnosticMode", data.getDiagnosticMode().ordinal());
        }
        values.put("isUrgent", data.isUrgent()?1:0);
        if(data.getCheckCaseLeadType() != null) {
            values.put("checkCaseLeadType", data.getCheckCaseLeadType().ordinal());
        }
        if(data.getCheckCaseWorkMode() != null) {
            values.put("checkCaseWorkMode", data.getCheckCaseWorkMode().ordinal());
        }
        if(data.getLeadShowStyle() != null) {
            values.put("leadShowStyle", data.getLeadShowStyle().ordinal());
        }
        if(data.getDrugTestPoints() != null) {
            values.put("drugTestPoints", data.getDrugTestPoints());
        }
        if(data.getArchivesBean().getIdMakeType() != null) {
            values.put("idMakeType", data.getArchivesBean().getIdMakeType().ordinal());
        }
        if(data.getLeadRhythm1() != null) {
            values.put("leadRhythm1", data.getLeadRhythm1().ordinal());
        }
        if(data.getLeadRhythm2() != null) {
            values.put("leadRhythm2", data.getLeadRhythm2().ordinal());
        }
        if(data.getLeadRhythm3() != null) {
            values.put("leadRhythm3", data.getLeadRhythm3().ordinal());
        }
        // demoMode is stored only when set; the readers compare it with the DEMOMODE_CLOSE ordinal
        // to separate non-demo cases from demo cases.
        if(data.getDemoMode() != null) {
            values.put("demoMode", data.getDemoMode().ordinal());
        }
        values.put("patientId", patientInfo.getPatientId());
        values.put("instituteId", data.getInstituteId());

        values.put("ecgDataResultPath", data.getEcgDataResultPath());
        // Only NET_MODE cases record the AI server, taken from the current configuration as its
        // ordinal in text form. getQueryNetDiagnosticData later matches this column against the
        // configured server.
        if(data.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE){
            values.put("aiServer", SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer().ordinal() + "");
        }
        values.put("gainArray0", patientInfo.getGainArray0());
        values.put("gainArray1", patientInfo.getGainArray1());
        // An empty signature is not written, so updating a case whose bean carries no signature
        // keeps the one already stored.
        if(!TextUtils.isEmpty(data.getUserSign())){
            values.put("userSign", data.getUserSign());
        }
        values.put("criticalLevel", data.getCriticalLevel());
        values.put("criticalLevelText", data.getCriticalLevelText());

        values.put("criticalValueDesc", data.getCriticalValueDesc());
        // Report sections are stored as the text returned by toString on the array object; the
        // map-based parser hands that text back unchanged through setReportSectionString.
        if (data.getReportSectionArray() != null) {
            values.put("reportSection", data.getReportSectionArray().toString());
        }
      values.put("medicalRecordNo", data.getArchivesBean().getMedicalRecordNo());
        values.put("registerNo", data.getArchivesBean().getRegisterNo());
        values.put("leadoffstate",data.getArchivesBean().getLeadoffstate());
        values.put("dataPacemaker", data.getArchivesBean().isDataPacemaker() ? 1 : 0);
        values.put("instituteId", data.getInstituteId());
        values.put("officeId", data.getOfficeId());
        values.put("customPatientInfo0", data.getArchivesBean().getCustomPatientInfo0());
        values.put("customPatientInfo1", data.getArchivesBean().getCustomPatientInfo1());
        values.put("customPatientInfo2", data.getArchivesBean().getCustomPatientInfo2());
        values.put("customPatientInfo3", data.getArchivesBean().getCustomPatientInfo3());
        values.put("customPatientInfo4", data.getArchivesBean().getCustomPatientInfo4());
        values.put("customPatientInfo5", data.getArchivesBean().getCustomPatientInfo5());
        values.put("customPatientInfo6", data.getArchivesBean().getCustomPatientInfo6());
        values.put("customPatientInfo7", data.getArchivesBean().getCustomPatientInfo7());
        values.put("customPatientInfo8", data.getArchivesBean().getCustomPatientInfo8());
        values.put("customPatientInfo9", data.getArchivesBean().getCustomPatientInfo9());
        values.put("emailInfo", data.getArchivesBean().getEmailInfo());

        // Advanced projects are stored as comma-joined ordinals. For example a list holding the
        // constants with ordinals 2 and 5 becomes "2,5", which both parsers split and index back
        // into AdvancedProject.values(). A null or empty list writes nothing.
        List<EcgSettingConfigEnum.AdvancedProject> advancedProject = data.getArchivesBean().getAdvancedProjectList();
        if ( advancedProject!= null && advancedProject.size() > 0){
            StringBuilder builder = new StringBuilder(advancedProject.get(0).ordinal() + "");
            for (int i = 1 ;i<advancedProject.size();i++){
                builder.append("," + advancedProject.get(i).ordinal() );
            }
            values.put("advancedProjects",builder.toString());
        }
        patientInfo.getHwUnit();
        // A missing height and weight unit falls back to the ordinal of the first HeightWeightUnit
        // constant, which is 0. The blood-pressure unit further down uses the same fallback.
        if(patientInfo.getHwUnit() == null){
            values.put("hwUnit", PatientSettingConfigEnum.HeightWeightUnit.values()[0].ordinal());
        }else {
            values.put("hwUnit", patientInfo.getHwUnit().ordinal());
        }

        if(data.getLeadExtendEnum() != null) {
            values.put("leadExtendEnum", data.getLeadExtendEnum().ordinal());
        }

        values.put("applyDepartmentId", patientInfo.getApplyDepartmentId());
        // dicom_uploadState is seeded from the FTP upload state here; afterwards
        // updateUploadDicomStateById changes it on its own.
        if(data.getFtp_UploadStateEnum() != null) {
            values.put("dicom_uploadState", data.getFtp_UploadStateEnum().ordinal());
        }
        values.put("drugTestHeartJson", data.getDrugTestHeartJson());

        values.put("injectionPos", data.getInjectionPos());

        if(patientInfo.getBpUnit() == null){
            values.put("bpUnit", PatientSettingConfigEnum.BloodPressureUnit.values()[0].ordinal());
        }else {
            values.put("bpUnit", patientInfo.getBpUnit().ordinal());
        }


        // Update path: the row is matched by its primary key first. When that call reports
        // failure, the same values are applied to the row whose uploadId equals the bean's upload
        // id, so a bean whose Id does not match a stored row can still rewrite the row carrying
        // the same uploadId.
        if (isUpdate) {
            boolean isSuccess = dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(data.getId())});
            if (!isSuccess){
                isSuccess = dbHelp.update(TABLE_NAME, values, "uploadId=?", new String[]{String.valueOf(data.getUploadId())});
            }
            // Log writing is wrapped so that any exception from it is swallowed and cannot change
            // the returned result.
            try{
                String str = String.format("更新的数据的id是%s", data.getArchivesBean().getPatientNumber() );
                Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", str);
            }catch (Exception e){

            }
            return isSuccess;
        } else {
            // Insert path: no null-column hack is passed, and the result comes straight from
            // DBHelper.insert.
            boolean isSuccess = dbHelp.insert(TABLE_NAME, null, values);
            try{
                String str = String.format("增加的数据的id是%s", data.getArchivesBean().getPatientNumber() );
                Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", str);
            }catch (Exception e){

            }
            return isSuccess;
        }
    }

    /**
     * Deletes one row by primary key and logs the patient number with the check time. Unlike
     * deleteCase it leaves the ECG data and result files on disk. data must be non-null for the
     * key lookup; a missing archives bean only breaks the log step, whose exceptions are
     * swallowed.
     */
    public static boolean deleteItem(PatientCaseBean data) {
        if (dbHelp == null)
            return false;
        boolean isSuc = dbHelp.delete(TABLE_NAME, "Id=?", new String[]{String.valueOf(data.getId())});
        try{
            String str = String.format("删除的条目的id是%s时间戳是%s", data.getArchivesBean().getPatientNumber() ,data.getCheckTime() + "");
            Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", str);
        }catch (Exception e){

        }

        return isSuc;
    }

    //删除某一个
    public static boolean deleteCase(PatientCaseBean data) {
        // Deletes the row by primary key, then the raw ECG file and the result file named by the
        // bean. A null bean returns false. The files are removed whatever the row delete returned;
        // null or empty paths and paths that point at nothing are skipped, and File.delete results
        // are ignored, so the return value reflects only the database delete.
        if (dbHelp == null|| data == null)
            return false;
        boolean isSuc = dbHelp.delete(TABLE_NAME, "Id=?", new String[]{String.valueOf(data.getId())});

        String dataPath =data.getEcgDataPath();
        String ecgDataResultPath = data.getEcgDataResultPath();

        if (dataPath != null && dataPath.length() >0){
            File dataFile = new File(dataPath);
            if (dataFile.exists()){
                dataFile.delete();
            }
        }
        if (ecgDataResultPath != null && ecgDataResultPath.length() >0){
            File resultFile = new File(ecgDataResultPath);
            if (resultFile.exists()){
                resultFile.delete();
            }
        }
        return isSuc;
    }

    /**
     * A null where clause matches all rows, so every case is removed and the fact is logged; ECG
     * files on disk are not touched.
     */
    public static boolean deleteAllItem() {
        if (dbHelp == null)
            return false;
        boolean isSuc = dbHelp.delete(TABLE_NAME, null, null);
        Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", "删除全部记录");
        return isSuc;
    }

    /**
     * Sets the upload state of the row with primary key caseID; state must not be null. A null or
     * empty uploadId is not written, so a server id stored earlier survives a state change that
     * carries none. The row's aiServer is overwritten with the currently configured server on each
     * call, which is the value getQueryNetDiagnosticData later matches.
     */
    public static boolean updateUploadState(int caseID, UploadStateEnum state, String uploadId) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("uploadState", state.ordinal());
        if("" != uploadId && !TextUtils.isEmpty(uploadId)){
            values.put("uploadId", uploadId);
        }
        values.put("aiServer", SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer().ordinal() + "");
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(caseID)});
    }
    /**
     * Writes uploadId unconditionally, so passing null stores NULL and the row then no longer
     * matches lookups by upload id.
     */
    public static boolean updateUploadId(int caseID, String uploadId){
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("uploadId", uploadId);
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(caseID)});
    }

    /**
     * Saves the outcome of a drug test on the row with the bean's Id: result path, diagnostic
     * state, signature and upload state, plus the current AI server. uploadId follows the
     * keep-if-empty rule of updateUploadState. The bean's diagnostic state must be set because its
     * ordinal is taken, and a null signature is written as NULL here, unlike
     * updateEcgDataResultPath.
     */
    public static boolean updateDrugTestData(UploadStateEnum state, String uploadId, PatientCaseBean patientCase){
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("ecgDataResultPath", patientCase.getEcgDataResultPath());
        values.put("diagnosticState",  patientCase.getDiagnosticStateEnum().ordinal());
        values.put("userSign", patientCase.getUserSign());
        values.put("uploadState", state.ordinal());
        if("" != uploadId && !TextUtils.isEmpty(uploadId)){
            values.put("uploadId", uploadId);
        }
        values.put("aiServer", SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer().ordinal() + "");
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(patientCase.getId())});
    }

    /**
     * The DICOM and FTP upload states live in their own columns, separate from uploadState; each
     * is changed only by its own method, keyed by the bean's primary key.
     */
    public static boolean updateUploadDicomStateById (PatientCaseBean caseBean, UploadStateEnum state){
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("dicom_uploadState", state.ordinal());
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(caseBean.getId())});
    }

    public static boolean updateUploadFtpStateById (PatientCaseBean caseBean, UploadStateEnum state){
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("ftp_uploadState", state.ordinal());
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(caseBean.getId())});
    }

    public static PatientCaseBean SearchFtpUploadStatusById (PatientCaseBean caseBean){
        if (dbHelp == null)
            return null;
        return null;
    }

    /**
     * Generic update by primary key. The caller picks the columns, so every key in values must be
     * a column name of this table.
     */
    public static boolean updateCaseById(int caseID, ContentValues values){
        if (dbHelp == null)
            return false;
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(caseID)});
    }


    /**
     * Despite the parameter name the row is matched on uploadId, not on the primary key. A state
     * of 1 is what checkUnReadCount counts, and deleteCacheCase removes only rows whose value is
     * 0.
     */
    public static boolean updateUnReadState(String caseID, int state) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("unReadStateReportRemote", state);
        return dbHelp.update(TABLE_NAME, values, "uploadId=?", new String[]{caseID});
    }

    /**
     * Updates the result file path by primary key. The signature is written only when non-null, so
     * a call without one keeps the stored signature.
     */
    public static boolean updateEcgDataResultPath(PatientCaseBean patienCasetBean) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("ecgDataResultPath", patienCasetBean.getEcgDataResultPath());
        if(patienCasetBean.getUserSign() != null){
            values.put("userSign", patienCasetBean.getUserSign());
        }

        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(patienCasetBean.getId())});
    }

    public static boolean updateEcgDataPath(PatientCaseBean patienCasetBean) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("ecgDataPath", patienCasetBean.getEcgDataPath());

        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(patienCasetBean.getId())});
    }
    /**
     * Copies the archives bean's patient id onto the row by primary key; patientId is one of the
     * two keys used by getItemByPatientIdAndSerialNumber.
     */
    public static boolean updatePatientId(PatientCaseBean patienCasetBean) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("patientId", patienCasetBean.getArchivesBean().getPatientId());

        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(patienCasetBean.getId())});
    }

    /**
     * Stores the result path and the drug-test time-points JSON together on the row with primary
     * key id; either may be null and is then stored as NULL.
     */
    public static boolean updateEcgDataItem(int id, String ecgDataResultPath, String drugTestPointsJson) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        values.put("ecgDataResultPath", ecgDataResultPath);
        values.put("drugTestPoints", drugTestPointsJson);

        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Variant keyed by uploadId that stores only the drug-test points. The text "-1" is rejected
     * before any query, the same value the upload-id lookup rejects; the result is false then and
     * whatever DBHelper.update reports otherwise.
     */
    public static boolean updateEcgDataItem(String uploadId,  String drugTestPointsJson) {
        boolean isSuc = false;
        if (dbHelp == null || "-1".equals(uploadId))
            return false;
        ContentValues values = new ContentValues();
        values.put("drugTestPoints", drugTestPointsJson);
        KLog.d("dev-k 更新药物试验时间点", uploadId, drugTestPointsJson);
        isSuc = dbHelp.update(TABLE_NAME, values, "uploadId=?", new String[]{String.valueOf(uploadId)});
        return isSuc;
    }

    /**
     * Rewrites the patient demographic columns of an existing row by primary key, leaving the
     * upload, diagnostic, path and mode columns alone. Compared with insertItem it does not write
     * idMakeType, patientId, the gain arrays, advanced projects, dataPacemaker or the
     * critical-value fields, so those keep their stored values.
     */
    public static boolean updatePatientInfo(PatientCaseBean patientCaseBean) {
        if (dbHelp == null)
            return false;
        ContentValues values = new ContentValues();
        PatientInfoBean patientInfo = patientCaseBean.getArchivesBean();
        String patientName = patientInfo.getArchivesName();
        values.put("serialNumber", patientInfo.getPatientNumber());
        values.put("lastName", patientInfo.getLastName());
        values.put("middleName", patientInfo.getMiddleName());
        values.put("firstName", patientInfo.getFirstName());
        values.put("patientName", patientName);
        values.put("sex", patientInfo.getSex());
        values.put("age", patientInfo.getAge());
        if(patientInfo.getAgeUnit() != null){
            values.put("ageUnit", patientInfo.getAgeUnit().ordinal());
        }else {
            values.put("ageUnit", 0);
        }
        values.put("birthdate", patientInfo.getBirthdate());
        values.put("height", patientInfo.getHeight());
        values.put("weight", patientInfo.getWeight());
        values.put("race", patientInfo.getRace());
        values.put("bloodPressure", patientInfo.getBloodPressure());
        values.put("nowUseMedicine", patientInfo.getNowUseMedicine());
        values.put("historyDescribed", patientInfo.getHistoryDescribed());
        values.put("patientFrom", patientInfo.getPatientFrom());
        values.put("idNumber", patientInfo.getIdNumber());
        values.put("bedNo", patientInfo.getBedNo());
        values.put("outPatientNo", patientInfo.getOutPatientNo());
        values.put("inPatientNo", patientInfo.getInPatientNo());
        values.put("physicalNumber", patientInfo.getPhysicalNumber());
        values.put("applyDepartment", patientInfo.getApplyDepartment());
        values.put("applyDoctor", patientInfo.getApplyDoctor());
        values.put("checkDepartment", patientInfo.getCheckDepartment());
        values.put("checkDepartmentId", patientInfo.getCheckDepartmentId());
        values.put("checkTechnician", patientInfo.getCheckTechnician());
        if(patientInfo.getCheckWorkMode() != null){
            values.put("checkWorkMode", patientInfo.getCheckWorkMode().ordinal());
        }
        if(patientInfo.getCheckLeadType() != null){
            values.put("checkLeadType", patientInfo.getCheckLeadType().ordinal());
        }
        values.put("otherContent", patientInfo.getOtherContent());
        values.put("pacemaker", patientInfo.isPacemaker()?1:0);
        values.put("checkNo", patientInfo.getCheckNo());
        values.put("isHis", patientInfo.isHis()?1:0);
        values.put("medicalRecordNo", patientInfo.getMedicalRecordNo());
        values.put("registerNo", patientInfo.getRegisterNo());
        values.put("leadoffstate", patientInfo.getLeadoffstate());
        values.put("doctorAdviceNo", patientInfo.getDoctorAdviceNo());

        // Height-weight and blood-pressure units are written on both branches, falling back to
        // ordinal 0 of their enum when unset, so this update never leaves those columns empty.
        if(patientInfo.getHwUnit()!=null) {
            values.put("hwUnit", patientInfo.getHwUnit().ordinal());
        }else {
            values.put("hwUnit", PatientSettingConfigEnum.HeightWeightUnit.values()[0].ordinal());
        }

        if(patientCaseBean.getLeadExtendEnum() != null) {
            values.put("leadExtendEnum", patientCaseBean.getLeadExtendEnum().ordinal());
        }
        values.put("applyDepartmentId", patientInfo.getApplyDepartmentId());

        if(patientInfo.getBpUnit() != null){
            values.put("bpUnit",  patientInfo.getBpUnit().ordinal());
        }else {
            values.put("bpUnit",  PatientSettingConfigEnum.BloodPressureUnit.values()[0].ordinal());
        }
        values.put("customPatientInfo0", patientCaseBean.getArchivesBean().getCustomPatientInfo0());
        values.put("customPatientInfo1", patientCaseBean.getArchivesBean().getCustomPatientInfo1());
        values.put("customPatientInfo2", patientCaseBean.getArchivesBean().getCustomPatientInfo2());
        values.put("customPatientInfo3", patientCaseBean.getArchivesBean().getCustomPatientInfo3());
        values.put("customPatientInfo4", patientCaseBean.getArchivesBean().getCustomPatientInfo4());
        values.put("customPatientInfo5", patientCaseBean.getArchivesBean().getCustomPatientInfo5());
        values.put("customPatientInfo6", patientCaseBean.getArchivesBean().getCustomPatientInfo6());
        values.put("customPatientInfo7", patientCaseBean.getArchivesBean().getCustomPatientInfo7());
        values.put("customPatientInfo8", patientCaseBean.getArchivesBean().getCustomPatientInfo8());
        values.put("customPatientInfo9", patientCaseBean.getArchivesBean().getCustomPatientInfo9());
        values.put("emailInfo", patientCaseBean.getArchivesBean().getEmailInfo());
        return dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(patientCaseBean.getId())});
    }

    // 将未关联用户且已上传的数据改为未上传、FTP已上传状态
    public static void getNotUpLoadDataAndConvert(){
        // The where clause has no placeholders: it tests userID for NULL and uploadState against
        // the literal 3, which is why an empty argument array is passed. The DBHelper result is
        // discarded and the method returns nothing.
        Map<String, Object> datasMap = new HashMap<>();
        if (dbHelp == null)
            return ;
        ContentValues values = new ContentValues();
        values.put("uploadState", UploadStateEnum.UPLOAD_NONE.ordinal());
        values.put("ftp_uploadState", UploadStateEnum.UPLOAD_SUCCESS.ordinal());
        dbHelp.update(TABLE_NAME, values, "userID is null and uploadState= 3 ",new String[]{});
    }

    /**
     * Pages the non-demo or the demo cases, depending on the current demo mode, excluding rows
     * with checkTime 0 and rows in TO_CHECK state, newest check first. Returns null without a
     * database, otherwise a map whose list may be empty. TotalCount comes from a second query with
     * the same filter and no paging.
     */
    public static Map<String, Object> getDataByPage(int index, int count) {
        Map<String, Object> datasMap = new HashMap<>();

        if (dbHelp == null)
            return null;
        DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String sql = "";
        // Both statements bind the DEMOMODE_CLOSE ordinal to the first placeholder and only flip
        // the comparison between = and !=, so one argument array serves either mode.
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where demoMode = ? and checkTime != 0 and diagnosticState != ? ORDER BY checkTime desc limit ? offset ?", TABLE_NAME);

        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where demoMode != ? and checkTime != 0 and diagnosticState != ? ORDER BY checkTime desc limit ? offset ?", TABLE_NAME);
        }

        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), String.valueOf(index), String.valueOf(count * index)});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();

        String sqlCount = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sqlCount = String.format(Locale.CHINA, "select * from %s " +
                    "where demoMode = ?  and checkTime != 0 and diagnosticState != ?", TABLE_NAME);

        }else {
            sqlCount = String.format(Locale.CHINA, "select * from %s " +
                    "where demoMode != ? and checkTime != 0 and diagnosticState != ?", TABLE_NAME);
        }
        int totalCount = dbHelp.queryCount(sqlCount, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal())});

        // An empty page still returns the map, holding an empty list and the real total, so the
        // caller gets the count even when the page has no rows.
        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }

        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        datasMap.put("PatientCaselist",patientCaseBeans);
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }

    //获取离线模式下的本地未上传的数据
    public static Map<String, Object> getLocalNotUploadDataByPageInOffice(int index, int count) {
        // Lists cases of the current diagnostic mode that are not in TO_CHECK state; rows whose
        // demoMode is the literal 0 sort ahead of the rest, then newest check first. In LOCAL_MODE
        // all users' rows are listed; in any other mode the clause "and userID = ?" is inserted
        // and bound to the logged-in user. The map starts with an empty list and a zero count.
        Map<String, Object> datasMap = new HashMap<>();
        if (dbHelp == null)
            return null;
        datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());
        SystemSettingConfigEnum.DiagnosticMode diagnosticMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode();
        DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String sql = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode = ? and diagnosticState != ? %s " +
                    " ORDER BY CASE WHEN  demoMode = 0  THEN 0 ELSE 1 END, checkTime desc " +
                    "  limit ? offset ?", TABLE_NAME,diagnosticMode == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE ? "" : "and userID = ?");

        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode != ? and diagnosticState != ? %s ORDER BY CASE WHEN  demoMode = 0 THEN 0 ELSE 1 END, checkTime desc " +
                    " limit ? offset ?", TABLE_NAME,diagnosticMode == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE ? "" : "and userID = ?");

        }

        // With demo mode on and a non-local diagnostic mode the statement is rebuilt without the
        // user clause, and the arguments below bind LOCAL_MODE instead of the current mode. Demo
        // cases are stored by insertItem as LOCAL_MODE, so this finds them without a user filter.
        if(diagnosticMode != DiagnosticMode.LOCAL_MODE && demoMode != DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode != ? and diagnosticState != ? %s ORDER BY CASE WHEN demoMode = 0 THEN 0 ELSE 1 END, checkTime desc " +
                    " limit ? offset ?", TABLE_NAME, "");
        }
        // Arguments follow the placeholder order: diagnostic mode, DEMOMODE_CLOSE, TO_CHECK, then
        // the user id when the user clause is present, then limit and offset. Each override below
        // must keep the length of the statement chosen for the same case. The user lookup
        // dereferences getLoginInfoBean(), so login info must be present outside LOCAL_MODE.
        String[] queryArgs={String.valueOf(diagnosticMode.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), String.valueOf(index), String.valueOf(count * index)};
        if(diagnosticMode != DiagnosticMode.LOCAL_MODE){
            String userId = LoginManager.getInstance().getLoginInfoBean().getUserID();
            queryArgs=new String[]{String.valueOf(diagnosticMode.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()),userId, String.valueOf(index), String.valueOf(count * index)};
        }
        if(diagnosticMode != DiagnosticMode.LOCAL_MODE && demoMode != DemoMode.DEMOMODE_CLOSE){
            queryArgs = new String[]{String.valueOf(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), String.valueOf(index), String.valueOf(count * index)};

        }
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql,queryArgs );
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();

        if (listMap == null || listMap.size() == 0) {
        } else {
            for (int position = 0; position < listMap.size(); position++) {
                PatientCaseBean bean = parseFromDatabase(listMap.get(position));
                patientCaseBeans.add(bean);
            }
        }
        datasMap.put("PatientCaselist",patientCaseBeans);

        String sqlCount = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sqlCount = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode = ? %s ", TABLE_NAME,diagnosticMode == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE ? "" : "and userID = ?");

        }else {
            sqlCount = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode != ? %s ", TABLE_NAME,diagnosticMode == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE ? "" : "and userID = ?");

        }
        String[] countArgs = {String.valueOf(diagnosticMode.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())};
        if(diagnosticMode != DiagnosticMode.LOCAL_MODE){
            String userId = LoginManager.getInstance().getLoginInfoBean().getUserID();
            countArgs = new String[]{String.valueOf(diagnosticMode.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),userId};
        }
        // With demo mode on the count statement and its arguments are both replaced, binding
        // LOCAL_MODE and dropping the user filter whatever the diagnostic mode, to match where
        // demo cases are stored.
        if(demoMode != DemoMode.DEMOMODE_CLOSE){
            countArgs = new String[]{String.valueOf(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())};
            sqlCount = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode != ? ", TABLE_NAME);

        }
        int totalCount = dbHelp.queryCount(sqlCount, countArgs );
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }

    //获取脱机模式下的既是本地又是网络的数据
    public static Map<String, Object> getOffLineModeDataByPage(int index, int count) {
        // Lists the cases visible to the logged-in user: rows of the current demo kind owned by
        // the user or any of the user's offices, plus rows with no user. Both branches skip
        // diagnostic state 1, and unowned rows also skip state 4. With demo mode off a NULL
        // demoMode counts as non-demo. SQLite column names ignore case, so userId and userID name
        // the same column.
        Map<String, Object> datasMap = new HashMap<>();
        if (dbHelp == null)
            return null;
            datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());
        // The office placeholder text and the argument list come from the same office list, one "
        // OR officeId=?" per non-empty office id, so their counts agree. For example with offices
        // A and B the clause reads "userID = ? OR officeId=? OR officeId=?" and the user arguments
        // are the user id, A and B.
        String userId = getUserId();
        String officeIds = getOfficeId();
        List<String> userArgs = getUserArgs(userId);
        ArrayList<HashMap<String, Object>> listMap = null;
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        int totalCount = 0;
        SystemSettingConfigEnum.DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String sql = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where ( (demoMode = ? OR demoMode is null) and (userID = ?" + officeIds +") and (diagnosticState != 1))" +
                    "   OR " +
                    "(" +
                    "userId is null and (diagnosticState != 4   and diagnosticState != 1 )) ORDER BY " +
                    " checkTime desc limit ? offset ?", TABLE_NAME);
        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where ( (demoMode != ? ) and (userID = ?" + officeIds +" ) and (diagnosticState != 1) )" +
                    "   OR " +
                    "(userId is null and ( diagnosticState != 4  and diagnosticState != 1 )) ORDER BY  checkTime desc limit ? offset ?", TABLE_NAME);

        }
        // joinArgs puts the DEMOMODE_CLOSE ordinal first, then the user and office ids, then limit
        // and offset, which is the left-to-right order of the placeholders in either statement.
        listMap = dbHelp.query(sql, joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())}, String.valueOf(index), String.valueOf(count * index)));
        KLog.d("SystemSettingConfigEnum",sql);
        sql = "";
        // The count statement repeats the owned-rows branch, while its no-user branch also
        // compares demoMode with the literal 0 (equal with demo mode off, different with it on);
        // it binds no paging arguments.
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where ((demoMode = ? OR demoMode is null) " +
                    " AND ( userID=?" + officeIds +") and (diagnosticState != 1)) OR " +
                    "   ( demoMode =0  AND (userID is null ) and (diagnosticState != 4 and diagnosticState != 1)) ", TABLE_NAME);
        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where (demoMode != ?  and ( userID=?" + officeIds +") and (diagnosticState != 1)) OR " +
                    "   ( demoMode !=0  AND (userID is null ) and (diagnosticState != 4 and diagnosticState != 1)) ", TABLE_NAME);
        }

        totalCount = dbHelp.queryCount(sql, joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())}));
        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        datasMap.put("PatientCaselist",patientCaseBeans);
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }

    /**
     * Returns only the placeholder text; the matching values come from getUserArgs. Both read the
     * office list from LoginManager on each call, so the list must stay the same between building
     * the SQL and building its arguments.
     */
    private static String getOfficeId() {
        StringBuilder builder = new StringBuilder();
        List<String> officeIds = getOfficeIdList();
        for (int i = 0; i < officeIds.size(); i++) {
            builder.append(" OR officeId=?");
        }
        return builder.toString();
    }

    /**
     * A null office list gives an empty result, and offices with a null or empty id are skipped,
     * so no placeholder or argument is produced for them.
     */
    private static List<String> getOfficeIdList() {
        List<String> officeIds = new ArrayList<>();
        List<LoginInfoBean.Office> offices=LoginManager.getInstance().getOfficeList();
        if(offices != null){
            for(LoginInfoBean.Office office: offices){
                if(!TextUtils.isEmpty(office.getOfficeId())){
                    officeIds.add(office.getOfficeId());
                }
            }
        }
        return officeIds;
    }

    /**
     * The user id is always the first user argument, followed by the office ids in list order.
     * String.valueOf turns a null id into the text "null".
     */
    private static List<String> getUserArgs(String userId) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(userId));
        args.addAll(getOfficeIdList());
        return args;
    }

    /**
     * Concatenates head, the user arguments and tail in that order. For example head ["0"], user
     * arguments ["u", "A"] and tail "5", "10" give ["0", "u", "A", "5", "10"]. Callers pass the
     * fixed leading placeholders as head and limit and offset as tail.
     */
    private static String[] joinArgs(List<String> userArgs, String[] head, String... tail) {
        List<String> args = new ArrayList<>(Arrays.asList(head));
        args.addAll(userArgs);
        args.addAll(Arrays.asList(tail));
        return args.toArray(new String[0]);
    }

    /**
     * Builds the placeholder list of an IN clause: size 3 gives "?,?,?" and size 0 gives an empty
     * string.
     */
    private static String getInPlaceholders(int size) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Returns an empty string when there is no login info, instead of dereferencing null.
     */
    private static String getUserId() {
        return LoginManager.getInstance().getLoginInfoBean() != null ? LoginManager.getInstance().getLoginInfoBean().getUserID():"";
    }

    //获取本地未上传的数据
    public static Map<String, Object> getLocalNotUploadDataByPage(int index, int count) {
        // Lists not-uploaded cases that have an ECG data file: rows of the current demo kind owned
        // by the user or the user's offices whose upload state is not UPLOAD_SUCCESS, plus unowned
        // rows whose demoMode is the literal 0 and diagnosticState is not 0. Both branches skip
        // diagnostic state 1 and require a non-null ecgDataPath.
        Map<String, Object> datasMap = new HashMap<>();
        if (dbHelp == null)
            return null;
        datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());
        ArrayList<HashMap<String, Object>> listMap = null;
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        int totalCount = 0;
        String userId = "";
        if(LoginManager.getInstance().getLoginInfoBean() != null){
            userId = LoginManager.getInstance().getLoginInfoBean().getUserID();
        }
        // The office clause and its arguments are built inline, the same way getOfficeId and
        // getUserArgs build them; builder is reused unchanged in the count statement, so both
        // statements carry the same number of office placeholders.
        StringBuilder builder = new StringBuilder();
        List<String> userArgs = new ArrayList<>();
        userArgs.add(String.valueOf(userId));
        List<LoginInfoBean.Office> offices=LoginManager.getInstance().getOfficeList();
        if(offices != null && offices.size() != 0){
            for(LoginInfoBean.Office office: offices){
                if(!TextUtils.isEmpty(office.getOfficeId())){
                    builder.append(" OR officeId=?");
                    userArgs.add(office.getOfficeId());
                }
            }
        }
        SystemSettingConfigEnum.DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String sql = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where( demoMode = ? and uploadState != ? and diagnosticState != ? and diagnosticState != 1 " +
                    "AND (  userID=?"+builder.toString() +") and  ecgDataPath is not null ) " +
                    "OR( demoMode =0 and diagnosticState != 0 AND (userID is null ) and diagnosticState != 1  and  ecgDataPath is not null )" +
                    "ORDER BY  checkTime desc limit ? offset ?", TABLE_NAME);

        }else {
            // In demo mode only the owned branch flips to demoMode != ?; the unowned branch still
            // requires demoMode to be the literal 0.
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where( demoMode != ? and uploadState != ? and diagnosticState != ? and diagnosticState != 1 " +
                    "AND (  userID=?"+builder.toString() +") and  ecgDataPath is not null  ) " +
                    "OR( demoMode =0 and diagnosticState != 0 AND (userID is null ) and diagnosticState != 1 and  ecgDataPath is not null )ORDER BY  checkTime desc limit ? offset ?", TABLE_NAME);

        }
        // The list and the count below both bind DiagnosticStateEnum.NONE for the third placeholder.
        listMap = dbHelp.query(sql, joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()), String.valueOf(DiagnosticStateEnum.NONE.ordinal())}, String.valueOf(index), String.valueOf(count * index)));
        sql = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where (demoMode = ? and uploadState != ? and diagnosticState != ? and diagnosticState != 1 "+
                    " and ( userID=?"+builder +") and  ecgDataPath is not null  ) " +
                    "OR    ( demoMode =0 and diagnosticState != 0 AND (userID is null ) and diagnosticState != 1 and  ecgDataPath is not null  ) ", TABLE_NAME);
        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where (demoMode != ? and uploadState != ? and diagnosticState != ? and diagnosticState != 1 "+
                    " and ( userID=?"+builder +")" +
                    "  and  ecgDataPath is not null  ) " +
                    "OR    ( demoMode =0 and diagnosticState != 0 AND (userID is null ) and diagnosticState != 1 and  ecgDataPath is not null  ) ", TABLE_NAME);
        }

        totalCount = dbHelp.queryCount(sql, joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()),String.valueOf(DiagnosticStateEnum.NONE.ordinal())}));

        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        datasMap.put("PatientCaselist",patientCaseBeans);
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }

    /**
     * Lists the current user's NET_MODE cases of the current demo kind whose chosen upload-state
     * column is not UPLOAD_SUCCESS and whose diagnostic state is not the literal 4, paged and
     * ranked by urgency. The column is uploadState only when network diagnosis and demo mode are
     * both on; otherwise it is ftp_uploadState.
     */
    public static Map<String, Object> getNotUploadDataByPage(int index, int count) {
        Map<String, Object> datasMap = new HashMap<>();
        if (dbHelp == null)
            return null;
        datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());
        SystemSettingConfigEnum.DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String sql = "";
        String state = "";
        if(SettingManager.getInstance().isNetDiagnosisMode()){
            if(demoMode != DemoMode.DEMOMODE_CLOSE){
                state = "uploadState";
            }else {
                state = "ftp_uploadState";
            }
        }else {
            state = "ftp_uploadState";
        }

        // The CASE ranks rows: urgent with state not 3 is 0, urgent with state 3 is 1, non-urgent
        // not 3 is 2, non-urgent 3 is 3, then newest check first within a rank. For example an
        // urgent row with state 3 sorts before every non-urgent row. The where clause already
        // excludes state 4, so ELSE 4 is reached only when isUrgent is neither 0 nor 1 or the
        // state column is NULL.
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode = ? and " + state + " != ? and userID = ? and diagnosticState!=4 ORDER BY " +
                    "CASE WHEN isUrgent = 1 AND "+state+" != 3 AND diagnosticState != 4 THEN 0 " +
                    "WHEN isUrgent = 1 AND "+state+" = 3 AND diagnosticState != 4 THEN 1 " +
                    "WHEN isUrgent = 0 AND "+state+" != 3 AND diagnosticState != 4 THEN 2 " +
                    "WHEN isUrgent = 0 AND "+state+" = 3 AND diagnosticState != 4 THEN 3 " +
                    "ELSE 4 END, checkTime desc limit ? offset ?", TABLE_NAME);
        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode != ? and " + state + " != ? and userID = ?  and diagnosticState!=4 ORDER BY " +
                    "CASE WHEN isUrgent = 1 AND "+state+" != 3 AND diagnosticState != 4 THEN 0 " +
                    "WHEN isUrgent = 1 AND "+state+" = 3 AND diagnosticState != 4 THEN 1 " +
                    "WHEN isUrgent = 0 AND "+state+" != 3 AND diagnosticState != 4 THEN 2 " +
                    "WHEN isUrgent = 0 AND "+state+" = 3 AND diagnosticState != 4 THEN 3 " +
                    "ELSE 4 END, checkTime desc limit ? offset ?", TABLE_NAME);
        }

        // The user id is empty when there is no login info, so the query runs instead of throwing.
        String userId = "";
        userId = LoginManager.getInstance().getLoginInfoBean() != null ? LoginManager.getInstance().getLoginInfoBean().getUserID():"";
        // Argument order: NET_MODE, DEMOMODE_CLOSE, UPLOAD_SUCCESS, user id, limit, offset; the
        // count below binds the same first four.
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(SystemSettingConfigEnum.DiagnosticMode.NET_MODE.ordinal()), String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()), userId, String.valueOf(index), String.valueOf(count * index)});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        sql = "";
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode = ? and " + state + " != ? and userID = ? and diagnosticState!=4", TABLE_NAME);

        }else {
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where diagnosticMode = ? and demoMode != ? and " + state + " != ? and userID = ?and diagnosticState!=4 ", TABLE_NAME);

        }
        userId = "";
        userId = LoginManager.getInstance().getLoginInfoBean() != null ? LoginManager.getInstance().getLoginInfoBean().getUserID():"";
        int totalCount = dbHelp.queryCount(sql, new String[]{String.valueOf(SystemSettingConfigEnum.DiagnosticMode.NET_MODE.ordinal()),String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()), userId});
        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        datasMap.put("PatientCaselist",patientCaseBeans);
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }

    //根据不同的模式来模糊查询数据

    public static Map<String, Object> fuzzySearchData(int index, int count, HashMap<String, String> filter, NetWorkStateEnum netWorkStateEnum){
        // Searches cases for the list screen, choosing the filter from the network state when demo
        // mode is off and using a fixed demo filter when it is on. The optional text filter
        // matches either serial number or patient name. Returns null without a database, otherwise
        // a map with the page and the total count.
        Map<String, Object> datasMap = new HashMap<>();
        if (dbHelp == null)
            return null;
        String sql = "";
        SystemSettingConfigEnum.DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();

        boolean patientNo = filter.containsKey("PATIENT_NO");
        boolean patientName = filter.containsKey("PATIENT_NAME");
        String patientNoOrName = "";
        // The text condition is added only when both PATIENT_NO and PATIENT_NAME keys are present;
        // with just one of them no condition is added and, because the argument insertion below
        // uses the same test, no extra values are bound.
        if(patientNo && patientName){
            patientNoOrName = "and ( serialNumber like ? " +" OR patientName like ?)";
        }
        ArrayList<HashMap<String, Object>> listMap = null;
        String userId = getUserId();
        String officeIds = getOfficeId();
        List<String> userArgs = getUserArgs(userId);
        String[] queryArgs = {};
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            // Each network state picks its own where-clause. queryArgs must be assigned the
            // matching argument list in the same case. A state not listed here leaves sql empty
            // and queryArgs empty.
            switch (netWorkStateEnum){
                case NET_WORK_STATE_LOCAL:
                    sql = String.format(Locale.CHINA, "select * from %s " +
                            "where demoMode = ? and  diagnosticState != 1 and checkTime != 0 "+patientNoOrName+"ORDER BY " +
                            " checkTime desc limit ? offset ?", TABLE_NAME);
                    queryArgs = new String[]{String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(index), String.valueOf(count * index)};
                    break;
                case NET_WORK_STATE_AI:
                    sql = String.format(Locale.CHINA, "select * from %s " +
                            "where( (demoMode = ? and uploadState != ? AND (  userID=?" + officeIds + ") ) " +
                            "OR( demoMode =0  AND (userID is null ) and diagnosticState != 1))"+ patientNoOrName+"ORDER BY" +
                            "  checkTime desc limit ? offset ?", TABLE_NAME);
                    queryArgs = joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal())}, String.valueOf(index), String.valueOf(count * index));
                    break;
                case NET_WORK_STATE_AI_OFFLINE:
                    sql = String.format(Locale.CHINA, "select * from %s " +
                            "where( (demoMode = ?  AND (  userID=?" + officeIds + ") ) " +
                            "OR( demoMode =0  AND (userID is null ) and diagnosticState != 1))"+ patientNoOrName+"ORDER BY" +
                            "  checkTime desc limit ? offset ?", TABLE_NAME);
                    queryArgs = joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())}, String.valueOf(index), String.valueOf(count * index));
                    break;
            }
        }else {
            // Demo mode lists only rows with no user whose upload state is not UPLOAD_SUCCESS and
            // whose diagnostic state is not 1. A NULL in either column is accepted explicitly,
            // since a != comparison with NULL is not true in SQL.
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where demoMode != ? and( uploadState != ?  OR uploadState is null) and ( diagnosticState != 1 OR diagnosticState is null )  and userID is null "+ patientNoOrName+"ORDER BY" +
                    " checkTime desc limit ? offset ?", TABLE_NAME);
            queryArgs = new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()), String.valueOf(index), String.valueOf(count * index)};
        }
        // For example ["0", "5", "10"] becomes ["0", "%P%", "5", "10"] after the first insert and
        // ["0", "%P%", "%N%", "5", "10"] after the second, where P and N are the filter values.
        // The length test skips the step when no statement was chosen and the arguments are empty.
        if(patientNo && patientName && queryArgs.length >= 2){
            // 模糊查询参数放在 limit/offset 参数之前
            List<String> args = new ArrayList<>(Arrays.asList(queryArgs));
            args.add(args.size() - 2, "%" + filter.get("PATIENT_NO") + "%");
            args.add(args.size() - 2, "%" + filter.get("PATIENT_NAME") + "%");
            queryArgs = args.toArray(new String[0]);
        }
        listMap = dbHelp.query(sql,queryArgs );
        // The list statement is kept only for the log line below; sql is then reused for the count
        // statement.
        String querySql = sql;
        sql = "";
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        String[] countArgs = {};
        if(demoMode == DemoMode.DEMOMODE_CLOSE){
            switch (netWorkStateEnum){
                case NET_WORK_STATE_LOCAL:
                    sql = String.format(Locale.CHINA, "select * from %s " +
                            "where demoMode = ? "+ " " +
                            " and diagnosticState != 1   and checkTime != 0 "+ patientNoOrName,  TABLE_NAME);
                    countArgs = new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())};
                    break;
                case NET_WORK_STATE_AI:
                    sql = String.format(Locale.CHINA, "select * from %s " +
                            "where ((demoMode = ? and uploadState != ? " +
                            " and ( userID=?" + officeIds + ")) OR " +
                            "   ( demoMode =0  AND (userID is null ) and diagnosticState != 1)) " +patientNoOrName, TABLE_NAME);
                    countArgs = joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal())});
                    break;
                case NET_WORK_STATE_AI_OFFLINE:
                    sql = String.format(Locale.CHINA, "select * from %s " +
                            "where ((demoMode = ?  and ( userID=?" + officeIds + ")) OR " +
                            "   ( demoMode =0  AND (userID is null ) and diagnosticState != 1)) " +patientNoOrName, TABLE_NAME);
                    countArgs = joinArgs(userArgs, new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal())});
                    break;
            }
        }else {
            // Here the text condition sits before "and userID is null", but that clause has no
            // placeholder, so appending the two like values at the end of the arguments still
            // matches the placeholder order.
            sql = String.format(Locale.CHINA, "select * from %s " +
                    "where demoMode != ? and( uploadState != ? OR uploadState is null)" +
                    "  and ( diagnosticState != 1 OR diagnosticState is null)"+ patientNoOrName+"and userID is null ", TABLE_NAME);
            countArgs = new String[]{String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal())};
        }
        // Count statements have no limit or offset, so the like values go at the end. The length
        // test skips the step when no statement was chosen for the network state.
        if(patientNo && patientName && countArgs.length > 0){
            List<String> args = new ArrayList<>(Arrays.asList(countArgs));
            args.add("%" + filter.get("PATIENT_NO") + "%");
            args.add("%" + filter.get("PATIENT_NAME") + "%");
            countArgs = args.toArray(new String[0]);
        }
        KLog.d("sql",querySql,sql);
        int totalCount = dbHelp.queryCount(sql, countArgs);
        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        datasMap.put("PatientCaselist",patientCaseBeans);
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }



    /**
     * Filtered search for the history list. Each recognised filter key adds a fragment ending in "
     * and", the trailing "and" is cut off afterwards, and parameters are appended in fragment
     * order. The count query reuses the statement up to "order" with the last two parameters
     * dropped. The map is prefilled, but a missing database returns null.
     */
    public static Map<String, Object> searchData(int index, int count, HashMap<String, String> filter) {

        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());
        if (dbHelp == null)
            return null;

        String diagnosticMode = String.valueOf(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode().ordinal()) ;
        String demoMode = String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal());

        boolean patientNo = filter.containsKey("PATIENT_NO");
        boolean patientName = filter.containsKey("PATIENT_NAME");
        boolean time = filter.containsKey("START_TIME") || filter.containsKey("END_TIME");
        boolean profuctIn = filter.containsKey("UPLOAD_STATE");
        boolean state = filter.containsKey("DIAGNOSTIC_STATE");
        boolean leadType = filter.containsKey("CHECK_LEAD_TYPE");
        boolean workMode = filter.containsKey("CHECK_WORK_MODE");
        boolean checkOther = filter.containsKey("CHECK_OTHER");
        boolean pid = filter.containsKey("pid");
        SystemSettingConfigEnum.DemoMode demoModeConfig = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String uploadStateColumn = "";
        // The upload-state filter targets ftp_uploadState in local diagnosis mode and uploadState
        // otherwise; DICOM mode overrides both with dicom_uploadState.
        if(SettingManager.getInstance().isLocalDiagnosisMode()){
            uploadStateColumn = " ftp_uploadState";
        }else {
            uploadStateColumn = " uploadState";
        }
        if(SettingManager.getInstance().isDicomMode()){
            uploadStateColumn = " dicom_uploadState";
        }

        // Fragment order fixes parameter order: patient number, name, time range, upload states,
        // diagnostic state, lead type, work mode, pid, other content. A single upload state gives
        // "= ?"; a list such as "1,2,5" gives "in (?,?,?)" through getInPlaceholders. PATIENT_NO
        // and pid both compare serialNumber, one with like and one exactly.
        String sql= String.format(Locale.CHINA, "select * from %s where diagnosticState!=1 and demoMode = ? %s%s%s%s%s%s%s%s%s%s order by Id desc limit ? offset ?",
                TABLE_NAME,
                filter.isEmpty() ? "" : " and",
                patientNo ? " serialNumber like ? and" : "",
                patientName ? " patientName like ? and" : "",
                time ? " checkTime between ? and ? and" : "",
                filter.containsKey("UPLOAD_STATE") ?(filter.get("UPLOAD_STATE").split(",").length == 1 ? uploadStateColumn + "  = ? and" : String.format(Locale.CHINA,uploadStateColumn+"  in (%s) and", getInPlaceholders(filter.get("UPLOAD_STATE").split(",").length))) : "",
                state ? " diagnosticState = ? and" : "",
                leadType ? " checkCaseLeadType = ? and" : "",
                workMode ? " checkCaseWorkMode = ? and" : "",
                pid ? " serialNumber = ? and" : "",
                checkOther ? " otherContent = ? and" : "");

        // With demo mode on the statement uses demoMode != ? and compares serial number and
        // patient name with =; the fragment order, and so the parameter order, is unchanged.
        if(demoModeConfig != DemoMode.DEMOMODE_CLOSE){
            sql = String.format(Locale.CHINA, "select * from %s where diagnosticState!=1 and demoMode != ? %s%s%s%s%s%s%s%s%s%s order by Id desc limit ? offset ?",
                    TABLE_NAME,
                    filter.isEmpty() ? "" : " and",
                    patientNo ? " serialNumber = ? and" : "",
                    patientName ? " patientName = ? and" : "",
                    time ? " checkTime between ? and ? and" : "",
                    filter.containsKey("UPLOAD_STATE") ?(filter.get("UPLOAD_STATE").split(",").length == 1 ? uploadStateColumn + "  = ? and" : String.format(Locale.CHINA, uploadStateColumn+" in (%s) and", getInPlaceholders(filter.get("UPLOAD_STATE").split(",").length))) : "",
                    state ? " diagnosticState = ? and" : "",
                    leadType ? " checkCaseLeadType = ? and" : "",
                    workMode ? " checkCaseWorkMode = ? and" : "",
                    pid ? " serialNumber = ? and" : "",
                    checkOther ? " otherContent = ? and" : "");
        }


        List<String> params = new ArrayList<>();
        params.add(demoMode);
        // Number and name values are wrapped as %value%, so for the like comparison "12" matches
        // any serial number containing 12.
        if(patientNo)
            params.add(String.format(Locale.getDefault(), "%%%s%%",filter.get("PATIENT_NO")));
        if(patientName)
            params.add(String.format(Locale.getDefault(), "%%%s%%",filter.get("PATIENT_NAME")));
        if(time){
            params.add(filter.get("START_TIME"));
            params.add(filter.get("END_TIME"));
        }if(profuctIn){
            if(filter.get("UPLOAD_STATE").split(",").length == 1){
                params.add(filter.get("UPLOAD_STATE"));
            }else {
                for (String value : filter.get("UPLOAD_STATE").split(",")) {
                    params.add(value.trim());
                }
            }
        }if(state){
            params.add(filter.get("DIAGNOSTIC_STATE"));
        }
        if(leadType){
            params.add(filter.get("CHECK_LEAD_TYPE"));
        }
        if(workMode){
            params.add(filter.get("CHECK_WORK_MODE"));
        }
        if(pid){
            params.add(filter.get("pid"));
        }
        if(checkOther){
            params.add(filter.get("CHECK_OTHER"));
        }

        // Limit and offset come last, which the count derivation below relies on when it drops the
        // final two arguments.
        params.add(String.valueOf(index));
        params.add(String.valueOf(count * index));

        String[] queryArgs=new String[params.size()];
        params.toArray(queryArgs);
        // The base parameters are the demo value plus limit and offset, so more than three means a
        // fragment was added and the statement reads "... and order". Joining the text up to four
        // characters before "order" with the text from the space before it removes the three
        // letters of that "and"; for example "like ? and order by" becomes "like ?  order by".
        if(params.size() > 3 || profuctIn){
            sql = sql.substring(0,sql.indexOf("order")-4) + sql.substring(sql.indexOf("order")-1,sql.length());
        }
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, queryArgs);

        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        // The count statement is the text before the first "order", which is the order by clause
        // because no table or column name used here contains that word; dropping the last two
        // arguments removes limit and offset.
        String sqlCount  = sql.substring(0,sql.indexOf("order"));
        List<String> countArgList = Arrays.stream(queryArgs).collect(Collectors.toList());
        countArgList.remove(countArgList.size()-1);
        countArgList.remove(countArgList.size()-1);
        String[] countArgs=new String[countArgList.size()];
        countArgList.toArray(countArgs);

        KLog.d("queryResult", sql, Arrays.toString(queryArgs), sqlCount, Arrays.toString(countArgs), params.size());
        int totalCount = dbHelp.queryCount(sqlCount,countArgs);
        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean caseBean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(caseBean);
        }
        datasMap.put("TotalCount",totalCount);
        datasMap.put("PatientCaselist",patientCaseBeans);
        return datasMap;
    }

    /**
     * Search limited to cases not yet uploaded. Owned rows, by the user or the user's offices,
     * must have uploadState other than the literal 3; unowned rows must have the mode-chosen
     * upload column other than 3; both skip diagnostic state 1. Filters work as in searchData, but
     * the ownership clause sits in a different place for each demo mode, which moves its arguments
     * too.
     */
    public static Map<String, Object> searchNoUploadData(int index, int count, HashMap<String, String> filter) {

        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());
        if (dbHelp == null)
            return null;
        String userId = getUserId();
        String officeIds = getOfficeId();
        List<String> userArgs = getUserArgs(userId);
        boolean profuctIn = filter.containsKey("UPLOAD_STATE");
        boolean patientNo = filter.containsKey("PATIENT_NO");
        boolean patientName = filter.containsKey("PATIENT_NAME");
        boolean time = filter.containsKey("START_TIME") || filter.containsKey("END_TIME");
        boolean state = filter.containsKey("DIAGNOSTIC_STATE");
        boolean leadType = filter.containsKey("CHECK_LEAD_TYPE");
        boolean workMode = filter.containsKey("CHECK_WORK_MODE");
        boolean checkOther = filter.containsKey("CHECK_OTHER");
        boolean pid = filter.containsKey("pid");
        String uploadStateColumn = "";
        if(SettingManager.getInstance().isLocalDiagnosisMode()){
            uploadStateColumn = " ftp_uploadState";
        }else {
            uploadStateColumn = " uploadState";
        }
        if(SettingManager.getInstance().isDicomMode()){
            uploadStateColumn = " dicom_uploadState";
        }
        // The clause starts with " and" so it can follow "demoMode = ?" directly; its placeholders
        // are the user id and then one per office, in the order getUserArgs returns them.
        String uploadOrLocal = " and (((userID= ?" + officeIds + ")and diagnosticState != 1  and uploadState !=3 ) OR ( userID is null  and diagnosticState != 1 and "+uploadStateColumn+"!=3))";

        String sql = "";
        boolean demoClose = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode() == DemoMode.DEMOMODE_CLOSE;
        if(demoClose){
            sql = String.format(Locale.CHINA, "select * from %s where   demoMode = ?" +uploadOrLocal+" %s%s%s%s%s%s%s%s%s%s order by Id desc limit ? offset ?",
                    TABLE_NAME,
                    filter.isEmpty() ? "" : " and",
                    patientNo ? " serialNumber like ? and" : "",
                    patientName ? " patientName like ? and" : "",
                    time ? " checkTime between ? and ? and" : "",
                    state ? " diagnosticState = ? and" : "",
                    leadType ? " checkCaseLeadType = ? and" : "",
                    workMode ? " checkCaseWorkMode = ? and" : "",
                    pid ? " serialNumber = ? and" : "",
                    filter.containsKey("UPLOAD_STATE") ?(filter.get("UPLOAD_STATE").split(",").length == 1 ? uploadStateColumn + "  = ? and" : String.format(Locale.CHINA,uploadStateColumn+"  in (%s) and", getInPlaceholders(filter.get("UPLOAD_STATE").split(",").length))) : "",
                    checkOther ? " otherContent = ? and" : "");
        }else {
            // With filters present the last fragment already ends in "and", so the ownership
            // clause loses its leading " and" through substring(4); with no filters it keeps it
            // and joins directly to "demoMode != ?". This statement never ends in a dangling "and"
            // before order by, which is why only the demo-closed one is trimmed below.
            sql = String.format(Locale.CHINA, "select * from %s where demoMode != ? %s%s%s%s%s%s%s%s%s" +(filter.isEmpty() ? uploadOrLocal : uploadOrLocal.substring(4))+" order by Id desc limit ? offset ?",
                    TABLE_NAME,
                    filter.isEmpty() ? "" : " and",
                    patientNo ? " serialNumber like ? and" : "",
                    patientName ? " patientName like ? and" : "",
                    time ? " checkTime between ? and ? and" : "",
                    state ? " diagnosticState = ? and" : "",
                    leadType ? " checkCaseLeadType = ? and" : "",
                    workMode ? " checkCaseWorkMode = ? and" : "",
                    pid ? " serialNumber = ? and" : "",
                    checkOther ? " otherContent = ? and" : "");
        }

        List<String> params = new ArrayList<>();
        // The demo value is always the first parameter; in the demo-closed statement the ownership
        // clause follows it, so the user and office ids come next.
        params.add(String.valueOf(DemoMode.DEMOMODE_CLOSE.ordinal()));
        if(demoClose){
            params.addAll(userArgs);
        }
        if(patientNo)
            params.add(String.format(Locale.getDefault(), "%%%s%%",filter.get("PATIENT_NO")));
        if(patientName)
            params.add(String.format(Locale.getDefault(), "%%%s%%",filter.get("PATIENT_NAME")));
        if(time){
            params.add(filter.get("START_TIME"));
            params.add(filter.get("END_TIME"));
        }
        if(state){
            params.add(filter.get("DIAGNOSTIC_STATE"));
        }
        if(leadType){
            params.add(filter.get("CHECK_LEAD_TYPE"));
        }
        if(workMode){
            params.add(filter.get("CHECK_WORK_MODE"));
        }
        if(pid){
            params.add(filter.get("pid"));
        }
        // An UPLOAD_STATE clause appears only in the demo-closed statement, after the pid clause,
        // so its values are appended after the pid value and before the other-content value.
        if(demoClose && profuctIn){
            if(filter.get("UPLOAD_STATE").split(",").length == 1){
                params.add(filter.get("UPLOAD_STATE"));
            }else {
                for (String value : filter.get("UPLOAD_STATE").split(",")) {
                    params.add(value.trim());
                }
            }
        }
        if(checkOther){
            params.add(filter.get("CHECK_OTHER"));
        }
        // In the demo statement the ownership clause comes after every filter fragment, so its
        // user and office ids are bound after the filter values and just before limit and offset.
        if(!demoClose){
            params.addAll(userArgs);
        }
        params.add(String.valueOf(index));
        params.add(String.valueOf(count*index));

        String[] queryArgs=new String[params.size()];
        params.toArray(queryArgs);
        // Only the demo-closed statement can end in "and order". Subtracting the user arguments
        // makes three again mean demo value plus limit and offset. Cutting from five characters
        // before "order" removes " and" with the space in front of it, so "like ? and order by"
        // becomes "like ? order by".
        if(demoClose && (params.size() - userArgs.size() > 3 || profuctIn)){
            sql = sql.substring(0,sql.indexOf("order")-5) + sql.substring(sql.indexOf("order")-1,sql.length());
        }
        KLog.d("caseQuery",sql,Arrays.toString(queryArgs));
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, queryArgs);
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        // Count statement and count arguments are derived exactly as in searchData: text before
        // "order", with limit and offset dropped.
        String sqlCount  = sql.substring(0,sql.indexOf("order"));
        List<String> countArgList = Arrays.stream(queryArgs).collect(Collectors.toList());
        countArgList.remove(countArgList.size()-1);
        countArgList.remove(countArgList.size()-1);
        String[] countArgs=new String[countArgList.size()];
        countArgList.toArray(countArgs);
        KLog.d("caseQuery",sqlCount,Arrays.toString(countArgs));
        int totalCount = dbHelp.queryCount(sqlCount, countArgs);
        if (listMap == null || listMap.size() == 0) {
            datasMap.put("PatientCaselist",patientCaseBeans);
            datasMap.put("TotalCount",totalCount);
            return datasMap;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean caseBean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(caseBean);
        }
        datasMap.put("PatientCaselist",patientCaseBeans);
        datasMap.put("TotalCount",totalCount);
        return datasMap;
    }


    /**
     * Looks up one case by primary key given as text; null when no row matches or there is no
     * database.
     */
    public static PatientCaseBean getItem(String patientCaseId) {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where Id=? order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{patientCaseId});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        return parseFromDatabase(listMap.get(0));
    }

    /**
     * Finds the newest case, by Id, with the given patient id and serial number. The patient id is
     * trimmed before binding but the serial number is not, and patientId must be non-null.
     */
    public static PatientCaseBean getItemByPatientIdAndSerialNumber(String patientId, String serialNumber) {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where patientId=? and serialNumber=?  order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{patientId.trim(), serialNumber});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        return parseFromDatabase(listMap.get(0));
    }

    /**
     * Returns the newest case, by Id, stored with exactly this ECG data path, or null.
     */
    public static PatientCaseBean getItemByEcgDataPath(String ecgDataPath) {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where ecgDataPath=? order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{ecgDataPath});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        return parseFromDatabase(listMap.get(0));
    }

    /**
     * Returns every case whose serialNumberCreateType holds the ID_SUMMATION ordinal, newest Id
     * first; an empty list when none match and null only without a database.
     */
    public static ArrayList<PatientCaseBean> getDataByAutoSerialNumber() {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where serialNumberCreateType=? order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(PatientSettingConfigEnum.IdMakeType.ID_SUMMATION.ordinal())});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        if (listMap == null || listMap.size() == 0) {
            return patientCaseBeans;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        return patientCaseBeans;
    }

    public static PatientCaseBean getLastItem() {
        if (dbHelp == null)
            return null;
        // "limit 0,1" is the SQLite offset-then-count form, so this yields the single row with the
        // highest primary key.
        String sql = String.format("select * from %s order by Id desc limit 0,1", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        return parseFromDatabase(listMap.get(0));
    }

    /**
     * Removes demo cases that were not uploaded, together with their files. The matching rows are
     * read first because their file paths are gone once the rows are deleted; when none match the
     * method reports success without deleting anything. The delete uses the same filter as
     * getUnUploadDemoData, so the file list and the removed rows agree.
     */
    public static boolean deleteDemoData() {
        if (dbHelp == null)
            return false;

        ArrayList<PatientCaseBean> caseBeans = getUnUploadDemoData();
        if(caseBeans == null || caseBeans.size() == 0){
            return true;
        }
        boolean isSuc = dbHelp.delete(TABLE_NAME, "demoMode != ? and uploadState != ?", new String[]{String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal())});

        // Files are removed only when the row delete reports success, so a failed delete leaves
        // both rows and files in place.
        if(isSuc){
            for(PatientCaseBean bean :caseBeans){
                if(!TextUtils.isEmpty(bean.getEcgDataPath())){
                    FileUtil.deleteFile(BaseApplication.getInstance(),new File(bean.getEcgDataPath()));
                }
                if(!TextUtils.isEmpty(bean.getEcgDataResultPath())){
                    FileUtil.deleteFile(BaseApplication.getInstance(),new File(bean.getEcgDataResultPath()));
                }
            }
        }
        return isSuc;
    }

    /**
     * Every demo case, newest Id first, whatever its upload state; an empty list when there are
     * none.
     */
    public static ArrayList<PatientCaseBean> getDemoData() {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where demoMode != ? order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal())});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        if (listMap == null || listMap.size() == 0) {
            return patientCaseBeans;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        return patientCaseBeans;
    }

    /**
     * Demo cases whose upload state is not UPLOAD_SUCCESS, newest Id first; deleteDemoData uses
     * this list to find the files to remove.
     */
    public static ArrayList<PatientCaseBean> getUnUploadDemoData() {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where demoMode != ? and uploadState != ? order by Id desc", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal())});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        if (listMap == null || listMap.size() == 0) {
            return patientCaseBeans;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        return patientCaseBeans;
    }

    /**
     * Every non-demo case, where demoMode equals the DEMOMODE_CLOSE ordinal, newest check first.
     */
    public static ArrayList<PatientCaseBean> getAllData() {
        if (dbHelp == null)
            return null;
        String sql = String.format( Locale.CHINA, "select * from %s where  demoMode = ? order by checkTime desc ", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()))});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        if (listMap == null || listMap.size() == 0) {
            return patientCaseBeans;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        return patientCaseBeans;
    }

    /**
     * Same as getAllData but limited to one user when userId is non-empty; the argument array is
     * chosen by the same test, so its length always matches the placeholders.
     */
    public static ArrayList<PatientCaseBean> getAllDataByUserID(String userId) {
        if (dbHelp == null)
            return null;
        String sql = String.format( Locale.CHINA, "select * from %s where  demoMode = ? %s order by checkTime desc ", TABLE_NAME, !TextUtils.isEmpty(userId) ? "and userID = ? ":"");
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, !TextUtils.isEmpty(userId) ? new String[]{String.valueOf(String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal())), userId} : new String[]{String.valueOf(String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()))});
        ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
        if (listMap == null || listMap.size() == 0) {
            return patientCaseBeans;
        }
        for (int position = 0; position < listMap.size(); position++) {
            PatientCaseBean bean = parseFromDatabase(listMap.get(position));
            patientCaseBeans.add(bean);
        }
        return patientCaseBeans;
    }


    /**
     * Returns the serial number that automatic numbering continues from: the highest serialNumber
     * among ID_SUMMATION rows of the current diagnostic mode. Null means no such row. An empty
     * string means the stored number is smaller than today's first number, built as the date in
     * yyyyMMdd form followed by 00001.
     */
    public static String getCurrentArchivesId() {
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where idMakeType = ? and diagnosticMode = ? order by serialNumber desc limit 1",TABLE_NAME );
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(PatientSettingConfigEnum.IdMakeType.ID_SUMMATION.ordinal()),String.valueOf(SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDiagnosticMode().ordinal())});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        PatientCaseBean patientCaseBean = parseFromDatabase(listMap.get(0));
        String serialNumber = patientCaseBean.getArchivesBean().getPatientNumber();
        if (!TextUtils.isEmpty(serialNumber)) {
            String localNow = String.format("%s00001", DateUtil.stringFromDate(new Date(System.currentTimeMillis()), "yyyyMMdd"));
            long localId = 0, serialId = 0;
            // If the stored number is not numeric, the catch leaves both values at 0, the
            // comparison is false and the stored text is returned unchanged. A numeric number from
            // an earlier day is smaller than today's first number and is cleared; one from today
            // is kept.
            try {
                localId = Long.parseLong(localNow);
                serialId = Long.parseLong(serialNumber);
            } catch (Exception e) {
                localId = 0;
            }
            if (serialId < localId ) {
                serialNumber = "";
            }
        }
        return serialNumber;
    }



    /**
     * Finds uploaded cases whose diagnostic state ordinal is below DIAGNOSTIC_YES and whose
     * aiServer equals the current server ordinal as text, the form insertItem and
     * updateUploadState write. Oldest Id first. Returns null, not an empty list, when nothing
     * matches.
     */
    public static ArrayList<PatientCaseBean> getQueryNetDiagnosticData(){
        if (dbHelp == null)
            return null;
        String sql = String.format("select * from %s where uploadState=? and diagnosticState < ? and aiServer = ? order by Id asc",TABLE_NAME );

        String[] arg = new String[]{String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()),String.valueOf(DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal()),String.valueOf(SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer().ordinal())};
        // The arguments are joined with semicolons only for the log line.
        StringBuilder sb = new StringBuilder();
        for (String a : arg) {
            sb.append(a + ";");
        }
        KLog.i("MyTag","sql:" + sql, sb.toString());

        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, arg);

        if (listMap != null && listMap.size() != 0) {
            ArrayList<PatientCaseBean> patientCaseBeans = new ArrayList<>();
            for (int position = 0; position < listMap.size(); position++) {
                PatientCaseBean bean = parseFromDatabase(listMap.get(position));
                patientCaseBeans.add(bean);
            }
            return patientCaseBeans;
        } else {
            return null;
        }
    }

    /**
     * 通过serialNumber查询数据
     */
    public static  PatientCaseBean getItemByPatientId(String serialNumber) {
        // Looks up by serialNumber despite the method name. Empty input and the text "-1" return
        // null without a query; otherwise the first returned row is parsed, and no ordering is
        // requested.
        if (dbHelp == null)
            return null;

        if(TextUtils.isEmpty(serialNumber)){
            return null;
        }
        if(serialNumber.equals("-1")){
            return null;
        }
        String sql = String.format("select * from %s where serialNumber=?",TABLE_NAME );
        String[] arg = new String[]{String.valueOf(serialNumber)};
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, arg);
        if (listMap != null && listMap.size() != 0) {
            return listMap.size() > 0 ? parseFromDatabase(listMap.get(0)) : null;
        } else {
            return null;
        }
    }


    /**
     * 通过uploadID查询数据
     */
    public static PatientCaseBean getItemByUploadId(String uploadID) {
        // Looks up by uploadId with the same empty and "-1" guards; when several rows share the
        // id, the first one returned is used.
        if (dbHelp == null)
            return null;

        if(TextUtils.isEmpty(uploadID)){
            return null;
        }
        if(uploadID.equals("-1")){
            return null;
        }
        String sql = String.format("select * from %s where uploadId=?",TABLE_NAME );
        String[] arg = new String[]{String.valueOf(uploadID)};
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, arg);
        if (listMap != null && listMap.size() != 0) {
            return listMap.size() > 0 ? parseFromDatabase(listMap.get(0)) : null;
        } else {
            return null;
        }
    }


    /**
     * 通过uuid查询数据
     */
    public static PatientCaseBean getItemByUuid(String uuid) {
        // Looks up by Uuid with the same empty and "-1" guards as the other single-key lookups.
        if (dbHelp == null)
            return null;

        if(TextUtils.isEmpty(uuid)){
            return null;
        }
        if(uuid.equals("-1")){
            return null;
        }
        String sql = String.format("select * from %s where Uuid=?",TABLE_NAME );
        String[] arg = new String[]{String.valueOf(uuid)};
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, arg);
        if (listMap != null && listMap.size() != 0) {
            return listMap.size() > 0 ? parseFromDatabase(listMap.get(0)) : null;
        } else {
            return null;
        }
    }

    /**
     * Newest case by checkTime, bound as limit 1 offset 0; null when the table is empty.
     */
    public static PatientCaseBean getCurrentLastItem() {// 获取最新的数据
        if (dbHelp == null)
            return null;


        String sql = String.format("select * from %s order by checkTime desc limit ? offset ?", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(1),String.valueOf(0)});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        return listMap.size() > 0 ? parseFromDatabase(listMap.get(0)) : null;

    }

    /**
     * Earliest case by checkTime, bound as limit 1 offset 0; the mirror of getCurrentLastItem.
     */
    public static PatientCaseBean getCurrentOldItem() {// 获取最早的数据
        if (dbHelp == null)
            return null;


        String sql = String.format("select * from %s order by checkTime asc limit ? offset ?", TABLE_NAME);
        ArrayList<HashMap<String, Object>> listMap = dbHelp.query(sql, new String[]{String.valueOf(1),String.valueOf(0)});
        if (listMap == null || listMap.size() == 0) {
            return null;
        }
        return listMap.size() > 0 ? parseFromDatabase(listMap.get(0)) : null;

    }

    /**
     * Counts the current user's rows whose unReadStateReportRemote is 1, the value
     * updateUnReadState sets and insertItem writes for a bean flagged unread. The scalar result is
     * parsed with Util.parseInt; 0 is returned without a database.
     */
    public static int checkUnReadCount(){
        int count = 0;
        if (dbHelp == null)
            return count;
        String sql = String.format("select count(*) from %s where unReadStateReportRemote=? and userId=?", TABLE_NAME);
        return Util.parseInt(dbHelp.executeScalar(sql, new String[]{String.valueOf(1), LoginManager.getInstance().getUserID()}));
    }

    //从查询结果解析数据
    public static PatientCaseBean parseFromDatabase(HashMap<String, Object> data) {

        // Builds a case from one row given as a column-to-value map. Every value is cast to
        // String, so the map must hold text for each column, or the cast throws
        // ClassCastException. Enum columns are read as ordinals indexed into values(): an empty
        // value leaves the field null, while an ordinal past the end of the enum throws. Null or
        // empty input returns null.
        if (data == null || data.size() == 0) {
            return null;
        }
        PatientCaseBean bean = new PatientCaseBean();
        PatientInfoBean patientInfoBean = new PatientInfoBean();

        patientInfoBean.setUploadId((String) (data.get("uploadId")));
        patientInfoBean.setPatientNumber((String) (data.get("serialNumber")));
        patientInfoBean.setLastName((String) (data.get("lastName")));
        patientInfoBean.setFirstName((String) (data.get("firstName")));
        patientInfoBean.setMiddleName((String) (data.get("middleName")));
        patientInfoBean.setArchivesName((String) (data.get("patientName")));
        patientInfoBean.setSex((String) (data.get("sex")));
        patientInfoBean.setAge((String) (data.get("age")));

        // The age unit is restored only when the column holds text; insertItem and
        // updatePatientInfo write it on every call, 0 when unset.
        String ageUnit = (String) data.get("ageUnit");
        if(!TextUtils.isEmpty(ageUnit)){
            patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.values()[(Util.parseInt(ageUnit))]);
        }
        patientInfoBean.setBirthdate((String) (data.get("birthdate")));
        patientInfoBean.setHeight((String) (data.get("height")));
        patientInfoBean.setWeight((String) (data.get("weight")));

        patientInfoBean.setBloodPressure((String) (data.get("bloodPressure")));
        patientInfoBean.setRace(Util.parseInt((String) (data.get("race"))));
        patientInfoBean.setNowUseMedicine((String) (data.get("nowUseMedicine")));
        patientInfoBean.setHistoryDescribed((String) (data.get("historyDescribed")));
        patientInfoBean.setPatientFrom((String) (data.get("patientFrom")));
        patientInfoBean.setIdNumber((String) (data.get("idNumber")));
        patientInfoBean.setBedNo((String) (data.get("bedNo")));
        patientInfoBean.setOutPatientNo((String) (data.get("outPatientNo")));
        patientInfoBean.setInPatientNo((String) (data.get("inPatientNo")));
        patientInfoBean.setPhysicalNumber((String) (data.get("physicalNumber")));
        patientInfoBean.setApplyDepartment((String) (data.get("applyDepartment")));
        patientInfoBean.setApplyDoctor((String) (data.get("applyDoctor")));
        patientInfoBean.setCheckDepartment((String) (data.get("checkDepartment")));
        patientInfoBean.setCheckDepartmentId((String) (data.get("checkDepartmentId")));
        patientInfoBean.setCheckTechnician((String) (data.get("checkTechnician")));

        patientInfoBean.setPatientId((String) (data.get("patientId")));
        patientInfoBean.setCheckNo((String) (data.get("checkNo")));
        patientInfoBean.setMedicalRecordNo((String) (data.get("medicalRecordNo")));
        patientInfoBean.setRegisterNo((String) (data.get("registerNo")));
        // Flags read back as true only for exactly 1, matching the 1 or 0 written by insertItem.
        patientInfoBean.setDataPacemaker((Util.parseInt((String) (data.get("dataPacemaker"))) == 1));

        patientInfoBean.setHis(Util.parseInt((String) (data.get("isHis"))) == 1);

        if (!TextUtils.isEmpty((String) (data.get("checkLeadType")))) {
            patientInfoBean.setCheckLeadType(LeadType.values()[Util.parseInt((String) (data.get("checkLeadType")))]);
        }
        if (!TextUtils.isEmpty((String) (data.get("checkWorkMode")))) {
            patientInfoBean.setCheckWorkMode(LeadWorkModeType.values()[Util.parseInt((String) (data.get("checkWorkMode")))]);
        }

        patientInfoBean.setOtherContent((String) (data.get("otherContent")));
        patientInfoBean.setPacemaker((Util.parseInt((String) (data.get("pacemaker"))) == 1));

        if (!TextUtils.isEmpty((String) (data.get("idMakeType")))) {
            patientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.values()[(Util.parseInt((String) (data.get("idMakeType"))))]);
        }

        patientInfoBean.setGainArray0((String) (data.get("gainArray0")));
        patientInfoBean.setGainArray1((String) (data.get("gainArray1")));

        patientInfoBean.setDoctorAdviceNo((String) (data.get("doctorAdviceNo")));
        patientInfoBean.setApplyDepartmentId((String) (data.get("applyDepartmentId")));

        // Reverses the comma-joined ordinal list: "2,5" yields the AdvancedProject constants at
        // indexes 2 and 5. A piece that is not a number is skipped after its stack trace is
        // printed; an index past the end of the enum is not caught.
        String advancedList = (String) (data.get("advancedProjects"));
        if(!TextUtils.isEmpty(advancedList)){
            String[] aId = advancedList.split(",");
            List<AdvancedProject> list = new ArrayList<>();
            AdvancedProject[] all = AdvancedProject.values();
            for(String item :aId){
                try {
                    list.add(all[Integer.parseInt(item)]);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            patientInfoBean.setAdvancedProjectList(list);
        }
        patientInfoBean.setCustomPatientInfo0((String)data.get("customPatientInfo0"));
        patientInfoBean.setCustomPatientInfo1((String) data.get("customPatientInfo1"));
        patientInfoBean.setCustomPatientInfo2((String) data.get("customPatientInfo2"));
        patientInfoBean.setCustomPatientInfo3((String) data.get("customPatientInfo3"));
        patientInfoBean.setCustomPatientInfo4((String) data.get("customPatientInfo4"));
        patientInfoBean.setCustomPatientInfo5((String) data.get("customPatientInfo5"));
        patientInfoBean.setCustomPatientInfo6((String) data.get("customPatientInfo6"));
        patientInfoBean.setCustomPatientInfo7((String) data.get("customPatientInfo7"));
        patientInfoBean.setCustomPatientInfo8((String) data.get("customPatientInfo8"));
        patientInfoBean.setCustomPatientInfo9((String) data.get("customPatientInfo9"));
        patientInfoBean.setEmailInfo((String) data.get("emailInfo"));
        bean.setArchivesBean(patientInfoBean);

        // The primary key is copied into the patient info as well, so both beans carry the same
        // Id.
        bean.setId(Util.parseInt((String) (data.get("Id"))));
        patientInfoBean.setId(bean.getId());
        bean.setUserID((String) (data.get("userID")));
        bean.setUuid((String) (data.get("Uuid")));

        bean.setInstituteId((String) (data.get("instituteId")));
        bean.setCheckTime(Util.parseLong((String) (data.get("checkTime"))));
        bean.setCreateTime(Util.parseLong((String) (data.get("createTime"))));

        // Each upload state is matched against the ordinals one at a time; a stored number
        // matching none of the six listed constants leaves the bean's state unset. The FTP and
        // DICOM columns below follow the same pattern.
        int uploadState = Util.parseInt((String) (data.get("uploadState")));
        if(uploadState == UploadStateEnum.UPLOAD_NONE.ordinal()){
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        }else if(uploadState == UploadStateEnum.UPLOAD_PENDING.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_PENDING);
        }else if(uploadState == UploadStateEnum.UPLOAD_ING.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_ING);
        }else if(uploadState == UploadStateEnum.UPLOAD_STOPPED.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_STOPPED);
        }else if(uploadState == UploadStateEnum.UPLOAD_SUCCESS.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
        }else if(uploadState == UploadStateEnum.UPLOAD_FAIL.ordinal()){
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_FAIL);
        }

        int FTP_uploadState = Util.parseInt((String) (data.get("ftp_uploadState")));
        if(FTP_uploadState == UploadStateEnum.UPLOAD_NONE.ordinal()){
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_NONE);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_PENDING.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_PENDING);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_ING.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_ING);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_STOPPED.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_STOPPED);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_SUCCESS.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_FAIL.ordinal()){
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_FAIL);
        }

        int Dicom_uploadState = Util.parseInt((String) (data.get("dicom_uploadState")));
        if(Dicom_uploadState == UploadStateEnum.UPLOAD_NONE.ordinal()){
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_NONE);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_PENDING.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_PENDING);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_ING.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_ING);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_STOPPED.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_STOPPED);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_SUCCESS.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_SUCCESS);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_FAIL.ordinal()){
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_FAIL);
        }

        // Diagnostic state is matched the same way over six constants; an unmatched number leaves
        // it unset.
        int diagnosticState = Util.parseInt((String) (data.get("diagnosticState")));
        if (diagnosticState == DiagnosticStateEnum.ANALYSIS_NO.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
        } else if (diagnosticState == DiagnosticStateEnum.ANALYSIS_YES.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
        } else if (diagnosticState == DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
        } else if (diagnosticState == DiagnosticStateEnum.NONE.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.NONE);
        }else if (diagnosticState == DiagnosticStateEnum.TRANSFERRED.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.TRANSFERRED);
        }else if (diagnosticState == DiagnosticStateEnum.TO_CHECK.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
        }

        bean.setUnReadStateReportRemote(Util.parseInt((String) (data.get("unReadStateReportRemote"))) == 1 ? true : false);
        bean.setUploadId((String) (data.get("uploadId")));
        bean.setEcgDataResultPath((String) (data.get("ecgDataResultPath")));
        bean.setEcgDataPath((String) (data.get("ecgDataPath")));
        // Only LOCAL_MODE and NET_MODE are recognised; any other stored number leaves the
        // diagnostic mode unset.
        int diagnosticMode =Util.parseInt((String) (data.get("diagnosticMode")));
        if (diagnosticMode == DiagnosticMode.LOCAL_MODE.ordinal()) {
            bean.setDiagnosticMode(DiagnosticMode.LOCAL_MODE);
        } else if (diagnosticMode == DiagnosticMode.NET_MODE.ordinal()) {
            bean.setDiagnosticMode(DiagnosticMode.NET_MODE);
        }
        bean.setUrgent(Util.parseInt((String) (data.get("isUrgent"))) == 1 ? true : false);
        if (!TextUtils.isEmpty((String) (data.get("checkCaseLeadType")))) {
            bean.setCheckCaseLeadType(LeadType.values()[Util.parseInt((String) (data.get("checkCaseLeadType")))]);
        }
        if (!TextUtils.isEmpty((String) (data.get("checkCaseWorkMode")))) {
            bean.setCheckCaseWorkMode(LeadWorkModeType.values()[Util.parseInt((String) (data.get("checkCaseWorkMode")))]);
        }
        if (!TextUtils.isEmpty((String) (data.get("leadShowStyle")))) {
            bean.setLeadShowStyle(LeadShowStyleType.values()[Util.parseInt((String) (data.get("leadShowStyle")))]);
        }
        if (!TextUtils.isEmpty((String) (data.get("drugTestPoints")))) {
            bean.setDrugTestPoints((String) (data.get("drugTestPoints")));
        }
        if (!TextUtils.isEmpty((String) (data.get("injectionPos")))) {
            bean.setInjectionPos(Util.parseInt((String) (data.get("injectionPos"))));
        }

        if (!TextUtils.isEmpty((String) (data.get("leadRhythm1")))) {
            bean.setLeadRhythm1(LeadNameType.values()[Util.parseInt((String) (data.get("leadRhythm1")))]);
        }
        if (!TextUtils.isEmpty((String) (data.get("leadRhythm2")))) {
            bean.setLeadRhythm2(LeadNameType.values()[Util.parseInt((String) (data.get("leadRhythm2")))]);
        }
        if (!TextUtils.isEmpty((String) (data.get("leadRhythm3")))) {
            bean.setLeadRhythm3(LeadNameType.values()[Util.parseInt((String) (data.get("leadRhythm3")))]);
        }

        if (!TextUtils.isEmpty((String) (data.get("demoMode")))) {
            bean.setDemoMode(DemoMode.values()[Util.parseInt((String) (data.get("demoMode")))]);
        }

        if (!TextUtils.isEmpty((String) (data.get("aiServer")))) {
            bean.setAiServer(CommunSettingEnum.AiServer.values()[Util.parseInt((String) (data.get("aiServer")))]);
        }
        // This test depends on demoMode having been parsed above. Lead-off state is read only for
        // non-demo cases; demo cases and rows with no demo mode get 0.
        if(bean.getDemoMode() == DemoMode.DEMOMODE_CLOSE){
            patientInfoBean.setLeadoffstate(Util.parseInt((String)(data.get("leadoffstate"))));
        }else {
            patientInfoBean.setLeadoffstate(0);
        }

        if (!TextUtils.isEmpty((String) (data.get("userSign")))) {
            bean.setUserSign((String)(data.get("userSign")));
        }
        // The report section text is passed on as stored, the toString text insertItem wrote,
        // without parsing.
        String sectionString = (String) (data.get("reportSection"));
        bean.setReportSectionString(sectionString);

        if (!TextUtils.isEmpty((String) (data.get("hwUnit")))) {
            // Integer.valueOf throws NumberFormatException on non-numeric text, and the result
            // indexes HeightWeightUnit.values() directly, so the stored value must be a valid
            // ordinal; bpUnit below has the same requirement.
            int hwUnit = Integer.valueOf((String) (data.get("hwUnit")));
            patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.values()[hwUnit]);

        }

        if (!TextUtils.isEmpty((String) (data.get("leadExtendEnum")))) {
            bean.setLeadExtendEnum(LeadExtendEnum.values()[Util.parseInt((String) (data.get("leadExtendEnum")))]);
        }
        bean.setOfficeId((String)(data.get("officeId")));
        bean.setDrugTestHeartJson((String) (data.get("drugTestHeartJson")));

        if (!TextUtils.isEmpty((String) (data.get("bpUnit")))) {
            int bpUnit = Integer.valueOf((String) (data.get("bpUnit")));
            patientInfoBean.setBpUnit(PatientSettingConfigEnum.BloodPressureUnit.values()[bpUnit]);
        }

        return bean;
    }



    /**
     * Returns at most 20 cases of the current user whose upload state is UPLOAD_FAIL, read
     * straight from a cursor. The cursor is closed after the loop, and without a database the list
     * is empty.
     */
    public static List<PatientCaseBean> getUploadFailedData() {
        List<PatientCaseBean> patientCaseList = new ArrayList<>();

        if (dbHelp == null)
            return patientCaseList;
        String sql = String.format("select * from %s where uploadState = ? and userID = ? limit ?",TABLE_NAME );
        String[] arg = new String[]{String.valueOf(UploadStateEnum.UPLOAD_FAIL.ordinal()), LoginManager.getInstance().getUserID(), "20"};
        Cursor cursor = dbHelp.queryList(sql, arg);
        while (cursor.moveToNext()) {
            patientCaseList.add(parseFromDatabase(cursor));
        }
        cursor.close();
        return patientCaseList;
    }

    /**
     * 获取上传成功的数据
     * @return
     */
    public static Map<String, Object> getUploadSucceedCase(int page, int count) {
        // Returns one page of the current user's uploaded cases not in TO_CHECK state, ranked by
        // the urgency CASE also used in getNotUploadDataByPage. Limit is count and offset is count
        // times page, so page 2 with count 10 skips 20 rows. TotalCount is the size of a second,
        // unpaged list, which parses every matching row just to count them.
        Map<String, Object> datasMap = new HashMap<>();
        datasMap.put("TotalCount",0);
        datasMap.put("PatientCaselist",new ArrayList<>());

        String sql = String.format("select * from %s where uploadState=? and userID=? and diagnosticState!=?" +
                " ORDER BY CASE WHEN isUrgent = 1 AND uploadState != 3 AND diagnosticState != 4 THEN 0 " +
                "WHEN isUrgent = 1 AND uploadState = 3 AND diagnosticState != 4 THEN 1 " +
                "WHEN isUrgent = 0 AND uploadState != 3 AND diagnosticState != 4 THEN 2 " +
                "WHEN isUrgent = 0 AND uploadState = 3 AND diagnosticState != 4 THEN 3 " +
                "ELSE 4 END, checkTime desc limit ? offset ?",TABLE_NAME);
        datasMap.put("PatientCaselist",getCaseListBySql(sql, new String[]{String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()), LoginManager.getInstance().getUserID(),
                String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), String.valueOf(count), String.valueOf(count * page)}));

        String sql2 = String.format("select * from %s where uploadState=? and userID=? and diagnosticState!=? ", TABLE_NAME);
        List<PatientCaseBean> patientCaseBeans = getCaseListBySql(sql2, new String[]{String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()), LoginManager.getInstance().getUserID(), String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal())});
        datasMap.put("TotalCount",patientCaseBeans.size());
        return datasMap;
    }

    /**
     * Every case of the logged-in user, unordered and unpaged.
     */
    public static List<PatientCaseBean> getCurrentPatientCaseBeanList() {
        String sql = String.format("select * from %s where userID=? ",TABLE_NAME );
        return getCaseListBySql(sql, new String[]{LoginManager.getInstance().getUserID()});
    }

    /**
     * Rows with no user are included alongside the current user's rows.
     */
    public static List<PatientCaseBean> getToCheckCase() {
        // 查询 TO_CHECK 状态的病例
        String sql = String.format("select * from %s where diagnosticState=? and (userID =? OR userID is null)",TABLE_NAME );
        String[] args = new String[]{String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), LoginManager.getInstance().getUserID()};
        return getCaseListBySql(sql, args);
    }

    /**
     * Runs any select on this table and parses the row at the cursor's position after each
     * moveToNext, closing the cursor once the loop ends. args must match the placeholders in sql,
     * and the select must return every column the cursor parser reads, so select * is expected.
     */
    public static List<PatientCaseBean> getCaseListBySql(String sql, String[] args) {
        List<PatientCaseBean> patientCaseList = new ArrayList<>();
        Cursor cursor = dbHelp.queryList(sql,args );
        while (cursor.moveToNext()) {
            patientCaseList.add(parseFromDatabase(cursor));
        }
        cursor.close();
        return patientCaseList;
    }


    /**
     * 删除上传完成的历史记录数据
     */
    public static void deleteCacheCase() {
        // Deletes the current user's uploaded cases whose remote report is not flagged unread,
        // keeping rows whose work mode is WORK_MODE_RR. checkWorkMode is tested for NULL
        // explicitly because a != comparison with NULL is not true in SQL, so rows without a work
        // mode would otherwise be kept.
        if (dbHelp == null)
            return;
        String sql = "userID=? and uploadState=? and unReadStateReportRemote=0 " +
                "and (checkWorkMode is null or checkWorkMode!=?) ";
        String whereCase[] = {LoginManager.getInstance().getUserID(), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()),
                String.valueOf(LeadWorkModeType.WORK_MODE_RR.ordinal())};
        dbHelp.delete(TABLE_NAME, sql, whereCase);
    }

    /**
     * 删除未检诊同时上传已经完成的历史数据
     */
    public static void deleteCacheOrder() {
        // Deletes uploaded TO_CHECK cases belonging to the current user or to no user; files on
        // disk stay in place.
        String sql = "(userID=? or userID is null) and uploadState=? and  diagnosticState=?";
        String whereCase[] = {LoginManager.getInstance().getUserID(), String.valueOf(UploadStateEnum.UPLOAD_SUCCESS.ordinal()),
                String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal())};
        dbHelp.delete(TABLE_NAME, sql, whereCase);
    }

    //从cursor解析数据
    public static PatientCaseBean parseFromDatabase(Cursor cursor) {

        // Builds a case from the row at the cursor's current position, so the caller must have
        // moved onto a row first; an empty cursor returns null. Unlike the map overload it also
        // reads the critical-value fields and diagnoseContent but not the report section. Each
        // column named here must exist in the result, since getColumnIndex returns -1 for a
        // missing one.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        PatientCaseBean bean = new PatientCaseBean();
        PatientInfoBean patientInfoBean = new PatientInfoBean();

        patientInfoBean.setUploadId(cursor.getString(cursor.getColumnIndex("uploadId")));
        patientInfoBean.setPatientNumber(cursor.getString(cursor.getColumnIndex("serialNumber")));
        patientInfoBean.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        patientInfoBean.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        patientInfoBean.setMiddleName(cursor.getString(cursor.getColumnIndex("middleName")));
        patientInfoBean.setArchivesName(cursor.getString(cursor.getColumnIndex("patientName")));
        patientInfoBean.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        patientInfoBean.setAge(cursor.getString(cursor.getColumnIndex("age")));
        String ageUnit = cursor.getString(cursor.getColumnIndex("ageUnit"));
        if(!TextUtils.isEmpty(ageUnit)){
            patientInfoBean.setAgeUnit(PatientSettingConfigEnum.AgeUnit.values()[(Util.parseInt(ageUnit))]);
        }
        patientInfoBean.setBirthdate(cursor.getString(cursor.getColumnIndex("birthdate")));
        patientInfoBean.setHeight(cursor.getString(cursor.getColumnIndex("height")));
        patientInfoBean.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
        patientInfoBean.setBloodPressure(cursor.getString(cursor.getColumnIndex("bloodPressure")));

        patientInfoBean.setRace(Util.parseInt(cursor.getString(cursor.getColumnIndex("race"))));
        patientInfoBean.setNowUseMedicine(cursor.getString(cursor.getColumnIndex("nowUseMedicine")));
        patientInfoBean.setHistoryDescribed(cursor.getString(cursor.getColumnIndex("historyDescribed")));
        patientInfoBean.setPatientFrom(cursor.getString(cursor.getColumnIndex("patientFrom")));
        patientInfoBean.setIdNumber(cursor.getString(cursor.getColumnIndex("idNumber")));
        patientInfoBean.setBedNo(cursor.getString(cursor.getColumnIndex("bedNo")));
        patientInfoBean.setOutPatientNo(cursor.getString(cursor.getColumnIndex("outPatientNo")));
        patientInfoBean.setInPatientNo(cursor.getString(cursor.getColumnIndex("inPatientNo")));
        patientInfoBean.setPhysicalNumber(cursor.getString(cursor.getColumnIndex("physicalNumber")));
        patientInfoBean.setApplyDepartment(cursor.getString(cursor.getColumnIndex("applyDepartment")));
        patientInfoBean.setApplyDoctor(cursor.getString(cursor.getColumnIndex("applyDoctor")));
        patientInfoBean.setCheckDepartment(cursor.getString(cursor.getColumnIndex("checkDepartment")));

        patientInfoBean.setCheckDepartmentId(cursor.getString(cursor.getColumnIndex("checkDepartmentId")));
        patientInfoBean.setCheckTechnician(cursor.getString(cursor.getColumnIndex("checkTechnician")));
        patientInfoBean.setPatientId(cursor.getString(cursor.getColumnIndex("patientId")));
        patientInfoBean.setCheckNo(cursor.getString(cursor.getColumnIndex("checkNo")));
        patientInfoBean.setMedicalRecordNo(cursor.getString(cursor.getColumnIndex("medicalRecordNo")));
        patientInfoBean.setRegisterNo(cursor.getString(cursor.getColumnIndex("registerNo")));
        // getInt returns 0 for a NULL column, so a missing flag reads as false.
        patientInfoBean.setDataPacemaker((cursor.getInt(cursor.getColumnIndex("dataPacemaker"))) == 1 ? true : false);

        patientInfoBean.setHis((cursor.getInt(cursor.getColumnIndex("isHis"))) == 1 ? true : false);
        patientInfoBean.setDoctorAdviceNo(cursor.getString(cursor.getColumnIndex("doctorAdviceNo")));

        patientInfoBean.setApplyDepartmentId(cursor.getString(cursor.getColumnIndex("applyDepartmentId")));

        // The case-level lead type and work mode are copied from the patient-level checkLeadType
        // and checkWorkMode columns, whereas the map overload reads the separate checkCaseLeadType
        // and checkCaseWorkMode columns.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("checkLeadType")))) {
            patientInfoBean.setCheckLeadType(LeadType.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("checkLeadType")))]);
            bean.setCheckCaseLeadType(patientInfoBean.getCheckLeadType());
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("checkWorkMode")))) {
            patientInfoBean.setCheckWorkMode(LeadWorkModeType.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("checkWorkMode")))]);
            bean.setCheckCaseWorkMode(patientInfoBean.getCheckWorkMode());
        }


        patientInfoBean.setOtherContent(cursor.getString(cursor.getColumnIndex("otherContent")));
        patientInfoBean.setPacemaker((Util.parseInt(cursor.getString(cursor.getColumnIndex("pacemaker"))) == 1) ? true : false);



        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("idMakeType")))) {
            patientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.values()[(Util.parseInt(cursor.getString(cursor.getColumnIndex("idMakeType"))))]);
        }
        // Gain arrays are set only when non-empty, so empty columns leave those fields untouched.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("gainArray0")))) {
            patientInfoBean.setGainArray0(cursor.getString(cursor.getColumnIndex("gainArray0")));
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("gainArray1")))) {
            patientInfoBean.setGainArray1(cursor.getString(cursor.getColumnIndex("gainArray1")));
        }
        String advancedList = cursor.getString(cursor.getColumnIndex("advancedProjects"));
        if(!TextUtils.isEmpty(advancedList)){
            String[] aId = advancedList.split(",");
            List<AdvancedProject> list = new ArrayList<>();
            AdvancedProject[] all = AdvancedProject.values();
            for(String item :aId){
                try {
                    list.add(all[Integer.parseInt(item)]);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            patientInfoBean.setAdvancedProjectList(list);
        }

        patientInfoBean.setCustomPatientInfo0(cursor.getString(cursor.getColumnIndex("customPatientInfo0")));
        patientInfoBean.setCustomPatientInfo1(cursor.getString(cursor.getColumnIndex("customPatientInfo1")));
        patientInfoBean.setCustomPatientInfo2(cursor.getString(cursor.getColumnIndex("customPatientInfo2")));
        patientInfoBean.setCustomPatientInfo3(cursor.getString(cursor.getColumnIndex("customPatientInfo3")));
        patientInfoBean.setCustomPatientInfo4(cursor.getString(cursor.getColumnIndex("customPatientInfo4")));
        patientInfoBean.setCustomPatientInfo5(cursor.getString(cursor.getColumnIndex("customPatientInfo5")));
        patientInfoBean.setCustomPatientInfo6(cursor.getString(cursor.getColumnIndex("customPatientInfo6")));
        patientInfoBean.setCustomPatientInfo7(cursor.getString(cursor.getColumnIndex("customPatientInfo7")));
        patientInfoBean.setCustomPatientInfo8(cursor.getString(cursor.getColumnIndex("customPatientInfo8")));
        patientInfoBean.setCustomPatientInfo9(cursor.getString(cursor.getColumnIndex("customPatientInfo9")));
        patientInfoBean.setEmailInfo(cursor.getString(cursor.getColumnIndex("emailInfo")));
        bean.setArchivesBean(patientInfoBean);
        bean.setId(Util.parseInt(cursor.getString(cursor.getColumnIndex("Id"))));
        patientInfoBean.setId(bean.getId());
        bean.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
        bean.setUuid(cursor.getString(cursor.getColumnIndex("Uuid")));
        bean.setInstituteId(cursor.getString(cursor.getColumnIndex("instituteId")));
        bean.setCheckTime(Util.parseLong(cursor.getString(cursor.getColumnIndex("checkTime"))));
        // The signature is taken as stored, NULL included, whereas the map overload skips empty
        // values.
        bean.setUserSign(cursor.getString(cursor.getColumnIndex("userSign")));
        bean.setCriticalLevel(cursor.getString(cursor.getColumnIndex("criticalLevel")));
        bean.setCriticalLevelText(cursor.getString(cursor.getColumnIndex("criticalLevelText")));
        bean.setCriticalValueDesc(cursor.getString(cursor.getColumnIndex("criticalValueDesc")));
        bean.setDiagnoseContent(cursor.getString(cursor.getColumnIndex("diagnoseContent")));
        // createTime is read with getLong, while checkTime above goes through Util.parseLong on
        // the column text.
        bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        int uploadState = Util.parseInt(cursor.getString(cursor.getColumnIndex("uploadState")));
        if(uploadState == UploadStateEnum.UPLOAD_NONE.ordinal()){
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_NONE);
        }else if(uploadState == UploadStateEnum.UPLOAD_PENDING.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_PENDING);
        }else if(uploadState == UploadStateEnum.UPLOAD_ING.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_ING);
        }else if(uploadState == UploadStateEnum.UPLOAD_STOPPED.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_STOPPED);
        }else if(uploadState == UploadStateEnum.UPLOAD_SUCCESS.ordinal()) {
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);
        }else if(uploadState == UploadStateEnum.UPLOAD_FAIL.ordinal()){
            bean.setUploadStateEnum(UploadStateEnum.UPLOAD_FAIL);
        }

        int FTP_uploadState = Util.parseInt(cursor.getString(cursor.getColumnIndex("ftp_uploadState")));
        if(FTP_uploadState == UploadStateEnum.UPLOAD_NONE.ordinal()){
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_NONE);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_PENDING.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_PENDING);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_ING.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_ING);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_STOPPED.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_STOPPED);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_SUCCESS.ordinal()) {
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_SUCCESS);

        }else if(FTP_uploadState == UploadStateEnum.UPLOAD_FAIL.ordinal()){
            bean.setFtp_UploadStateEnum(UploadStateEnum.UPLOAD_FAIL);
        }

        int Dicom_uploadState = Util.parseInt(cursor.getString(cursor.getColumnIndex("dicom_uploadState")));
        if(Dicom_uploadState == UploadStateEnum.UPLOAD_NONE.ordinal()){
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_NONE);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_PENDING.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_PENDING);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_ING.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_ING);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_STOPPED.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_STOPPED);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_SUCCESS.ordinal()) {
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_SUCCESS);
        }else if(Dicom_uploadState == UploadStateEnum.UPLOAD_FAIL.ordinal()){
            bean.setDicom_uploadstateEnum(UploadStateEnum.UPLOAD_FAIL);
        }


        int diagnosticState = Util.parseInt(cursor.getString(cursor.getColumnIndex("diagnosticState")));
        if (diagnosticState == DiagnosticStateEnum.ANALYSIS_NO.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_NO);
        } else if (diagnosticState == DiagnosticStateEnum.ANALYSIS_YES.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
        } else if (diagnosticState == DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.DIAGNOSTIC_YES);
        } else if (diagnosticState == DiagnosticStateEnum.NONE.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.NONE);
        }else if (diagnosticState == DiagnosticStateEnum.TRANSFERRED.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.TRANSFERRED);
        }else if (diagnosticState == DiagnosticStateEnum.TO_CHECK.ordinal()) {
            bean.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
        }

        bean.setUnReadStateReportRemote(Util.parseInt(cursor.getString(cursor.getColumnIndex("unReadStateReportRemote"))) == 1 ? true : false);
        bean.setUploadId(cursor.getString(cursor.getColumnIndex("uploadId")));
        bean.setEcgDataResultPath(cursor.getString(cursor.getColumnIndex("ecgDataResultPath")));
        bean.setEcgDataPath(cursor.getString(cursor.getColumnIndex("ecgDataPath")));
        int diagnosticMode = Util.parseInt(cursor.getString(cursor.getColumnIndex("diagnosticMode")));
        if (diagnosticMode == DiagnosticMode.LOCAL_MODE.ordinal()) {
            bean.setDiagnosticMode(DiagnosticMode.LOCAL_MODE);
        } else if (diagnosticMode == DiagnosticMode.NET_MODE.ordinal()) {
            bean.setDiagnosticMode(DiagnosticMode.NET_MODE);
        }
        bean.setUrgent(Util.parseInt(cursor.getString(cursor.getColumnIndex("isUrgent"))) == 1 ? true : false);

        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("leadShowStyle")))) {
            bean.setLeadShowStyle(LeadShowStyleType.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("leadShowStyle")))]);
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("drugTestPoints")))) {
            bean.setDrugTestPoints(cursor.getString(cursor.getColumnIndex("drugTestPoints")));
        }
        // getInt plus "" is never an empty string, so the injection position is always set, to 0
        // for a NULL column.
        if (!TextUtils.isEmpty(cursor.getInt(cursor.getColumnIndex("injectionPos"))+ "")) {
            bean.setInjectionPos(cursor.getInt(cursor.getColumnIndex("injectionPos")));
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("leadRhythm1")))) {
            bean.setLeadRhythm1(LeadNameType.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("leadRhythm1")))]);
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("leadRhythm2")))) {
            bean.setLeadRhythm2(LeadNameType.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("leadRhythm2")))]);
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("leadRhythm3")))) {
            bean.setLeadRhythm3(LeadNameType.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("leadRhythm3")))]);
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("demoMode")))) {
            bean.setDemoMode(DemoMode.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("demoMode")))]);
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("aiServer")))) {
            bean.setAiServer(CommunSettingEnum.AiServer.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("aiServer")))]);
        }

        // Same demo rule as the map overload: demoMode must already be parsed, and lead-off state
        // is kept only for non-demo rows.
        if(bean.getDemoMode() == DemoMode.DEMOMODE_CLOSE){
            patientInfoBean.setLeadoffstate(Util.parseInt(cursor.getString(cursor.getColumnIndex("leadoffstate"))));
        }else {
            patientInfoBean.setLeadoffstate(0);
        }

        // As in the map overload, hwUnit and bpUnit must hold valid ordinals, or Integer.valueOf
        // or the array index throws.
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("hwUnit")))) {
            int hwUnit = Integer.valueOf(cursor.getString(cursor.getColumnIndex("hwUnit")));
            patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.values()[hwUnit]);
        }
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("leadExtendEnum")))) {
            bean.setLeadExtendEnum(LeadExtendEnum.values()[Util.parseInt(cursor.getString(cursor.getColumnIndex("leadExtendEnum")))]);
        }
        bean.setOfficeId(cursor.getString(cursor.getColumnIndex("officeId")));
        bean.setDrugTestHeartJson(cursor.getString(cursor.getColumnIndex("drugTestHeartJson")));
        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("bpUnit")))) {
            int bpUnit = Integer.valueOf(cursor.getString(cursor.getColumnIndex("bpUnit")));
            patientInfoBean.setBpUnit(PatientSettingConfigEnum.BloodPressureUnit.values()[bpUnit]);
        }

        return bean;
    }


}
