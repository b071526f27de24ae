/*
 * Exercises the local case store through PatientCaseManager under Robolectric. Before each test
 * the store is emptied, so each test sees only the cases it records itself. The record helpers
 * build a case the way a finished local recording would, write a small data file for it and save
 * it through the manager. The tests then list, search, open and delete those cases, checking both
 * the names returned and whether the data files are still on disk. One test switches the
 * diagnostic mode in the shared settings to network mode and restores it afterwards.
 */
package com.beldenex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.cloudimpl.PatientCaseManagerCloudImpl;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.main.utils.SdLocal;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local case store as the case list uses it: cases recorded on this device are listed,
 * searched, opened and deleted through PatientCaseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientCaseManagerTest {

    private PatientCaseManager manager;

    @Before
    public void localStore() {
        // Emptying the store first keeps the asserted counts and name lists exact, for example a
        // TotalCount of 2 after two records, whatever earlier tests saved.
        PatientCaseDaoLocal.deleteAllItem();
        manager = PatientCaseManager.getInstance();
    }

    /** A case as a finished local recording stores it, with its data file. */
    private PatientCaseBean record(String number, String name, long checkTime, UploadStateEnum upload) throws Exception {
        // Records a case with no "other" examination text, which the search for that text must
        // then skip.
        return record(number, name, checkTime, upload, null);
    }

    /** As above, with the examination's "other" text. */
    private PatientCaseBean record(String number, String name, long checkTime, UploadStateEnum upload, String other) throws Exception {
        // Sex, age and the fixed modes make the saved case a complete 12-lead local recording;
        // only number, name, check time, upload state and the other text change between cases.
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber(number);
        patient.setArchivesName(name);
        patient.setOtherContent(other);
        patient.setSex("0");
        patient.setAge("40");
        PatientCaseBean bean = new PatientCaseBean();
        bean.setArchivesBean(patient);
        // Check time and creation time get the same value, so the newest-first order the tests
        // assert follows the times passed in, whichever of the two the list sorts by.
        bean.setCheckTime(checkTime);
        bean.setCreateTime(checkTime);
        bean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        bean.setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
        bean.setDiagnosticStateEnum(DiagnosticStateEnum.ANALYSIS_YES);
        // The same state goes into both upload fields, so an upload-state search sees one
        // consistent value per case.
        bean.setUploadStateEnum(upload);
        bean.setFtp_UploadStateEnum(upload);
        bean.setCheckCaseLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        bean.setCheckCaseWorkMode(EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        // The data path is built from the patient number, so each test uses distinct numbers; the
        // three bytes only make the file exist, so deletion can be checked by its absence.
        File data = new File(SdLocal.getDataDatPath(RuntimeEnvironment.getApplication(), number));
        try (FileOutputStream out = new FileOutputStream(data)) {
            out.write(new byte[]{1, 2, 3});
        }
        bean.setEcgDataPath(data.getPath());
        // A failed save stops the test here rather than showing up later as a missing case in a
        // list.
        assertTrue(manager.saveData(bean));
        return bean;
    }

    private static List<String> names(Map<String, Object> result) {
        List<String> names = new ArrayList<>();
        // Each result map keeps its cases under PatientCaselist; the names come out in the list's
        // own order, which the string comparisons check.
        for (PatientCaseBean bean : (List<PatientCaseBean>) result.get(PatientCaseManager.PatientCaselist)) {
            names.add(bean.getArchivesBean().getArchivesName());
        }
        return names;
    }

    /** Job: recorded cases are listed, found by name, opened by id and deleted with their data. */
    @Test
    public void casesAreFoundOpenedAndDeleted() throws Exception {
        // Li Si is recorded 100 seconds after Zhang San, so the refreshed list puts Li Si first:
        // "[Li Si, Zhang San]".
        record("P100", "Zhang San", 1_700_000_000_000L, UploadStateEnum.UPLOAD_NONE);
        record("P200", "Li Si", 1_700_000_100_000L, UploadStateEnum.UPLOAD_NONE);

        Map<String, Object> all = manager.refresh();
        assertEquals(2, all.get(PatientCaseManager.TotalCount));
        assertEquals("[Li Si, Zhang San]", names(all).toString());

        HashMap<String, String> byName = new HashMap<>();
        // "Zhang" matches part of a name and finds only "Zhang San"; page 0 asks for the first
        // page of results.
        byName.put(PatientCaseManager.CONDITION_PATIENT_NAME, "Zhang");
        Map<String, Object> found = manager.searchData(0, byName);
        assertEquals("[Zhang San]", names(found).toString());

        PatientCaseBean listed = ((List<PatientCaseBean>) found.get(PatientCaseManager.PatientCaselist)).get(0);
        // The id goes in as a string; the case opened by it carries the data path written by
        // record.
        PatientCaseBean opened = manager.getItemById(String.valueOf(listed.getId()));
        assertEquals("P100", opened.getArchivesBean().getPatientNumber());
        assertTrue(new File(opened.getEcgDataPath()).exists());

        // Deleting one case removes its data file as well as its entry, and the following refresh
        // lists only the other case.
        assertTrue(manager.deleteData(opened));
        assertFalse(new File(opened.getEcgDataPath()).exists());
        assertEquals("[Li Si]", names(manager.refresh()).toString());
    }

    /** Deleting the selected cases removes them with their data; the cases not selected keep theirs. */
    @Test
    public void deletingSelectedCasesKeepsTheDataOfTheOthers() throws Exception {
        record("S-1", "Zhou Yi", 1_000L, UploadStateEnum.UPLOAD_NONE);
        record("S-2", "Zhou Er", 2_000L, UploadStateEnum.UPLOAD_NONE);
        List<PatientCaseBean> listed = (List<PatientCaseBean>) manager.refresh().get(PatientCaseManager.PatientCaselist);
        // The list is newest first, so index 0 is Zhou Er (2 000) and index 1 is Zhou Yi (1 000),
        // the case selected for deletion.
        PatientCaseBean kept = listed.get(0);
        PatientCaseBean selected = listed.get(1);

        manager.deleteSelectedData(RuntimeEnvironment.getApplication(), Collections.singletonList(selected));
        assertFalse(new File(selected.getEcgDataPath()).exists());
        assertTrue(new File(kept.getEcgDataPath()).exists());
        assertEquals("[Zhou Er]", names(manager.refresh()).toString());
    }

    /** The search joins its conditions: number, check time span and several upload states. */
    @Test
    public void searchCombinesItsConditions() throws Exception {
        record("A-1", "Wang Wu", 1_000L, UploadStateEnum.UPLOAD_SUCCESS);
        record("A-2", "Wang Liu", 2_000L, UploadStateEnum.UPLOAD_FAIL);
        record("A-3", "Wang Qi", 3_000L, UploadStateEnum.UPLOAD_NONE);
        record("B-4", "Zhao Ba", 2_500L, UploadStateEnum.UPLOAD_NONE);

        HashMap<String, String> filter = new HashMap<>();
        // Traced: B-4 does not match the number "A-", A-1 at 1 000 falls before the start 1 500,
        // and A-2 at 2 000 and A-3 at 3 000 remain, listed newest first as Wang Qi, Wang Liu.
        filter.put(PatientCaseManager.CONDITION_PATIENT_NO, "A-");
        filter.put(PatientCaseManager.CONDITION_START_TIME, "1500");
        filter.put(PatientCaseManager.CONDITION_END_TIME, "3500");
        assertEquals("[Wang Qi, Wang Liu]", names(manager.searchData(0, filter)).toString());

        // Not uploaded = every state but success (the case search dialog builds this list).
        filter.put(PatientCaseManager.CONDITION_UPLOAD_STATE, UploadStateEnum.UPLOAD_NONE.ordinal() + ","
                + UploadStateEnum.UPLOAD_FAIL.ordinal());
        // Several states are given as a comma-separated list of enum ordinals; A-1, the only
        // success, is already outside the time span, so the same two cases remain and TotalCount
        // agrees with the list.
        Map<String, Object> notUploaded = manager.searchData(0, filter);
        assertEquals("[Wang Qi, Wang Liu]", names(notUploaded).toString());
        assertEquals(2, notUploaded.get(PatientCaseManager.TotalCount));

        // A single ordinal narrows the filter to UPLOAD_NONE, which drops A-2 (UPLOAD_FAIL) and
        // leaves Wang Qi.
        filter.put(PatientCaseManager.CONDITION_UPLOAD_STATE, String.valueOf(UploadStateEnum.UPLOAD_NONE.ordinal()));
        assertEquals("[Wang Qi]", names(manager.searchData(0, filter)).toString());
    }

    /** The "other" examination text of the case search finds the cases recorded with it. */
    @Test
    public void searchFindsTheOtherExamination() throws Exception {
        record("C-1", "Sun Yi", 1_000L, UploadStateEnum.UPLOAD_NONE, "Holter");
        record("C-2", "Sun Er", 2_000L, UploadStateEnum.UPLOAD_NONE);

        HashMap<String, String> filter = new HashMap<>();
        // Only C-1 was recorded with "Holter"; C-2 has no other text, so the count is 1.
        filter.put(PatientCaseManager.CONDITION_CHECK_OTHER, "Holter");
        Map<String, Object> found = manager.searchData(0, filter);
        assertEquals("[Sun Yi]", names(found).toString());
        assertEquals(1, found.get(PatientCaseManager.TotalCount));
    }

    /** In network diagnosis, the search of cases not uploaded joins the upload state with the other conditions. */
    @Test
    public void notUploadedSearchInNetworkDiagnosisJoinsItsConditions() throws Exception {
        // Each case differs in one way: N-1 fits every condition, N-2 has the wrong upload state
        // and N-3 lacks "Holter", so only Qian Yi may be found.
        record("N-1", "Qian Yi", 1_000L, UploadStateEnum.UPLOAD_FAIL, "Holter");
        record("N-2", "Qian Er", 2_000L, UploadStateEnum.UPLOAD_NONE, "Holter");
        record("N-3", "Qian San", 3_000L, UploadStateEnum.UPLOAD_FAIL);
        // The diagnostic mode lives in the shared temporary settings bean, so its prior value is
        // kept here and put back in the finally block for the tests that follow.
        SystemSettingBean system = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean();
        SystemSettingConfigEnum.DiagnosticMode before = system.getDiagnosticMode();
        system.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
        try {
            HashMap<String, String> filter = new HashMap<>();
            filter.put(PatientCaseManager.CONDITION_PATIENT_NAME, "Qian");
            filter.put(PatientCaseManager.CONDITION_DIAGNOSTIC_STATE, String.valueOf(DiagnosticStateEnum.ANALYSIS_YES.ordinal()));
            filter.put(PatientCaseManager.CONDITION_UPLOAD_STATE, String.valueOf(UploadStateEnum.UPLOAD_FAIL.ordinal()));
            filter.put(PatientCaseManager.CONDITION_CHECK_OTHER, "Holter");
            Map<String, Object> found = PatientCaseManager.getInstance().searchData(0, filter);
            assertEquals("[Qian Yi]", names(found).toString());
            assertEquals(1, found.get(PatientCaseManager.TotalCount));
        } finally {
            system.setDiagnosticMode(before);
            // The cloud implementation instance is torn down as well as the mode restored, so
            // later tests do not start from the instance used here.
            PatientCaseManagerCloudImpl.getInstance().destory();
        }
    }
}
