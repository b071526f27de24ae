/*
 * Reads and writes appointment cases in the PatientHistoryData table of the local database through
 * one shared DBHelper. insertItem flattens a PatientCaseBean and its PatientInfoBean into column
 * values, storing enums as their ordinal numbers, then either inserts a new row or updates an
 * existing one. queryListByUserId and OrderfuzzySearchData both select only rows whose diagnostic
 * state is TO_CHECK, whose createTime is non-zero and whose demoMode matches the system's current
 * demo setting. Both turn each row into a PatientCaseBean through
 * PatientCaseDaoLocal.parseFromDatabase. deleteItem and deleteItemById remove rows by their Id
 * column.
 */
package com.beldenex.manager.localimpl;

import android.content.ContentValues;
import android.database.Cursor;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DBHelper;
import com.login.manager.LoginManager;
import com.main.utils.Utils;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppointmentDaoLocal {
    private static final String TAG = AppointmentDaoLocal.class.getSimpleName();
    private static final String TABLE_NAME = "PatientHistoryData";
    /**
     * Database helper shared by every method here, created once when the class loads; the methods
     * that test it return false or null when it is null instead of touching the table.
     */
    static DBHelper dbHelp = DBHelper.getInstance("main.db", 34);

    /**
     * Builds one ContentValues row from the case and its patient archive and writes it: with
     * isUpdate true it updates an existing row, otherwise it inserts a new one, and it returns
     * whatever the DBHelper call reports. The archive bean must be non-null, because its fields
     * are read at once.
     */
    public static boolean insertItem(PatientCaseBean patientHistoryBean, boolean isUpdate) {
        if (dbHelp == null) {
            return false;
        }
        boolean isSucess = false;
        ContentValues values = new ContentValues();
        PatientInfoBean archivesBean = patientHistoryBean.getArchivesBean();

        values.put("serialNumber", archivesBean.getPatientNumber());
        values.put("lastName", archivesBean.getLastName());
        values.put("middleName", archivesBean.getMiddleName());
        values.put("firstName", archivesBean.getFirstName());
        values.put("patientName", archivesBean.getArchivesName());
        values.put("sex", archivesBean.getSex());
        values.put("age", archivesBean.getAge());
        // Enum fields are stored as ordinal numbers, so reordering an enum's constants changes how
        // existing rows are read back; a missing age unit is stored as 0, the ordinal of the
        // enum's first constant.
        if (archivesBean.getAgeUnit() != null) {
            values.put("ageUnit", archivesBean.getAgeUnit().ordinal());
        } else {
            values.put("ageUnit", 0);
        }
        values.put("birthdate", archivesBean.getBirthdate());
        values.put("height", archivesBean.getHeight());
        values.put("weight", archivesBean.getWeight());
        values.put("race", archivesBean.getRace());
        values.put("bloodPressure", archivesBean.getBloodPressure());
        values.put("nowUseMedicine", archivesBean.getNowUseMedicine());
        values.put("historyDescribed", archivesBean.getHistoryDescribed());
        values.put("patientFrom", archivesBean.getPatientFrom());
        values.put("idNumber", archivesBean.getIdNumber());
        values.put("bedNo", archivesBean.getBedNo());
        values.put("outPatientNo", archivesBean.getOutPatientNo());
        values.put("inPatientNo", archivesBean.getInPatientNo());
        values.put("physicalNumber", archivesBean.getPhysicalNumber());
        values.put("registerNo", archivesBean.getRegisterNo());
        values.put("medicalRecordNo", archivesBean.getMedicalRecordNo());
        values.put("applyDepartment", archivesBean.getApplyDepartment());
        values.put("applyDoctor", archivesBean.getApplyDoctor());
        values.put("checkDepartment", archivesBean.getCheckDepartment());
        values.put("checkDepartmentId", archivesBean.getCheckDepartmentId());
        values.put("checkTechnician", archivesBean.getCheckTechnician());
        // Optional enums like this one are left out of the row when null, so on an update the
        // column keeps its old value and on an insert it receives no value from this call.
        if (archivesBean.getCheckWorkMode() != null) {
            values.put("checkWorkMode", archivesBean.getCheckWorkMode().ordinal());
        }
        if (archivesBean.getCheckLeadType() != null) {
            values.put("checkLeadType", archivesBean.getCheckLeadType().ordinal());
        }
        values.put("otherContent", archivesBean.getOtherContent());
        values.put("pacemaker", archivesBean.isPacemaker() ? 1 : 0);
        values.put("checkNo", archivesBean.getCheckNo());

        values.put("Uuid", patientHistoryBean.getUuid());

        values.put("userID", patientHistoryBean.getUserID());

        values.put("checkTime", patientHistoryBean.getCheckTime());
        values.put("createTime", patientHistoryBean.getCreateTime());
        if (patientHistoryBean.getUploadStateEnum() != null) {
            values.put("uploadState", patientHistoryBean.getUploadStateEnum().ordinal());
        }
        if (patientHistoryBean.getFtp_UploadStateEnum() != null) {
            values.put("ftp_uploadState", patientHistoryBean.getFtp_UploadStateEnum().ordinal());
        }

        if (patientHistoryBean.getDiagnosticStateEnum() != null) {
            values.put("diagnosticState", patientHistoryBean.getDiagnosticStateEnum().ordinal());
        }

        values.put("unReadStateReportRemote", patientHistoryBean.isUnReadStateReportRemote() ? 1 : 0);
        values.put("uploadId", patientHistoryBean.getUploadId());
        values.put("ecgDataPath", patientHistoryBean.getEcgDataPath());
        values.put("ecgDataResultPath", patientHistoryBean.getEcgDataResultPath());
        // Unlike the optional enums around it, the diagnostic mode is read without a null check,
        // so it must be set before this method is called.
        values.put("diagnosticMode", patientHistoryBean.getDiagnosticMode().ordinal());
        values.put("isUrgent", patientHistoryBean.isUrgent() ? 1 : 0);


        if (patientHistoryBean.getCheckCaseLeadType() != null) {
            values.put("checkCaseLeadType", patientHistoryBean.getCheckCaseLeadType().ordinal());
        }
        if (patientHistoryBean.getCheckCaseWorkMode() != null) {
            values.put("checkCaseWorkMode", patientHistoryBean.getCheckCaseWorkMode().ordinal());
        }
        if (patientHistoryBean.getLeadShowStyle() != null) {
            values.put("leadShowStyle", patientHistoryBean.getLeadShowStyle().ordinal());
        }
        if (patientHistoryBean.getDrugTestPoints() != null) {
            values.put("drugTestPoints", patientHistoryBean.getDrugTestPoints());
        }

        if (patientHistoryBean.getArchivesBean().getIdMakeType() != null) {
            values.put("idMakeType", patientHistoryBean.getArchivesBean().getIdMakeType().ordinal());
        }

        if (patientHistoryBean.getLeadRhythm1() != null) {
            values.put("leadRhythm1", patientHistoryBean.getLeadRhythm1().ordinal());
        }

        if (patientHistoryBean.getLeadRhythm2() != null) {
            values.put("leadRhythm2", patientHistoryBean.getLeadRhythm2().ordinal());
        }

        if (patientHistoryBean.getLeadRhythm3() != null) {
            values.put("leadRhythm3", patientHistoryBean.getLeadRhythm3().ordinal());
        }

        if (patientHistoryBean.getDemoMode() != null) {
            values.put("demoMode", patientHistoryBean.getDemoMode().ordinal());
        }
        values.put("patientId", archivesBean.getPatientId());
        values.put("instituteId", patientHistoryBean.getInstituteId());//病例所属机构id
        values.put("ecgDataResultPath", patientHistoryBean.getEcgDataResultPath());
        // The AI server choice is saved only for network-mode cases, as the string form of the
        // ordinal of the server currently selected in the communication settings; for example
        // ordinal 2 is stored as "2".
        if (patientHistoryBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
            values.put("aiServer", String.valueOf(SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getAiServer().ordinal()));
        }
        values.put("gainArray0", archivesBean.getGainArray0());
        values.put("gainArray1", archivesBean.getGainArray1());

        if (patientHistoryBean.getUserSign() != null) {
            values.put("userSign", patientHistoryBean.getUserSign());
        }
        // When the archive carries no height/weight unit, the unit currently configured in the
        // patient info settings is stored instead, so the column always gets a unit; the
        // blood-pressure unit below follows the same rule.
        if (archivesBean.getHwUnit() != null) {
            values.put("hwUnit", archivesBean.getHwUnit().ordinal());
        } else {
            values.put("hwUnit", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getHeightWeightUnit().ordinal());
        }
        values.put("isHis", archivesBean.isHis() ? 1 : 0);

        values.put("doctorAdviceNo", archivesBean.getDoctorAdviceNo());
        values.put("applyDepartmentId", archivesBean.getApplyDepartmentId());

        values.put("customPatientInfo0", archivesBean.getCustomPatientInfo0());
        values.put("customPatientInfo1", archivesBean.getCustomPatientInfo1());
        values.put("customPatientInfo2", archivesBean.getCustomPatientInfo2());
        values.put("customPatientInfo3", archivesBean.getCustomPatientInfo3());
        values.put("customPatientInfo4", archivesBean.getCustomPatientInfo4());
        values.put("customPatientInfo5", archivesBean.getCustomPatientInfo5());
        values.put("customPatientInfo6", archivesBean.getCustomPatientInfo6());
        values.put("customPatientInfo7", archivesBean.getCustomPatientInfo7());
        values.put("customPatientInfo8", archivesBean.getCustomPatientInfo8());
        values.put("customPatientInfo9", archivesBean.getCustomPatientInfo9());

        values.put("emailInfo", archivesBean.getEmailInfo());
        if (archivesBean.getBpUnit() != null) {
            values.put("bpUnit", archivesBean.getBpUnit().ordinal());
        } else {
            values.put("bpUnit", SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getBloodPressureUnit().ordinal());
        }

        // An update first matches the row by its Id; if that call reports no success, the same
        // values are written to the row with the case's uploadId, so a case can still be updated
        // when its local Id matches no row.
        if (isUpdate) {
            isSucess = dbHelp.update(TABLE_NAME, values, "Id=?", new String[]{String.valueOf(patientHistoryBean.getId())});
            if (!isSucess) {
                isSucess = dbHelp.update(TABLE_NAME, values, "uploadId=?", new String[]{String.valueOf(patientHistoryBean.getUploadId())});
            }
            // Logging is wrapped so that any failure while writing the log never changes the
            // result already decided by the database call.
            try {
                Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("更新1的数据的id是%s", patientHistoryBean.getArchivesBean().getPatientNumber()));
            } catch (Exception e) {
            }
        } else {
            isSucess = dbHelp.insert(TABLE_NAME, null, values);
            try {
                Utils.writeSdLog(BaseApplication.getInstance(), "MonitorInfo", String.format("插入的数据的id是%s", patientHistoryBean.getArchivesBean().getPatientNumber()));
            } catch (Exception e) {
            }
        }
        return isSucess;
    }


    /**
     * Returns every case whose diagnostic state is TO_CHECK and whose createTime is non-zero,
     * limited to demo or non-demo rows according to the current demo setting, in the order the
     * cursor yields them.
     */
    public static List<PatientCaseBean> queryListByUserId(String userID) {
        List<PatientCaseBean> list = new ArrayList<>();
        SystemSettingConfigEnum.DemoMode demoMode = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();

        String sql;
        String[] args;

        // With demo mode closed, only rows whose demoMode equals the closed ordinal are listed;
        // with any other demo mode, only rows whose demoMode differs from it are listed, so demo
        // cases and real cases are kept apart.
        if (demoMode == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE) {
            sql = String.format("select * from %s where diagnosticState=? and demoMode = ? and createTime != 0", TABLE_NAME);
            args = new String[]{
                    String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()),
                    String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal())
            };
        } else {
            sql = String.format("select * from %s where diagnosticState=? and demoMode != ? and createTime != 0", TABLE_NAME);
            args = new String[]{
                    String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()),
                    String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal())
            };
        }
        // Each cursor row is turned into a bean by PatientCaseDaoLocal.parseFromDatabase, and the
        // cursor is closed once all rows have been read.
        Cursor cursor = dbHelp.queryList(sql, args);

        KLog.i("MyTag", "SQL:" + sql, "args:" + Arrays.asList(args), "cursorCount:" + ((cursor != null) ? cursor.getCount() : "null"));
        while (cursor.moveToNext()) {
            PatientCaseBean patientHisBean = PatientCaseDaoLocal.parseFromDatabase(cursor);
            list.add(patientHisBean);
        }
        cursor.close();
        return list;
    }


    /**
     * Deletion goes by the bean's local Id only; uploadId and the other fields are not consulted.
     */
    public static boolean deleteItem(PatientCaseBean patientHistoryBean) {
        long id = patientHistoryBean.getId();
        return deleteItemById(id);
    }

    public static boolean deleteItemById(long id) {
        if (dbHelp == null) {
            return false;
        }
        // Returns what DBHelper.delete reports, with the Id bound as a string to the placeholder.
        boolean isSucess = dbHelp.delete(TABLE_NAME, "Id=?", new String[]{String.valueOf(id)});
        return isSucess;
    }

    /**
     * 模糊查询
     *
     * @param demoMode 0 queries cases of all users, any other value only those of the logged-in user
     */
    public static Map<String, Object> OrderfuzzySearchData(int limit, int offset, HashMap<String, String> params, int demoMode) {
        // Builds the same TO_CHECK, non-zero createTime, demo-matching query as queryListByUserId,
        // optionally limited to the logged-in user, and returns a map holding the parsed cases
        // under "PatientAppointmentOrderlist" and their number under "AppointmentTotalCount"; it
        // returns null only when the database helper is missing.
        Map<String, Object> result = new HashMap<String, Object>();
        if (dbHelp == null) {
            return null;
        }
        SystemSettingConfigEnum.DemoMode demoMode_own = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getDemoMode();
        String sql;
        String like = "";
        String[] likeArgs = {};
        // The text filter is added only when both PATIENT_NO and PATIENT_NAME are present, and a
        // row then matches when its serial number or its name contains the given text. For example
        // PATIENT_NO "12" and PATIENT_NAME "ab" bind "%12%" and "%ab%". With only one of the two
        // keys, no text filter is applied.
        boolean isHasNO = params.containsKey("PATIENT_NO");
        boolean isHasName = params.containsKey("PATIENT_NAME");
        if (isHasNO && isHasName) {
            like = "and ( serialNumber like ?  OR patientName like ?)";
            likeArgs = new String[]{"%" + params.get("PATIENT_NO") + "%", "%" + params.get("PATIENT_NAME") + "%"};
        }
        String[] args = {};
        if (demoMode == 0) {
            if (demoMode_own == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE) {
                sql = String.format(Locale.CHINA, "select * from %s where demoMode = ? and diagnosticState =? and createTime != 0 ", TABLE_NAME) + like;
                args = new String[]{
                        String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),
                        String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal())
                };
            } else {
                sql = String.format(Locale.CHINA, "select * from %s where demoMode != ? and diagnosticState =? and createTime != 0 ", TABLE_NAME) + like;
                args = new String[]{
                        String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),
                        String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal())
                };
            }
        } else {
            if (demoMode_own == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE) {
                // User-limited variant: a row must belong to the logged-in user or have no userID
                // at all, so cases saved without a user are shown to every user.
                sql = String.format(Locale.CHINA, "select * from %s where demoMode = ? and diagnosticState =? and createTime != 0 and (userID =? OR userID is null )", TABLE_NAME) + like;
                args = new String[]{
                        String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),
                        String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), LoginManager.getInstance().getUserID()
                };
            } else {
                sql = String.format(Locale.CHINA, "select * from %s where demoMode != ? and diagnosticState =? and createTime != 0 and (userID =?  OR userID is null )", TABLE_NAME) + like;
                args = new String[]{
                        String.valueOf(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE.ordinal()),
                        String.valueOf(DiagnosticStateEnum.TO_CHECK.ordinal()), LoginManager.getInstance().getUserID()
                };
            }
        }
        // search terms are bound after the fixed arguments
        String[] allArgs = Arrays.copyOf(args, args.length + likeArgs.length);
        // For example, with the user filter and both search terms the fixed array holds 3 entries
        // and the search array 2, giving 5 arguments in the order demoMode, diagnosticState,
        // userID, serial-number pattern, name pattern, which is the order of the placeholders in
        // sql.
        System.arraycopy(likeArgs, 0, allArgs, args.length, likeArgs.length);
        ArrayList<HashMap<String, Object>> list = dbHelp.query(sql, allArgs);
        List<PatientCaseBean> patientAppointmentItemBeans = new ArrayList<PatientCaseBean>();
        // A null or empty query result still yields the map with an empty list and a count of 0,
        // so whenever the helper exists the caller finds both keys.
        if (list != null && list.size() != 0) {

            for (int i = 0; i < list.size(); i++) {
                patientAppointmentItemBeans.add(PatientCaseDaoLocal.parseFromDatabase(list.get(i)));
            }
            result.put("PatientAppointmentOrderlist", patientAppointmentItemBeans);
            result.put("AppointmentTotalCount", patientAppointmentItemBeans.size());
            return result;
        } else {
            result.put("PatientAppointmentOrderlist", patientAppointmentItemBeans);
            result.put("AppointmentTotalCount", patientAppointmentItemBeans.size());
            return result;
        }

    }

}
