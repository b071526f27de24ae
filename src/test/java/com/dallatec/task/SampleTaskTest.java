/*
 * Drives DetectManager's sample tasks through each lead work mode. start() begins a task for a
 * patient under the shared temporary config, and feed() hands it synthetic seconds of ECG while
 * advancing the main looper one second per array. The callback collects every progress message and
 * counts the end calls. Tests then read the saved case from PatientCaseDaoLocal and its sample
 * count from the parsed data file, or list the raw files in the data folder when a task is
 * stopped. setUp puts the config in local diagnosis with preview and print output off. tearDown
 * destroys DetectManager so that each test starts with no task running.
 */
package com.dallatec.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.BaseSimpleActivity;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.lib.common.utils.CallBackCommon;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.RemoteDiagnosisServer;

/**
 * Each sampling mode from its start to its saved case, with the board's packets handed to
 * DetectManager as the reader thread does, a second of ECG each second of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class SampleTaskTest {
    private Application app;
    /**
     * The shared temporary config bean; a test's changes reach DetectManager through it and
     * through MainEcgManager.
     */
    private ConfigBean config;
    /**
     * Written by the task's callbacks and read by the test thread: progress is a copy-on-write
     * list that can be read while it grows, and ends is volatile so the wait loops see each
     * increment.
     */
    private final List<Object> progress = new CopyOnWriteArrayList<>();
    private volatile int ends;
    private final CallBackCommon callBack = new CallBackCommon() {
        @Override
        public void callBackProgress(Object object) {
            progress.add(object);
        }

        @Override
        public void callBackEnd(Object object) {
            // ends only ever grows, so a test that runs several tasks waits for a running total.
            ends++;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = SettingManager.getInstance().getConfigBeanTemp();
        config.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        config.getEcgSettingBean().setPreview(false);
        config.getRecordSettingBean().setPrintOutput(false);
        // MainEcgManager gets the same bean, so both managers see the settings made here and in
        // the tests.
        MainEcgManager.getInstance().setConfigBeanTemp(config);
    }

    @After
    public void tearDown() {
        DetectManager.getInstance().destroy();
    }

    /** A second of raw 12-lead board data, one beat: rows I, II, V1..V6, pace, lead-off. */
    private static short[][] ecgSecond(int leadOffBits) {
        // Ten rows of 1000 samples make one second, at 1000 samples per second, as the expected
        // sample counts below assume. Rows 0..7 carry the same pulse, row 8 (pace) stays zero, and
        // row 9 holds the lead-off bits in every sample.
        short[][] data = new short[10][1000];
        for (int i = 0; i < 1000; i++) {
            // A Gaussian pulse that peaks at 1000 at sample 350 with a width of 10 samples. At i =
            // 360 it is 1000 * exp(-0.5), cast down to 606. From 38 samples off the peak it
            // truncates to 0. One beat a second gives the rate of 60 that the drug test checks.
            short r = (short) (1000 * Math.exp(-Math.pow((i - 350) / 10.0, 2) / 2));
            for (int row = 0; row < 8; row++) {
                data[row][i] = r;
            }
            data[9][i] = (short) leadOffBits;
        }
        return data;
    }

    private void start(LeadWorkModeType mode) {
        config.getEcgSettingBean().setLeadWorkModeType(mode);
        PatientInfoBean patient = new PatientInfoBean();
        // The patient number is "P" plus the mode's ordinal. The raw files are named from it,
        // which the "P1_", "P0_" and drug-test prefix filters below rely on.
        patient.setPatientNumber("P" + mode.ordinal());
        // what a server needs to register the patient
        patient.setArchivesName("Ann Lee");
        patient.setSex("1");
        patient.setAge("45");
        patient.setBirthdate("1980-05-01");
        patient.setIdNumber("ID-4711");
        DetectManager.getInstance().startSampleTask(app, config, patient, EcgDataInfoBean.makeEcgDataInfoBean(null, new float[]{1, 1}, config), callBack);
    }

    private void feed(int seconds, int leadOffBits) {
        for (int second = 0; second < seconds; second++) {
            // The array goes in as the reader thread would hand it over. The looper then moves on
            // one second, so timers on the main looper keep pace with the data.
            DetectManager.getInstance().handleEcgData(ecgSecond(leadOffBits));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Lets the task's worker finish: the main looper and the worker threads run up to 30 s. */
    private void awaitEnds(int count) throws InterruptedException {
        // Up to 300 rounds of 100 ms of looper time plus a 100 ms sleep, about 30 s of each, so
        // both the looper's timers and the worker threads advance. The assertion is exact, so an
        // extra end call also fails.
        for (int i = 0; i < 300 && ends < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertEquals(count, ends);
    }

    private PatientCaseBean lastCase() {
        return PatientCaseDaoLocal.getCurrentLastItem();
    }

    private static int samples(PatientCaseBean patientCase) {
        // The parsed array has one row per lead, so the length of row 0 is the number of samples
        // recorded, 1000 per second fed.
        return EcgDataManager.parseEcgDataFile(null, patientCase.getEcgDataPath(), false).getEcgDataArray()[0].length;
    }

    @Test
    public void eachSingleRecordingModeEndsWithItsSavedCase() throws Exception {
        LeadWorkModeType[] modes = {LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, LeadWorkModeType.WORK_MODE_SAMPLE_PRE,
                LeadWorkModeType.WORK_MODE_FRANK, LeadWorkModeType.WORK_MODE_ECG_EVENT, LeadWorkModeType.WORK_MODE_RR,
                LeadWorkModeType.WORK_MODE_HRV};
        // The seconds each mode records. One extra second is fed so the duration has passed before
        // the wait for the end.
        int[] seconds = {10, 0, 20, 60, 180, 300};
        for (int i = 0; i < modes.length; i++) {
            start(modes[i]);
            feed(seconds[i] + 1, 0);
            // ends isn't reset between modes, so the mode at index i waits for a total of i + 1.
            awaitEnds(i + 1);
            PatientCaseBean saved = lastCase();
            assertEquals(modes[i], saved.getCheckCaseWorkMode());
            // the pre-sampling takes the last 10 s the board sent before it began
            assertEquals(Math.max(seconds[i], 10) * 1000, samples(saved));
            // The saved case also has a readable measurement result file.
            assertNotNull(EcgDataManager.readConfigMacureResultBean(saved.getEcgDataResultPath(), saved));
            assertTrue(progress.contains(app.getString(R.string.main_text_save_success)));
            // stopSampleTask(false) still returns true after the task has ended, so the next mode
            // starts from a stopped task.
            assertTrue(DetectManager.getInstance().stopSampleTask(false));
        }
    }

    private void printOutputOn() throws InterruptedException {
        config.getRecordSettingBean().setPrintOutput(true);
        // initThermalPrint starts the printer thread. The loop waits up to 20 s for it to report
        // the printer available, and goes on either way.
        PrintManager.getInstance().initThermalPrint();
        // the printer thread asks the printer for its state once a second when idle
        for (int i = 0; i < 200 && !PrintManager.getInstance().getSend2PrinterThread().deviceAvailable(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void withPrintOutputTheCaseIsPrintedOnTheDockPrinterBeforeTheTaskEnds() throws Exception {
        printOutputOn();
        start(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        feed(11, 0);
        awaitEnds(1);
        // With print output on, printing is announced and reported finished before the end call
        // that awaitEnds counts.
        assertTrue(progress.contains(app.getString(R.string.main_text_print_ing)));
        assertTrue(progress.contains(app.getString(R.string.main_text_print_report_finish)));
        PrintManager.getInstance().destroy();
    }

    /** Network diagnosis with auto upload: the upload's answer closes its dialog, then the case prints. */
    @Test
    public void inNetworkDiagnosisTheRecordingIsUploadedThenPrinted() throws Exception {
        RemoteDiagnosisServer server = RemoteDiagnosisServer.start(RemoteDiagnosisServer.Flavour.CARD_IOT);
        try {
            // A running activity is set up before the upload, and the upload's dialog is then
            // found through ShadowDialog.
            Robolectric.buildActivity(BaseSimpleActivity.class).setup();
            LoginInfoBean login = new LoginInfoBean();
            login.setUserCode("D-1");
            LoginManager.getInstance().setLoginInfoBean(login);
            config.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
            config.getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
            // The port is taken from the running test server.
            config.getSystemSettingBean().setCardioTServerPort(String.valueOf(server.getPort()));
            config.getEcgSettingBean().setAutoUpload(true);
            // RemoteDiagnosisManager is initialised only after the settings above are in place.
            RemoteDiagnosisManager.getInstance().init(app);
            printOutputOn();
            start(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
            feed(11, 0);
            awaitEnds(1);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(progress.contains(app.getString(R.string.main_text_print_report_finish)));
            PatientCaseBean saved = lastCase();
            // UPLOAD_SUCCESS on the case, and the server holding a case under the saved upload id,
            // show that the recording reached the server.
            assertEquals(UploadStateEnum.UPLOAD_SUCCESS, saved.getUploadStateEnum());
            assertNotNull(server.getCase(saved.getUploadId()));
        } finally {
            server.stop();
            PrintManager.getInstance().destroy();
        }
    }

    @Test
    public void aRealTimeRecordingStoppedBeforeItsTenSecondsIsDropped() {
        start(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        feed(3, 0);
        // The parent of the path SdLocal gives for the name "x" is the folder where the raw
        // recordings go.
        File folder = new File(SdLocal.getDataDatPath(app, "x")).getParentFile();
        // While recording, one raw file exists whose prefix is built from the realtime mode's
        // ordinal.
        assertEquals(1, folder.listFiles((dir, name) -> name.startsWith("P1_")).length);
        // Stopping with true before ten seconds deletes that file and never calls the end
        // callback.
        assertTrue(DetectManager.getInstance().stopSampleTask(true));
        assertEquals(0, folder.listFiles((dir, name) -> name.startsWith("P1_")).length);
        assertEquals(0, ends);
    }

    @Test
    public void periodicAndTriggeredSamplingRecordRoundAfterRound() throws Exception {
        start(LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC);
        feed(11, 0);
        // Real time for the round's save to finish before the latest case is read.
        Thread.sleep(1500);
        String first = lastCase().getEcgDataPath();
        // the next round begins after the interval of one minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        feed(11, 0);
        Thread.sleep(1500);
        // A different data path shows that a second round was saved. ends stays 0 because the
        // periodic task keeps going until it is stopped.
        assertNotEquals(first, lastCase().getEcgDataPath());
        assertEquals(0, ends);
        assertTrue(DetectManager.getInstance().stopSampleTask(true));

        start(LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER);
        // nothing is recorded while an electrode is off
        feed(3, 1);
        assertFalse(progress.contains(app.getString(R.string.main_text_triger_sample_ing)));
        feed(11, 0);
        // After clean data the trigger fires and its message is sent.
        assertTrue(progress.contains(app.getString(R.string.main_text_triger_sample_ing)));
        // Up to 5 s of real time for the triggered case to be saved as the latest.
        for (int i = 0; i < 50 && lastCase().getCheckCaseWorkMode() != LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER; i++) {
            Thread.sleep(100);
        }
        // The triggered recording holds 10 s, 10000 samples, though 11 s were fed.
        assertEquals(10000, samples(lastCase()));
        assertTrue(DetectManager.getInstance().stopSampleTask(true));
    }

    @Test
    public void manualSamplingPrintsAsItGoesAndKeepsItsRawRecordingWhenStopped() {
        PrintManager.getInstance().initThermalPrint();
        start(LeadWorkModeType.WORK_MODE_MANUAL);
        feed(3, 0);
        // Manual sampling has a manual print task while it records.
        assertNotNull(PrintManager.getInstance().getPrintTaskManual());
        assertTrue(DetectManager.getInstance().stopSampleTask(true));
        assertFalse(DetectManager.getInstance().isSampleTaskIng());
        // The raw recording stays in the data folder after the stop: one file of 3000 samples, the
        // 3 s fed.
        File[] files = new File(SdLocal.getDataDatPath(app, "x")).getParentFile().listFiles((dir, name) -> name.startsWith("P0_"));
        assertEquals(1, files.length);
        assertEquals(3000, EcgDataManager.parseEcgDataFile(app, files[0].getPath(), false).getEcgDataArray()[0].length);
        PrintManager.getInstance().destroy();
    }

    @Test
    public void aDrugTestRecordsTheMinuteBeforeTheInjectionAndTheTestTime() throws Exception {
        DetectManager detectManager = startDrugTestInjectedAt30();
        // The maximum test time comes from the settings; 20 s more than that are fed so the test
        // runs past it.
        int maxTime = SettingManager.getInstance().getChoiceDurgTestMaxTime();
        feed(maxTime + 20, 0);
        awaitEnds(1);
        PatientCaseBean saved = lastCase();
        assertEquals(LeadWorkModeType.WORK_MODE_DRUG_TEST, saved.getCheckCaseWorkMode());
        // At least the 30 s before the injection, plus the maximum test time, plus 10 s, counted
        // in samples at 1000 per second.
        assertTrue(samples(saved) >= (30 + maxTime + 10) * 1000);
        // One pulse per 1000 samples is 60 beats a minute, the rate stored in the heart JSON.
        assertTrue(saved.getDrugTestHeartJson().contains("\"rate\":60"));
    }

    @Test
    public void aDrugTestStoppedAfterItsFirstTimePointsKeepsItsRecording() throws Exception {
        DetectManager detectManager = startDrugTestInjectedAt30();
        // past the points at the injection and one minute after it
        feed(70, 0);
        assertTrue(detectManager.stopSampleTask(true));
        String prefix = "P" + LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal() + "_";
        File[] files = new File(SdLocal.getDataDatPath(app, "x")).getParentFile().listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(1, files.length);
        // The 30 s fed before the injection plus the 70 s fed here make 100 s, so the one kept
        // file holds 100000 samples.
        assertEquals(100000, EcgDataManager.parseEcgDataFile(app, files[0].getPath(), false).getEcgDataArray()[0].length);
    }

    @Test
    public void theTwelveLeadExtensionJoinsItsTwoStages() throws Exception {
        start(LeadWorkModeType.WORK_MODE_EXTEND_LEAD12);
        feed(11, 0);
        // After the first 11 s the task asks to continue, and the second stage is started with the
        // right-chest 15-lead extension.
        assertTrue(progress.contains(app.getString(R.string.continue_str)));
        DetectManager.getInstance().continueSampleEcgData(LeadExtendEnum.LEAD_EXTEND_15_RIGHT_CHEST);
        feed(11, 0);
        awaitEnds(1);
        // The saved case records the extension chosen for the second stage.
        assertEquals(LeadExtendEnum.LEAD_EXTEND_15_RIGHT_CHEST, lastCase().getLeadExtendEnum());
    }

    /** Starts a drug test, records 30 s and injects there, saving the minute before the injection. */
    private DetectManager startDrugTestInjectedAt30() throws InterruptedException {
        start(LeadWorkModeType.WORK_MODE_DRUG_TEST);
        feed(30, 0);
        DetectManager detectManager = DetectManager.getInstance();
        // The injection is marked at 30 s. Then the queued contrast data from before it is written
        // out, with peek checked before each take so that only data already queued is taken.
        detectManager.setStartDrugTest(true);
        detectManager.setDrugTestInjectTime(30);
        while (detectManager.getDrugTestContrastEcgDataQueue().peek() != null) {
            detectManager.saveEcgDataFile(detectManager.getDrugTestContrastEcgDataQueue().take());
        }
        // Saving the drug test is switched on only after the queued data has been written.
        detectManager.setSaveDrugTest(true);
        return detectManager;
    }
}
