/*
 * Robolectric tests that drive the patient page in network diagnosis against a local
 * RemoteDiagnosisServer, covering case upload, the cloud case list, preview and appointment
 * upload. Each test first calls connect, which starts a server and points settings, login and
 * device SN at it, then seeds the local database with savedCase or appoint. It opens the page with
 * patientPage and clicks its buttons. Because loading and uploading finish later, settle polls
 * until a condition holds, and firstRow lays a list out so its rows exist to read. tearDown resets
 * the singleton managers, the CARDIOT flag and the login that these steps change.
 */
package com.beldenex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.entity.dictionary.PatientInfoPageFromEnum;
import com.beldenex.manager.cloudimpl.PatientCaseManagerCloudImpl;
import com.beldenex.manager.localimpl.AppointmentDaoLocal;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.manager.RemoteDiagnosisTest;
import com.lib.common.config.AppConfig;
import com.lib.common.util.Setting;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.utils.SdLocal;
import com.main.utils.XmlUtil;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.RemoteDiagnosisServer;
import standin.RemoteDiagnosisServer.Flavour;

/**
 * The patient page in network diagnosis, against the stand-in of the remote diagnosis servers:
 * the case list's Upload sends a stored case, and the cloud case list shows it as uploaded; an
 * appointment uploaded from the appointment list comes back on the server's work list.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteListsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by connect; every test here calls connect first, and tearDown relies on that to
     * stop it.
     */
    private RemoteDiagnosisServer server;
    /** The patient page opened last. */
    private ActivityController<CommonActivity> shown;

    @After
    public void tearDown() {
        // Resets the singleton cloud case manager so the next test does not start with this test's
        // state in it.
        PatientCaseManagerCloudImpl.getInstance().destory();
        server.stop();
        // Restores the value connect may have changed; the platform test sets it to false.
        Setting.CARDIOT = true;
        LoginManager.getInstance().setLogin(false);
    }

    /** Network diagnosis on the chosen server, logged in, with a device SN. */
    private void connect(boolean cardIot, Flavour flavour) throws Exception {
        // The flavour decides which server API is answered; the port is read back from the server,
        // so the addresses below must be set after it starts.
        server = RemoteDiagnosisServer.start(flavour);
        Setting.CARDIOT = cardIot;
        ConfigBean config = SettingManager.getInstance().getConfigBeanTemp();
        config.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
        // Both the CardioT and the communication server addresses point at the same local server,
        // so either route the app takes reaches it.
        config.getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
        config.getSystemSettingBean().setCardioTServerPort(String.valueOf(server.getPort()));
        config.getCommunSettingBean().setServerIP("http://127.0.0.1");
        config.getCommunSettingBean().setServerPort(String.valueOf(server.getPort()));
        // The AI server choice follows the flag, so the settings and the global flag agree.
        config.getCommunSettingBean().setAiServer(cardIot ? CommunSettingEnum.AiServer.CARDIOT : CommunSettingEnum.AiServer.PLATFORM);
        LoginInfoBean login = new LoginInfoBean();
        login.setUserId("U-1");
        login.setUserCode("D-1");
        login.setInstituteId("I-1");
        login.setOffices(new ArrayList<>());
        LoginManager.getInstance().setLoginInfoBean(login);
        LoginManager.getInstance().setLogin(true);
        // Stores the login in the config as well as in memory, using the context.
        LoginManager.getInstance().writeConfigLoginUserConfig(context, login);
        AppConfig.setConfig(context, "appConfigSystemDeviceID", "SN-1");
        // Called only after the addresses, login and SN above are in place.
        RemoteDiagnosisManager.getInstance().init(context);
    }

    /** A patient with what a server needs to register one. */
    private static PatientInfoBean patient(String number) {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber(number);
        patient.setArchivesName("Ann Lee");
        patient.setSex("1");
        patient.setAge("45");
        patient.setBirthdate("1980-05-01");
        // anAppointmentThatFailsToUploadStaysOnTheList clears this field on one patient to make
        // that appointment's upload fail.
        patient.setIdNumber("ID-4711");
        return patient;
    }

    /** A recording of a new patient, saved as a network-diagnosis case. */
    private PatientCaseBean savedCase() throws Exception {
        PatientInfoBean patient = patient("P-200");
        EcgDataInfoBean recording = XmlUtil.getEcgDataFromXml(context,
                context.getAssets().open("demo_ecg_data/wave_normal_history_001.xml"), false, -1);
        // The recording file name is built from the patient number, giving P-200_1.
        String path = SdLocal.getDataDatPath(context, "P-200_1");
        assertTrue(EcgDataManager.saveEcgDataFileAll(context, path, recording, patient));
        assertTrue(EcgDataManager.getInstance().saveEcgDataRecord(patient, System.currentTimeMillis(), null, "",
                path, SettingManager.getInstance().getConfigBeanTemp(), null, false, recording, null, "", 0));
        // The newest stored row is the case just saved, because the caller deletes all rows first.
        return PatientCaseDaoLocal.getCurrentLastItem();
    }

    /** An appointment of the patient, as the patient page stores it in network diagnosis. */
    private static void appoint(PatientInfoBean patient) {
        PatientCaseBean appointment = new PatientCaseBean();
        appointment.setArchivesBean(patient);
        // The lead type is set on the patient the appointment refers to.
        appointment.getArchivesBean().setCheckLeadType(EcgSettingConfigEnum.LeadType.LEAD_12);
        appointment.setCreateTime(System.currentTimeMillis());
        appointment.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
        // TO_CHECK is the state appointmentId later searches through getToCheckCase.
        appointment.setDiagnosticStateEnum(DiagnosticStateEnum.TO_CHECK);
        assertTrue(AppointmentDaoLocal.insertItem(appointment, false));
    }

    /** The patient page as the main screen's archives button opens it, once its list has loaded its one row. */
    private CommonActivity patientPage(int listId) throws InterruptedException {
        return patientPage(listId, 1);
    }

    /** As above, once its list has loaded this many rows. */
    private CommonActivity patientPage(int listId, int rows) throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putInt("patientInfoPageFromEnum", PatientInfoPageFromEnum.TYPE_ARCHIVES_ADD.ordinal());
        bundle.putInt("recordId", -1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.PATIENT, bundle);
        // The page is built from the intent the host activity started, so it receives exactly the
        // extras startCommonActivity put in, as in the app.
        shown = Robolectric.buildActivity(CommonActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView list = shown.get().findViewById(listId);
        // The list fills in the background, so this polls until the adapter exists and holds the
        // expected row count.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return shown.get();
    }

    /**
     * Polls up to 300 rounds. Each round sleeps 20 ms of real time so background work can
     * progress, then runs main-looper work due within 100 ms of virtual time. That is about 6 s
     * real and 30 s looper time before the final assert fails.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first row of a list, laid out. */
    private static View firstRow(CommonActivity page, int listId) {
        RecyclerView list = page.findViewById(listId);
        // A RecyclerView creates no child views until it is measured and laid out. The 1200 by
        // 1200 exact size leaves room for the rows, and laying out again on each call picks up
        // adapter changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 1200);
        return list.getChildAt(0);
    }

    private static String text(View row, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Case list -> select -> Upload: the case goes to the server and comes back on the cloud list as uploaded.
     * Once the doctor has diagnosed it, Cases opened again lists it from the server with its patient's name,
     * and opening it shows its waves and the doctor's result (the platform downloads the recording first).
     */
    private void caseListUploadsTheCase(boolean cardIot, Flavour flavour) throws Exception {
        connect(cardIot, flavour);
        PatientCaseDaoLocal.deleteAllItem();
        PatientCaseBean stored = savedCase();
        // The stored samples are read before upload so the preview at the end can be compared with
        // them.
        short[][] recording = EcgDataManager.parseEcgDataFile(context, stored.getEcgDataPath(), false).getEcgDataArray();
        CommonActivity page = patientPage(R.id.rv_patientCase);
        // Switches to the case list and waits again, because switching reloads the rows.
        page.findViewById(R.id.btn_patientHistory).performClick();
        RecyclerView list = page.findViewById(R.id.rv_patientCase);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        page.findViewById(R.id.btn_select_all).performClick();
        page.findViewById(R.id.btn_upload).performClick();
        // The local row's upload state is polled until the upload succeeds; its upload id is the
        // key the server files the case under.
        settle(() -> PatientCaseDaoLocal.getItem(String.valueOf(stored.getId())).getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS);
        String uploadId = PatientCaseDaoLocal.getItem(String.valueOf(stored.getId())).getUploadId();
        assertNotNull(server.getCase(uploadId));

        String uploaded = page.getString(R.string.usercenter_text_case_manage_upload_success);
        // The row text is compared with the upload-success string, so the cloud list must have
        // refreshed the row.
        settle(() -> list.getAdapter().getItemCount() == 1
                && uploaded.equals(text(firstRow(page, R.id.rv_patientCase), R.id.case_patient_upload_state)));

        // Marks the case diagnosed on the server, which the reopened page must then show.
        assertTrue(server.diagnose(uploadId, RemoteDiagnosisTest.RESULT_XML, null));
        // The first page is closed before opening a new one, because patientPage replaces shown.
        shown.pause().stop().destroy();
        CommonActivity cases = patientPage(R.id.rv_patientCase);
        cases.findViewById(R.id.btn_patientHistory).performClick();
        RecyclerView cloud = cases.findViewById(R.id.rv_patientCase);
        String diagnosed = cases.getString(R.string.usercenter_text_case_manage_diagnostic_yes);
        settle(() -> cloud.getAdapter().getItemCount() == 1
                && diagnosed.equals(text(firstRow(cases, R.id.rv_patientCase), R.id.case_patient_analysis_state)));
        assertEquals("Ann Lee", text(firstRow(cases, R.id.rv_patientCase), R.id.case_patient_name).trim());
        firstRow(cases, R.id.rv_patientCase).performClick();
        // In the platform flavour a dialog must be confirmed before the recording is downloaded
        // and the preview opens.
        if (!cardIot) {
            ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        }
        // peekNextStartedActivity leaves the intent in place for getNextStartedActivity below.
        settle(() -> shadowOf(cases).peekNextStartedActivity() != null);
        CommonActivity preview = Robolectric.buildActivity(CommonActivity.class, shadowOf(cases).getNextStartedActivity()).setup().get();
        Fragment shownCase = preview.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout);
        // Waits until the ECG image has been drawn as a bitmap, so the fragment has finished
        // loading the file.
        settle(() -> ((ImageView) shownCase.getView().findViewById(R.id.ecgShowImageView)).getDrawable() instanceof BitmapDrawable);
        // The file the preview was given must hold exactly the samples that were uploaded.
        assertTrue(Arrays.deepEquals(recording, EcgDataManager.parseEcgDataFile(context, shownCase.getArguments().getString("previewEcgDataFilePath"), false).getEcgDataArray()));
        assertTrue(text(shownCase.getView(), R.id.macureResultTextView).endsWith("\nSinus rhythm"));
        // Sex was set to "1" in patient, and it must appear as the woman label between tabs.
        assertTrue(text(preview.getWindow().getDecorView(), R.id.infoTextView1).contains("\t " + preview.getString(R.string.setting_text_patient_sex_woman) + "\t"));
    }

    @Test
    public void cardIotCaseListUploadsTheCaseAndOpensItOnceDiagnosed() throws Exception {
        caseListUploadsTheCase(true, Flavour.CARD_IOT);
    }

    @Test
    public void platformCaseListUploadsTheCaseAndOpensItOnceDiagnosed() throws Exception {
        caseListUploadsTheCase(false, Flavour.PLATFORM);
    }

    /** Appointments -> select -> Upload: the appointment is made on the server and listed back from its work list. */
    @Test
    public void anUploadedAppointmentComesBackOnTheCloudAppointmentList() throws Exception {
        connect(true, Flavour.CARD_IOT);
        PatientCaseDaoLocal.deleteAllItem();
        appoint(patient("A-300"));
        CommonActivity page = patientPage(R.id.rv_orderList);
        page.findViewById(R.id.btn_patientOrder).performClick();
        RecyclerView list = page.findViewById(R.id.rv_orderList);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        page.findViewById(R.id.btn_select_all).performClick();
        page.findViewById(R.id.dd_btn_upload).performClick();
        // Done once the list still has one row and that row's upload marker is hidden.
        settle(() -> list.getAdapter().getItemCount() == 1
                && firstRow(page, R.id.rv_orderList).findViewById(R.id.appointment_upload).getVisibility() == View.GONE);
        View card = firstRow(page, R.id.rv_orderList);
        // The card shows the patient number after an ID: prefix, so A-300 becomes ID:A-300.
        assertEquals("ID:A-300", text(card, R.id.appointment_id));
        assertEquals("Ann Lee", text(card, R.id.appointment_patient_name).trim());
    }

    /** Two appointments uploaded together, one lacking its ID number: the other goes, the one that failed stays on the device. */
    @Test
    public void anAppointmentThatFailsToUploadStaysOnTheList() throws Exception {
        connect(true, Flavour.CARD_IOT);
        PatientCaseDaoLocal.deleteAllItem();
        appoint(patient("A-301"));
        PatientInfoBean noIdNumber = patient("A-302");
        noIdNumber.setIdNumber("");
        appoint(noIdNumber);
        // Waits for both appointment rows, because the default of one row would stop the wait
        // early.
        CommonActivity page = patientPage(R.id.rv_orderList, 2);
        page.findViewById(R.id.btn_patientOrder).performClick();
        RecyclerView list = page.findViewById(R.id.rv_orderList);
        settle(() -> list.getAdapter().getItemCount() == 2);

        // Row ids are read before uploading, because an uploaded appointment is removed from the
        // device.
        String uploaded = appointmentId("A-301");
        String failed = appointmentId("A-302");

        page.findViewById(R.id.btn_select_all).performClick();
        page.findViewById(R.id.dd_btn_upload).performClick();
        // Waits for the uploaded row to disappear, then checks that the failed one is still
        // stored.
        settle(() -> PatientCaseDaoLocal.getItem(uploaded) == null);
        assertNotNull(PatientCaseDaoLocal.getItem(failed));
    }

    /** The row id of the stored appointment of this patient number. */
    private static String appointmentId(String number) {
        // Appointments are inserted through AppointmentDaoLocal but read back through the case
        // DAO's to-check list.
        for (PatientCaseBean bean : PatientCaseDaoLocal.getToCheckCase()) {
            if (number.equals(bean.getArchivesBean().getPatientNumber())) {
                return String.valueOf(bean.getId());
            }
        }
        // Throws so a missing appointment fails the test here rather than as a null later.
        throw new AssertionError("no appointment " + number);
    }
}
