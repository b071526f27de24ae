/*
 * Drives RemoteDiagnosisManager end to end against a local HTTP server from RemoteDiagnosisServer
 * that serves the CARD_IOT flavour, the PLATFORM flavour or both. Each test logs a user in, points
 * the app's server settings at that server with connect, saves a real recording and case through
 * EcgDataManager and uploads it with a callback. It then checks what the server received and what
 * the case database now holds. Callbacks arrive asynchronously, so await polls while draining the
 * main looper, and tearDown stops the server and calls destroy on both flavour managers. The
 * result tests also have the server post a diagnosis and fetch it through downloadResult and the
 * observer channel.
 */
package com.dallatec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.entity.EcgDataInfoBean;
import com.google.gson.JsonObject;
import com.lib.common.util.Setting;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.Observer;
import com.lib.common.utils.ObserverManager;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import standin.RemoteDiagnosisServer;
import standin.RemoteDiagnosisServer.Flavour;

/**
 * Uploading a stored case with its patient to each remote diagnosis flavour, getting the doctor's
 * result back into the case, and the failures the upload handles, against the local stand-in of
 * the two servers (reached through the app's server setting).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDiagnosisTest {

    /** The reading doctor's analysis result, in the form the servers hand back. */
    public static final String RESULT_XML = "<PCECG>"
            + "<PCECG.Basic.DataModel.UdmECGPatient PatientName=\"Ann Lee\" PatientAge=\"{&quot;y&quot;:45}\" Gender=\"2\"/>"
            + "<PCECG.Basic.Result.DataModel.UdmAIDiagnosis IsAiAnalysis=\"false\">"
            + "<Item MinnesotaCode=\"\" DiagnoseCode=\"1101\" DiagnoseInfo=\"Sinus rhythm\"/>"
            + "</PCECG.Basic.Result.DataModel.UdmAIDiagnosis>"
            + "<PCECG.Basic.Result.DataModel.UdmAIMinnesota/>"
            + "<PCECG.Basic.DataModel.UdmECGMeasurements HR=\"72\" PR=\"160\" QRS=\"90\" QT=\"380\" QTc=\"400\" Pd=\"100\""
            + " RV5=\"1200\" RV6=\"1000\" SV1=\"800\" SV2=\"900\" Axis_P=\"50\" Axis_QRS=\"45\" Axis_T=\"40\">"
            + "<PCECG.Basic.DataModel.LeadMeasurements/></PCECG.Basic.DataModel.UdmECGMeasurements>"
            + "<PCECG.Basic.Result.DataModel.UdmAIFeatureWaveform sampleRate=\"500\" dataLength=\"0\"><LeadDatas/>"
            + "</PCECG.Basic.Result.DataModel.UdmAIFeatureWaveform>"
            + "</PCECG>";

    private Context context;
    /**
     * The server of the current test; tearDown stops it when non-null, so a test that stops it
     * itself sets it to null.
     */
    private RemoteDiagnosisServer server;

    /** What a manager called back with. */
    private static class Outcome extends CallBackCommon {
        /**
         * Set last in both callbacks, after value, so await can stop polling once it is true.
         */
        boolean done;
        /**
         * True only when callBackSuccess ran; on failure value holds what the manager passed, a
         * message string in these tests.
         */
        boolean success;
        Object value;

        @Override
        public void callBackSuccess(Object obj) {
            success = true;
            value = obj;
            done = true;
        }

        @Override
        public void callBackFail(Object obj) {
            value = obj;
            done = true;
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test runs with this user logged in and the diagnostic mode set to NET_MODE in the
        // temporary config.
        LoginInfoBean login = new LoginInfoBean();
        login.setUserCode("D-1");
        login.setRealName("Dr. Kim");
        login.setUserName("kim");
        login.setInstituteId("I-1");
        LoginManager.getInstance().setLoginInfoBean(login);
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean()
                .setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // CARDIOT is a static flag that connect changes, so it is put back to true; both flavour
        // managers are destroyed, and the next connect calls init on RemoteDiagnosisManager again.
        Setting.CARDIOT = true;
        RemoteDiagnosisCardIotManager.getInstance().destroy();
        RemoteDiagnosisPlatformManager.getInstance().destroy();
    }

    /** Points the app's server setting of that flavour at the stand-in. */
    private RemoteDiagnosisManager connect(boolean cardIot, Flavour... served) throws Exception {
        // The server answers only for the flavours passed in and others get 404, which
        // serverErrorFailsTheUpload relies on.
        server = RemoteDiagnosisServer.start(served);
        Setting.CARDIOT = cardIot;
        ConfigBean config = SettingManager.getInstance().getConfigBeanTemp();
        String port = String.valueOf(server.getPort());
        // The CARD_IOT flavour takes its address from the system settings and the platform flavour
        // from the communication settings, and the AI server choice is set to match in each case.
        if (cardIot) {
            config.getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
            config.getSystemSettingBean().setCardioTServerPort(port);
            config.getCommunSettingBean().setAiServer(CommunSettingEnum.AiServer.CARDIOT);
        } else {
            config.getCommunSettingBean().setServerIP("http://127.0.0.1");
            config.getCommunSettingBean().setServerPort(port);
            config.getCommunSettingBean().setAiServer(CommunSettingEnum.AiServer.PLATFORM);
        }
        return RemoteDiagnosisManager.getInstance().init(context);
    }

    /** A 10 s recording of a new patient, saved as a case the way a finished recording is. */
    private PatientCaseBean savedCase() {
        PatientInfoBean patient = new PatientInfoBean();
        // An eight-character UUID prefix gives every call a patient number not used before.
        patient.setPatientNumber("P-" + UUID.randomUUID().toString().substring(0, 8));
        patient.setArchivesName("Ann Lee");
        patient.setSex("1");
        patient.setAge("45");
        patient.setAgeUnit(PatientSettingConfigEnum.AgeUnit.YEAR);
        patient.setBirthdate("1980-05-01");
        patient.setIdNumber("ID-4711");
        ConfigBean config = SettingManager.getInstance().getConfigBeanTemp();
        // One row per row of the detector's cache, 5000 samples long; only row 1 gets a signal,
        // 800 for the first 20 samples of every 500, so the recording is a regular pulse train
        // rather than flat zero.
        short[][] rows = new short[DetectManager.getInstance().getEcgDataArrayCache().length][5000];
        for (int i = 0; i < 5000; i++) {
            rows[1][i] = (short) (i % 500 < 20 ? 800 : 0);
        }
        // Built with the app's current gains and config, then written to the patient's data path
        // and recorded as a case; getLastItem returns the newest case, the one just saved.
        EcgDataInfoBean data = EcgDataInfoBean.makeEcgDataInfoBean(rows, MainEcgManager.getInstance().getGainArray(), config);
        String path = SdLocal.getDataDatPath(context, patient.getPatientNumber());
        assertTrue(EcgDataManager.saveEcgDataFileAll(context, path, data, patient));
        assertTrue(EcgDataManager.getInstance().saveEcgDataRecord(patient, System.currentTimeMillis(), null, "", path,
                config, null, false, data, null, null, 0));
        return PatientCaseDaoLocal.getLastItem();
    }

    private Outcome await(Outcome outcome) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 s; idling the main looper each round runs the
        // callbacks the manager posted to the main thread, which would not run while the test
        // thread waits.
        for (int i = 0; i < 400 && !outcome.done; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", outcome.done);
        return outcome;
    }

    private Outcome upload(RemoteDiagnosisManager manager, PatientCaseBean c) throws InterruptedException {
        Outcome outcome = new Outcome();
        manager.uploadDataSimple(context, c, false, outcome);
        return await(outcome);
    }

    private PatientCaseBean stored(PatientCaseBean c) {
        // Rereads the case from the local database by id, so assertions see what the manager
        // stored rather than the object passed in.
        return PatientCaseDaoLocal.getItem(String.valueOf(c.getId()));
    }

    @Test
    public void cardIotUploadRegistersThePatientAndStoresTheCase() throws Exception {
        RemoteDiagnosisManager manager = connect(true, Flavour.CARD_IOT);
        PatientCaseBean c = savedCase();
        Outcome outcome = upload(manager, c);
        assertTrue(String.valueOf(outcome.value), outcome.success);

        PatientCaseBean saved = stored(c);
        assertEquals(UploadStateEnum.UPLOAD_SUCCESS, saved.getUploadStateEnum());
        // The case on the server is found by the upload id stored into the local case; its
        // patientId leads to the patient registered first, whose pid must equal the local patient
        // number.
        JsonObject sent = server.getCase(saved.getUploadId());
        assertTrue(sent.get("checkItemData").getAsString().length() > 0);
        JsonObject patient = server.getPatient(sent.get("patientId").getAsString());
        assertEquals(c.getArchivesBean().getPatientNumber(), patient.get("pid").getAsString());
        assertEquals("Ann Lee", patient.get("patientName").getAsString());
    }

    @Test
    public void platformUploadRegistersThePatientAndStoresTheCase() throws Exception {
        RemoteDiagnosisManager manager = connect(false, Flavour.PLATFORM);
        PatientCaseBean c = savedCase();
        Outcome outcome = upload(manager, c);
        assertTrue(String.valueOf(outcome.value), outcome.success);

        PatientCaseBean saved = stored(c);
        assertEquals(UploadStateEnum.UPLOAD_SUCCESS, saved.getUploadStateEnum());
        JsonObject sent = server.getCase(saved.getUploadId());
        // The platform flavour carries the patient number as PID and the recording in FileContent,
        // and the patient id it got back is stored on the local patient.
        assertEquals(c.getArchivesBean().getPatientNumber(), sent.get("PID").getAsString());
        assertTrue(sent.get("FileContent").getAsString().length() > 0);
        assertNotNull(saved.getArchivesBean().getPatientId());
    }

    /** The poll's path: the doctor's result is fetched, written into the case and announced. */
    private PatientCaseBean resultComesBack(boolean cardIot, Flavour flavour) throws Exception {
        RemoteDiagnosisManager manager = connect(cardIot, flavour);
        PatientCaseBean c = savedCase();
        assertTrue(upload(manager, c).success);
        String uploadId = stored(c).getUploadId();
        // The server posts RESULT_XML as the doctor's result for that upload.
        assertTrue(server.diagnose(uploadId, RESULT_XML, null));

        Outcome announced = new Outcome();
        // The observer records the user data of the notify_remote_diagnosis_report notification,
        // the updated case; the finally block removes it even when await fails, so it cannot react
        // during later tests.
        Observer observer = (action, obj, userData) -> announced.callBackSuccess(userData);
        ObserverManager.getInstance().addObserver("notify_remote_diagnosis_report", observer);
        try {
            PatientCaseBean query = new PatientCaseBean();
            query.setUploadId(uploadId);
            // Only the upload id is set on the query, and the manager finds the stored case from
            // it.
            manager.downloadResult(query, null);
            await(announced);
        } finally {
            ObserverManager.getInstance().removeObserver(observer);
        }
        PatientCaseBean saved = stored(c);
        // The stored case is flagged with an unread remote report, its result path is the one
        // announced, and the result file there holds the HR of 72 from RESULT_XML.
        assertTrue(saved.isUnReadStateReportRemote());
        assertEquals(saved.getEcgDataResultPath(), ((PatientCaseBean) announced.value).getEcgDataResultPath());
        assertEquals(72, EcgDataManager.readConfigMacureResultBean(saved.getEcgDataResultPath(), saved)
                .getAiResultBean().getHR());
        return saved;
    }

    @Test
    public void cardIotResultComesBackIntoTheCase() throws Exception {
        // The two flavours leave different states: CARD_IOT gives DIAGNOSTIC_YES and PLATFORM
        // gives ANALYSIS_YES.
        assertEquals(DiagnosticStateEnum.DIAGNOSTIC_YES, resultComesBack(true, Flavour.CARD_IOT).getDiagnosticStateEnum());
    }

    @Test
    public void platformResultComesBackIntoTheCase() throws Exception {
        assertEquals(DiagnosticStateEnum.ANALYSIS_YES, resultComesBack(false, Flavour.PLATFORM).getDiagnosticStateEnum());
    }

    @Test
    public void noNetworkFailsTheUploadWithTheNetworkText() throws Exception {
        RemoteDiagnosisManager manager = connect(true, Flavour.CARD_IOT);
        // Stopping the server before uploading leaves nothing listening at the configured port;
        // clearing the field keeps tearDown from stopping it again.
        server.stop();
        server = null;
        PatientCaseBean c = savedCase();
        Outcome outcome = upload(manager, c);
        assertEquals(context.getString(R.string.app_tip_network_bad), outcome.value);
        // No patient id is stored, since no registration got through.
        assertNull(stored(c).getArchivesBean().getPatientId());
    }

    /** A server that does not serve the flavour answers 404: each flavour shows its own text. */
    @Test
    public void serverErrorFailsTheUpload() throws Exception {
        // A CARD_IOT manager pointed at a server serving only PLATFORM shows the app's 404 text,
        // while the platform flavour passes on the server's reason phrase.
        Outcome card = upload(connect(true, Flavour.PLATFORM), savedCase());
        assertEquals(context.getString(R.string.app_server_404), card.value);
        // The first server is stopped before connect replaces the field, since tearDown stops only
        // the one held at the end.
        server.stop();
        Outcome platform = upload(connect(false, Flavour.CARD_IOT), savedCase());
        assertEquals("Not Found", platform.value);
    }

    /** A patient id the server does not know: the server refuses, the case is marked failed. */
    @Test
    public void refusedUploadMarksTheCaseFailedWithTheServerText() throws Exception {
        RemoteDiagnosisManager manager = connect(true, Flavour.CARD_IOT);
        PatientCaseBean c = savedCase();
        // A patient id set in memory before uploading is sent as if already registered; the server
        // refuses it, the callback passes on the server's own text, and the stored case is marked
        // UPLOAD_FAIL.
        c.getArchivesBean().setPatientId("from-another-server");
        Outcome outcome = upload(manager, c);
        assertEquals("patient not registered", outcome.value);
        assertEquals(UploadStateEnum.UPLOAD_FAIL, stored(c).getUploadStateEnum());
    }

    /** The platform registers no patient without name, age and sex. */
    @Test
    public void platformNeedsTheAgeBeforeRegistering() throws Exception {
        RemoteDiagnosisManager manager = connect(false, Flavour.PLATFORM);
        PatientCaseBean c = savedCase();
        // With the age cleared the upload fails with the age label followed by the
        // must-not-be-empty text, both taken from resources.
        c.getArchivesBean().setAge("");
        Outcome outcome = upload(manager, c);
        assertEquals(context.getString(R.string.usercenter_text_patientinfo_age)
                + context.getString(R.string.usercenter_text_patientinfo_unable_empty), outcome.value);
    }
}
