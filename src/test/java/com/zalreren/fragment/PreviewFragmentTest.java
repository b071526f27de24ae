/*
 * Robolectric tests of PreviewFragment in a CommonActivity, opened through
 * PreviewManager.IntentBuilder after a sampling, from a freeze or from a stored case, then used to
 * edit, sign, save, print, preview the print, upload, analyse again and record again. Helpers
 * build synthetic ECG data, store a case with EcgDataManager and PatientCaseDaoLocal, start the
 * preview intent from a bare caller activity and wait until the fragment holds its wave bitmap.
 * await is the common wait: it advances the main looper clock and sleeps real time, so both posted
 * work and background threads go on. Every activity started through launch is kept in a list and
 * destroyed after the test, and the class runs with native graphics so drawings produce real
 * pixels.
 */
package com.zalreren.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldenex.activity.PatientCaseInfoActivity;
import com.beldenex.activity.PatientCaseInfoActivityTest;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.PatientCaseManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.manager.RemoteDiagnosisManager;
import com.dallatec.manager.RemoteDiagnosisPlatformManager;
import com.github.barteksc.pdfviewer.PDFView;
import com.lib.common.util.Setting;
import com.lib.common.util.BitmapUtil;
import com.lib.common.utils.CallBackCommon;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.UploadStateEnum;
import com.taltarex.manager.SettingManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.zalreren.entity.event.SignPictureDataEvent;
import com.zalreren.manager.PreviewManager;
import com.zalreren.widget.ECGImageView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.RemoteDiagnosisServer;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The preview page as the app opens it: after a sampling and for a stored case; editing, signing,
 * saving, printing, print preview, upload and recording again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewFragmentTest {
    /**
     * The Robolectric application, used for files, strings and services.
     */
    private Application app;
    /**
     * SettingManager's temporary bean; setUp hands the same instance to MainEcgManager, and tests
     * that change it put some of the values back.
     */
    private ConfigBean config;
    /**
     * A plain activity that only starts preview intents, so a test can read each intent back with
     * shadowOf(caller).
     */
    private BaseSimpleActivity caller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        config = SettingManager.getInstance().getConfigBeanTemp();
        // Local diagnostic mode lets a save go through without a signature; in network mode an
        // unsigned save is refused.
        config.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        config.getRecordSettingBean().setPrintOutput(false);
        // MainEcgManager gets the very bean the tests change, not a copy made here.
        MainEcgManager.getInstance().setConfigBeanTemp(config);
        caller = Robolectric.buildActivity(BaseSimpleActivity.class).setup().get();
    }

    /** A second of raw 12-lead board data, one beat: rows I, II, V1..V6, pace, lead-off. */
    static short[][] ecgSecond() {
        // Ten rows of 1000 samples; only the first eight rows get the pulse, so rows 8 and 9, pace
        // and lead-off, stay zero.
        short[][] data = new short[10][1000];
        for (int i = 0; i < 1000; i++) {
            // A Gaussian pulse with its peak of 1000 at sample 350 and a width of 10 samples: it
            // gives 1000 at i = 350, about 606 at i = 360 and about 11 at i = 380, and one pulse
            // per 1000 samples is the 60 bpm the sampling test expects.
            short r = (short) (1000 * Math.exp(-Math.pow((i - 350) / 10.0, 2) / 2));
            for (int row = 0; row < 8; row++) {
                data[row][i] = r;
            }
        }
        return data;
    }

    /**
     * Joins whole seconds end to end: 8 seconds give 8000 samples per row, with pulses at 350,
     * 1350 and so on.
     */
    static short[][] ecgSeconds(int seconds) {
        short[][] data = new short[10][seconds * 1000];
        for (int s = 0; s < seconds; s++) {
            // Each second is built fresh and all ten rows are copied, so the zero rows stay zero
            // in the result.
            short[][] second = ecgSecond();
            for (int row = 0; row < 10; row++) {
                System.arraycopy(second[row], 0, data[row], s * 1000, 1000);
            }
        }
        return data;
    }

    /**
     * Up to 300 rounds, each advancing the looper clock 100 ms and sleeping 50 ms of real time,
     * about 15 seconds in all; the final assertion prints the last toast to show how the page
     * ended.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("last toast: " + toastText(), done.getAsBoolean());
    }

    /**
     * Builds an AI result with HR 72 and PR 160 and one Minnesota code item per title, in the
     * order given.
     */
    static MacureResultBean result(String... diagnosis) {
        AiResultBean ai = new AiResultBean();
        ai.setHR((short) 72);
        ai.setPR((short) 160);
        AiResultDiagnosisBean diagnosisBean = new AiResultDiagnosisBean();
        java.util.List<MinnesotaCodeItemBean> items = new java.util.ArrayList<>();
        for (String title : diagnosis) {
            MinnesotaCodeItemBean item = new MinnesotaCodeItemBean();
            item.setTitle(title);
            items.add(item);
        }
        diagnosisBean.setDiagnosisCode(items);
        ai.setAiResultDiagnosisBean(diagnosisBean);
        MacureResultBean result = new MacureResultBean();
        result.setAiResultBean(ai);
        return result;
    }

    /** A stored 12 s real-time case of patient number, with its result file. */
    PatientCaseBean storedCase(String number, MacureResultBean result) {
        return storedCase(number, result, 12);
    }

    PatientCaseBean storedCase(String number, MacureResultBean result, int seconds) {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber(number);
        patient.setArchivesName("Ann Lee");
        patient.setSex("1");
        patient.setAge("45");
        // The data is built for real-time sampling, so the stored case's work mode is real-time
        // unless a test changes the stored row later.
        config.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        EcgDataInfoBean info = EcgDataInfoBean.makeEcgDataInfoBean(ecgSeconds(seconds), new float[]{1, 1}, config);
        // The result file's path is the data path made from the number plus "_result".
        String path = SdLocal.getDataDatPath(app, number);
        String resultPath = SdLocal.getDataDatPath(app, number + "_result");
        EcgDataManager.saveEcgDataFileAll(app, path, info, patient);
        EcgDataManager.writeConfigMacureResultBean(result, resultPath);
        // The save must report success, otherwise the case taken from the database below would be
        // a different one.
        assertTrue(EcgDataManager.getInstance().saveEcgDataRecord(patient, System.currentTimeMillis(), result, resultPath, path,
                config, null, true, info, null, null, 0));
        // The last stored item is taken to be the case just saved.
        return PatientCaseDaoLocal.getCurrentLastItem();
    }

    /** Opens the preview of a stored case as the case list does, and waits for its waves. */
    CommonActivity open(PatientCaseBean patientCase) throws InterruptedException {
        // Sets the same extras the case list passes, with the result read back from the case's
        // result file.
        new PreviewManager.IntentBuilder().previewPageEnum(PreviewPageEnum.PAGE_PREVIEW)
                .patientCase(patientCase)
                .patientInfo(patientCase.getArchivesBean())
                .macureResult(EcgDataManager.readConfigMacureResultBean(patientCase.getEcgDataResultPath(), patientCase))
                .ecgDataFilePath(patientCase.getEcgDataPath())
                .setLeadWorkModeType(patientCase.getCheckCaseWorkMode())
                .setLeadType(LeadType.LEAD_12)
                .previewDataDbId(patientCase.getId())
                .checkTimeStamp(patientCase.getCheckTime())
                .analysisResultPath(patientCase.getEcgDataResultPath())
                .startActivity(caller);
        // Takes the intent the builder started from the caller and opens it as the page.
        return show(shadowOf(caller).getNextStartedActivity());
    }

    /**
     * Waits for the wave bitmap and for the global Const.WaitingToLoad flag to clear, which
     * together mark the page as loaded.
     */
    CommonActivity show(Intent intent) throws InterruptedException {
        CommonActivity page = launch(intent);
        PreviewFragment fragment = fragmentOf(page);
        await(() -> fragment.ecgDataArray_bitmap != null && !Const.WaitingToLoad);
        return page;
    }

    /** Pages opened by a test are destroyed after it, with their dialogs. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<CommonActivity>> pages = new java.util.ArrayList<>();

    /**
     * setup takes the activity through create, start, resume and visible; the controller is kept
     * so tearDown can destroy it.
     */
    CommonActivity launch(Intent intent) {
        org.robolectric.android.controller.ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        pages.add(controller);
        return controller.get();
    }

    /**
     * Destroys each page opened in the test, then runs the posted work left over, so dialogs and
     * messages of one test do not reach the next.
     */
    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<CommonActivity> controller : pages) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The preview fragment is the one placed in the common content layout.
     */
    static PreviewFragment fragmentOf(CommonActivity page) {
        return (PreviewFragment) page.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout);
    }

    /**
     * Fails with the tag as message when no such dialog is shown, and idles the looper first so
     * the dialog's view exists before it is returned.
     */
    static View dialogView(CommonActivity page, String tag) {
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    /** The text of the app's last toast (ToastUtil shows its own view). */
    static String toastText() {
        // Null when no toast has been shown.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.messageTextView)).getText().toString();
    }

    /** A view of the page's fragment (the top and status bars hold views of the same ids). */
    static <T extends View> T view(CommonActivity page, int id) {
        return page.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout).getView().findViewById(id);
    }

    /**
     * The result text holds the measurements first and the diagnoses on the lines after them.
     */
    static String resultText(CommonActivity page) {
        return ((TextView) view(page, R.id.macureResultTextView)).getText().toString();
    }

    @Test
    public void aSampledRecordingOpensInThePreviewWithItsWavesMeasurementsAndHeartRate() throws Exception {
        // With preview on, the end of the sampling opens the preview page, which the test waits
        // for below.
        config.getEcgSettingBean().setPreview(true);
        config.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        config.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_12_1);
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P1");
        // Starts sampling with an empty data bean; the data arrives through handleEcgData.
        DetectManager.getInstance().startSampleTask(app, config, patient, EcgDataInfoBean.makeEcgDataInfoBean(null, new float[]{1, 1}, config), new CallBackCommon());
        // Eleven one-second blocks, each followed by one second of looper time, so the sample
        // task's timed steps run between blocks.
        for (int second = 0; second < 11; second++) {
            DetectManager.getInstance().handleEcgData(ecgSecond());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        await(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PageEnum.PREVIEW, intent.getSerializableExtra("pageEnum"));

        CommonActivity page = show(intent);
        PreviewFragment fragment = fragmentOf(page);
        // The sampling stored its case before opening the preview, and the page shows that stored
        // case's id.
        assertEquals(PatientCaseDaoLocal.getCurrentLastItem().getId(), fragment.previewDataDbId);
        // the page and its print show the format chosen in the settings
        assertEquals(LeadShowStyleType.FORMAT_12_12_1, PreviewManager.getInstance().getConfigBean().getEcgSettingBean().getLeadShowStyleType());
        ECGImageView wave = view(page, R.id.ecgShowImageView);
        assertTrue(wave.getDrawable() instanceof BitmapDrawable);
        // The one pulse per second in ecgSecond gives the 60 bpm heart rate.
        assertTrue(resultText(page), resultText(page).startsWith("HR 60 bpm"));
        assertEquals("60 bpm", ((TextView) view(page, R.id.heartRateTextView)).getText().toString());
        // Stops and destroys the sampling and sets the format back to FORMAT_12_6_2_1R, which the
        // print preview test expects to find.
        DetectManager.getInstance().stopSampleTask(false);
        DetectManager.getInstance().destroy();
        config.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_6_2_1R);
    }

    @Test
    public void aRecordingShorterThanTenSecondsOpensWithAllItsSamples() throws Exception {
        CommonActivity page = open(storedCase("P13", result("Sinus rhythm"), 8));
        // The eight-second case keeps all 8000 samples in its first row.
        assertEquals(8000, fragmentOf(page).ecgDataArrayAll[0].length);
    }

    @Test
    public void aSaveInFtpModeOfACaseDeletedMeanwhileEndsWithTheLoadingClosed() throws Exception {
        PatientCaseBean stored = storedCase("P14", result("Sinus rhythm"));
        CommonActivity page = open(stored);
        // The case is gone from the database before saving, while the page still holds it.
        assertTrue(PatientCaseDaoLocal.deleteItem(stored));
        config.getCommunSettingBean().setFtpServerIP("127.0.0.1");
        config.getCommunSettingBean().setFtpServerPort("21");
        SystemSettingConfigEnum.LocalUpLoadMode mode = config.getSystemSettingBean().getLocalUpLoadMode();
        config.getSystemSettingBean().setLocalUpLoadMode(SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE);
        // Set before saving, as in the other save tests.
        Const.btn_ok = true;
        view(page, R.id.saveLayout).performClick();

        // The test passes once the loading dialog is closed; the FTP settings and upload mode are
        // then put back.
        await(() -> fragmentOf(page).getLoadingDialog() == null);
        config.getCommunSettingBean().setFtpServerIP("");
        config.getSystemSettingBean().setLocalUpLoadMode(mode);
    }

    @Test
    public void aTermFoundInTheGlossaryJoinsTheDiagnosis() throws Exception {
        CommonActivity page = open(storedCase("P2", result("Sinus rhythm")));
        // Before editing, the diagnosis line follows the measurements on a new line.
        assertTrue(resultText(page).endsWith("\nSinus rhythm"));
        view(page, R.id.diagnosisLayout).performClick();
        View dialog = dialogView(page, "DiagnosisDialog");

        ((EditText) dialog.findViewById(R.id.et_glossary)).setText("Left axis");
        dialog.findViewById(R.id.btn_search_glossary).performClick();
        ListView found = dialog.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, found.getVisibility());
        // Picking the first hit adds it on a new line after the existing diagnosis.
        found.performItemClick(null, 0, 0);
        assertEquals("Sinus rhythm\nLeft axis deviation", ((EditText) dialog.findViewById(R.id.et_diagnosis_result)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(resultText(page), resultText(page).endsWith("\nSinus rhythm\nLeft axis deviation"));
        // Confirming the dialog updates the page's result text and marks the page as diagnosed.
        assertTrue(fragmentOf(page).isDiagnosis);
    }

    @Test
    public void theDoctorSignsTheDiagnosisOnThePad() throws Exception {
        CommonActivity page = open(storedCase("P3", result("Sinus rhythm")));
        view(page, R.id.diagnosisLayout).performClick();
        // The sign button in the diagnosis dialog opens the signing pad as a dialog of its own.
        dialogView(page, "DiagnosisDialog").findViewById(R.id.btn_sign).performClick();
        View signDialog = dialogView(page, "DoctorSignDialog");
        View pad = signDialog.findViewById(R.id.signView);
        long now = SystemClock.uptimeMillis();
        // One stroke: down, move and up at the same timestamp, enough to draw on the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 90, 20, 0));
        signDialog.findViewById(R.id.btn_ok).performClick();
        // The signature has to be confirmed and then the diagnosis too before the page keeps it.
        dialogView(page, "DiagnosisDialog").findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(fragmentOf(page).macureResultBean.getAiResultBean().getSignPicture());
    }

    @Test
    public void savingWritesTheEditedResultToTheCaseAndMarksItDiagnosed() throws Exception {
        PatientCaseBean stored = storedCase("P4", result("Sinus rhythm"));
        CommonActivity page = open(stored);
        PreviewFragment fragment = fragmentOf(page);
        // The result is set directly on the fragment instead of through the diagnosis dialog.
        fragment.macureResultBean = result("Sinus rhythm", "Left axis deviation");
        Const.btn_ok = true;
        view(page, R.id.saveLayout).performClick();
        await(() -> app.getString(R.string.main_text_save_success).equals(toastText()));

        PatientCaseBean saved = PatientCaseDaoLocal.getItem(String.valueOf(stored.getId()));
        assertEquals(DiagnosticStateEnum.DIAGNOSTIC_YES, saved.getDiagnosticStateEnum());
        // Index 0 of the diagnosis list is "Sinus rhythm", so subList(1, 2) picks the added
        // diagnosis read back from the result file.
        assertEquals(Collections.singletonList("Left axis deviation"), EcgDataManager.getInstance()
                .getDiagnosisResult(EcgDataManager.readConfigMacureResultBean(saved.getEcgDataResultPath(), saved).getAiResultBean()).subList(1, 2));
        assertTrue(PreviewFragment.IS_DIAGNOSTIC_PATIENTCASEBEAN);
        // After the save the page flags the case as diagnosed and stops allowing edits.
        assertFalse(fragment.canEditable);
    }

    @Test
    public void printPreviewOpensTheReportPageOfTheRecordingWithTheSignature() throws Exception {
        MacureResultBean signed = result("Sinus rhythm");
        // A blank 20 by 10 bitmap turned into bytes serves as the stored signature.
        byte[] sign = BitmapUtil.bmpToByteArray(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        signed.getAiResultBean().setSignPicture(sign);
        PatientCaseBean stored = storedCase("P5", signed);
        CommonActivity page = open(stored);
        view(page, R.id.printPreviewLayout).performClick();

        // Print preview posts the signature as a sticky SignPictureDataEvent with the same bytes.
        assertArrayEquals(sign, EventBus.getDefault().getStickyEvent(SignPictureDataEvent.class).getData());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PageEnum.PRINT_PREVIEW, intent.getSerializableExtra("pageEnum"));
        CommonActivity printPage = launch(intent);
        // The print page gets the case's data file path as its argument.
        assertEquals(stored.getEcgDataPath(), printPage.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout)
                .getArguments().getString("previewEcgDataFilePath"));
        assertEquals(LeadShowStyleType.FORMAT_12_6_2_1R.getName(),
                ((TextView) printPage.findViewById(R.id.layoutSelectTextView)).getText().toString());
        assertEquals(LeadSpeedType.FORMFEED_25.getName(), ((TextView) printPage.findViewById(R.id.speedTextView)).getText().toString());
        // the report is written as a PDF and its page shown with the report's drawing
        ListView pdfPages = (ListView) ((PDFView) printPage.findViewById(R.id.pdfView)).getChildAt(0);
        // The PDF is written and rendered later, so the test waits for a page in the adapter.
        await(() -> pdfPages.getAdapter() != null && pdfPages.getAdapter().getCount() > 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) pdfPages.getAdapter().getView(0, null, pdfPages)).getDrawable()).getBitmap();
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        // A white page has red 255 in every pixel, so a pixel with red under 128 shows that
        // something dark was drawn.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> android.graphics.Color.red(pixel) < 128));
    }

    @Test
    public void recordingAgainCanReplaceTheCaseNotYetDiagnosed() throws Exception {
        PatientCaseBean stored = storedCase("P6", result("Sinus rhythm"));
        CommonActivity page = open(stored);
        // Record-again offers a choice; tv_replace picks replacing the current case.
        view(page, R.id.reSampleLayout).performClick();
        android.app.Dialog choice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_replace).performClick();

        // The case is held in PatientCaseManager.toReplaceCaseBen and the preview page closes.
        assertEquals(stored.getId(), PatientCaseManager.toReplaceCaseBen.getId());
        assertTrue(page.isFinishing());
        // the next recording of the patient takes the place of the case
        config.getEcgSettingBean().setPreview(false);
        boolean[] ended = {false};
        DetectManager.getInstance().startSampleTask(app, config, stored.getArchivesBean(), EcgDataInfoBean.makeEcgDataInfoBean(null, new float[]{1, 1}, config), new CallBackCommon() {
            @Override
            public void callBackEnd(Object object) {
                ended[0] = true;
            }
        });
        for (int second = 0; second < 11; second++) {
            DetectManager.getInstance().handleEcgData(ecgSecond());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        await(() -> ended[0]);
        // Only one case of the patient remains, the old id is gone from the database and the old
        // data file is deleted.
        assertEquals(1, PatientCaseDaoLocal.getAllData().stream().filter(c -> "P6".equals(c.getArchivesBean().getPatientNumber())).count());
        assertNull(PatientCaseDaoLocal.getItem(String.valueOf(stored.getId())));
        assertFalse(new File(stored.getEcgDataPath()).exists());
        DetectManager.getInstance().stopSampleTask(false);
        DetectManager.getInstance().destroy();
    }

    @Test
    public void aPatientEditedFromThePreviewIsThePatientOfTheSaveAndThePrintPreview() throws Exception {
        CommonActivity page = open(storedCase("P13", result("Sinus rhythm")));
        // the top bar takes clicks a second after it shows
        Thread.sleep(1100);
        page.findViewById(R.id.archivesLayout).performClick();
        // the patient page gets the intent parcelled, as between activities on a device
        android.os.Parcel parcel = android.os.Parcel.obtain();
        shadowOf(page).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PatientCaseInfoActivity patientPage = Robolectric.buildActivity(PatientCaseInfoActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Waits until the patient page has filled its age field; an assertion error or runtime
        // error while the page is still building counts as not ready yet.
        PatientCaseInfoActivityTest.settle(() -> {
            try {
                return ((TextView) PatientCaseInfoActivityTest.field(patientPage, app.getString(R.string.setting_text_patient_age))
                        .findViewById(R.id.et_patient)).getText().length() > 0;
            } catch (AssertionError | RuntimeException notYet) {
                return false;
            }
        });
        // Fills the required fields with a last name, age 74 and a valid ID card number, then
        // confirms.
        PatientCaseInfoActivityTest.fillRequired(patientPage, "Doe", "74", PatientCaseInfoActivityTest.VALID_ID_CARD);
        patientPage.findViewById(R.id.btn_info_ok).performClick();
        await(patientPage::isFinishing);

        PreviewFragment fragment = fragmentOf(page);
        // The edited patient replaces both the fragment's patient bean and the case's patient.
        assertEquals("74", fragment.patientInfoBean.getAge());
        assertEquals("Doe", fragment.patientCaseBean.getArchivesBean().getLastName());
        view(page, R.id.printPreviewLayout).performClick();
        // The print preview intent carries the edited patient in its "data" bundle.
        PatientInfoBean printed = shadowOf(page).getNextStartedActivity().getBundleExtra("data").getParcelable("patientInfoBean");
        assertEquals("74", printed.getAge());
    }

    @Test
    public void theRecordingIsPrintedOnTheDockPrinter() throws Exception {
        // Starts the thermal printer connection, then waits up to 200 rounds of 100 ms, about 20
        // seconds, for the printer thread to report the device.
        PrintManager.getInstance().initThermalPrint();
        // the printer thread asks the printer for its state once a second when idle
        for (int i = 0; i < 200 && !PrintManager.getInstance().getSend2PrinterThread().deviceAvailable(); i++) {
            Thread.sleep(100);
        }
        CommonActivity page = open(storedCase("P7", result("Sinus rhythm")));
        view(page, R.id.previewPrintLayout).performClick();
        // Sending the print task is checked through its success toast.
        await(() -> app.getString(R.string.preview_text_send_print_task_success).equals(toastText()));
        PrintManager.getInstance().destroy();
    }

    @Test
    public void aDiagnosedCaseOpensAsAReportThatCanNoLongerBeEdited() throws Exception {
        PatientCaseBean stored = storedCase("P8", result("Sinus rhythm"));
        ContentValues values = new ContentValues();
        // The diagnostic state is stored as the enum ordinal.
        values.put("diagnosticState", DiagnosticStateEnum.DIAGNOSTIC_YES.ordinal());
        PatientCaseDaoLocal.updateCaseById(stored.getId(), values);
        config.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
        // Opens the case as re-read from the database, so the page sees the changed state together
        // with network mode.
        CommonActivity page = open(PatientCaseDaoLocal.getItem(String.valueOf(stored.getId())));

        assertTrue(resultText(page).endsWith("\nSinus rhythm"));
        // A diagnosed case cannot be saved again.
        assertFalse(view(page, R.id.saveLayout).isEnabled());
        view(page, R.id.diagnosisLayout).performClick();
        View dialog = dialogView(page, "DiagnosisDialog");
        // The sign button is hidden and the diagnosis text has no key listener, so it cannot be
        // typed into.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_sign).getVisibility());
        assertNull(((EditText) dialog.findViewById(R.id.et_diagnosis_result)).getKeyListener());
    }

    /** A case opened after a later recording was saved shows its own time in the top bar. */
    @Test
    public void anOpenedCaseShowsItsOwnCheckTime() throws Exception {
        PatientCaseBean first = storedCase("P11", result("Sinus rhythm"));
        ContentValues values = new ContentValues();
        // Moves the first case 19,000 ms, that is 19 seconds, earlier; the check time is stored as
        // a string.
        values.put("checkTime", String.valueOf(first.getCheckTime() - 19_000));
        PatientCaseDaoLocal.updateCaseById(first.getId(), values);
        // A later case is saved before the first is opened.
        storedCase("P12", result("Sinus rhythm"));
        first = PatientCaseDaoLocal.getItem(String.valueOf(first.getId()));
        CommonActivity page = open(first);
        // The top bar shows the opened case's own check time in the millisecond format.
        assertEquals(SettingManager.getInstance().formatDateMsString(app, first.getCheckTime()),
                ((TextView) view(page, R.id.tipTextView)).getText().toString());
    }

    @Test
    public void aFreezeIsSavedAsANewAnalysedCase() throws Exception {
        // Ten seconds are fed to DetectManager with no sample task running; the freeze page shows
        // this data.
        for (int second = 0; second < 10; second++) {
            DetectManager.getInstance().handleEcgData(ecgSecond());
        }
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("F1");
        new PreviewManager.IntentBuilder().previewPageEnum(PreviewPageEnum.PAGE_FREEZE)
                .patientInfo(patient)
                .readConfigFromEcgSetting(config.getEcgSettingBean())
                .previewDataDbId(-1)
                .checkTimeStamp(System.currentTimeMillis())
                .startActivity(caller);
        CommonActivity page = show(shadowOf(caller).getNextStartedActivity());
        PreviewFragment fragment = fragmentOf(page);
        // The frozen data has the ten rows of ecgSecond, and no result has been computed for it
        // yet.
        assertEquals(10, fragment.ecgDataArrayAll.length);
        assertNull(fragment.macureResultBean);

        view(page, R.id.saveLayout).performClick();
        await(() -> app.getString(R.string.main_text_save_success).equals(toastText()));
        PatientCaseBean saved = PatientCaseDaoLocal.getCurrentLastItem();
        assertEquals("F1", saved.getArchivesBean().getPatientNumber());
        // Saving a freeze analyses it: the new case is marked as analysed and has a result file.
        assertEquals(DiagnosticStateEnum.ANALYSIS_YES, saved.getDiagnosticStateEnum());
        assertNotNull(EcgDataManager.readConfigMacureResultBean(saved.getEcgDataResultPath(), saved));
        // a second save of the same freeze is refused
        Thread.sleep(1100);
        view(page, R.id.saveLayout).performClick();
        // The second save is refused with the wave-move tip.
        assertEquals(app.getString(R.string.preview_text_wave_move_tip), toastText());
        DetectManager.getInstance().destroy();
    }

    @Test
    public void inNetworkDiagnosisAnUnsignedDiagnosisIsNotSaved() throws Exception {
        PatientCaseBean stored = storedCase("P9", result("Sinus rhythm"));
        CommonActivity page = open(stored);
        // Network mode is switched on after opening, and the case has no signature.
        config.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
        Const.btn_ok = true;
        view(page, R.id.saveLayout).performClick();

        assertEquals(app.getString(R.string.preview_text_diagnosis_sign_empty), toastText());
        // The refused save leaves isWaveMove false.
        assertFalse(fragmentOf(page).isWaveMove);
    }

    @Test
    public void aRecordingWhoseFileIsGoneClosesThePage() throws Exception {
        PatientCaseBean stored = storedCase("P10", result("Sinus rhythm"));
        // The data file is deleted while the database row stays.
        assertTrue(new File(stored.getEcgDataPath()).delete());
        new PreviewManager.IntentBuilder().previewPageEnum(PreviewPageEnum.PAGE_PREVIEW)
                .patientCase(stored).patientInfo(stored.getArchivesBean()).ecgDataFilePath(stored.getEcgDataPath())
                .previewDataDbId(stored.getId()).startActivity(caller);
        CommonActivity page = launch(shadowOf(caller).getNextStartedActivity());
        // The page closes itself and shows the data error toast.
        await(page::isFinishing);
        assertEquals(app.getString(R.string.usercenter_text_patientinfo_data_error), toastText());
    }

    @Test
    public void analysingAgainReplacesTheResultOfTheCase() throws Exception {
        PatientCaseBean stored = storedCase("P11", result("Sinus rhythm"));
        CommonActivity page = open(stored);
        view(page, R.id.reAnalysisLayout).performClick();
        // Confirms the re-analysis prompt.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        // Waits until loading has ended and the stored result no longer lists any diagnosis, which
        // shows the file was rewritten with the new analysis.
        await(() -> fragmentOf(page).getLoadingDialog() == null
                && EcgDataManager.getInstance().getDiagnosisResult(EcgDataManager.readConfigMacureResultBean(stored.getEcgDataResultPath(), stored).getAiResultBean()).isEmpty());
        // The page now holds the local traditional result in place of the AI one.
        assertEquals(EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT, fragmentOf(page).macureResultBean.getEcgMacureResultEnum());
    }

    /** A case recorded in HRV mode shows its RR charts, and the page draws again with them. */
    @Test
    public void anHrvCaseShowsItsRrChartsAndDrawsAgain() throws Exception {
        PatientCaseBean stored = storedCase("P15", result("Sinus rhythm"));
        ContentValues values = new ContentValues();
        // The work mode column is stored as the enum ordinal.
        values.put("checkCaseWorkMode", LeadWorkModeType.WORK_MODE_HRV.ordinal());
        PatientCaseDaoLocal.updateCaseById(stored.getId(), values);
        CommonActivity page = open(PatientCaseDaoLocal.getItem(String.valueOf(stored.getId())));
        ImageView rrChart = view(page, R.id.image_RRInterval);
        // The RR charts are built later, so the test waits for the interval chart's drawable.
        await(() -> rrChart.getDrawable() != null);

        View root = page.getWindow().getDecorView();
        // Draws the whole window into a bitmap of its size; with native graphics a failure in
        // drawing fails the test.
        root.draw(new android.graphics.Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void theCaseIsUploadedToTheDiagnosisPlatform() throws Exception {
        // Starts a local RemoteDiagnosisServer in platform flavour on a port of its own.
        RemoteDiagnosisServer server = RemoteDiagnosisServer.start(RemoteDiagnosisServer.Flavour.PLATFORM);
        try {
            LoginInfoBean login = new LoginInfoBean();
            login.setUserName("kim");
            login.setInstituteId("I-1");
            LoginManager.getInstance().setLoginInfoBean(login);
            // Setting.CARDIOT is cleared for this test and set back in the finally block.
            Setting.CARDIOT = false;
            config.getCommunSettingBean().setServerIP("http://127.0.0.1");
            config.getCommunSettingBean().setServerPort(String.valueOf(server.getPort()));
            config.getCommunSettingBean().setAiServer(CommunSettingEnum.AiServer.PLATFORM);
            // The manager is initialised after the server address, port and AI server are set.
            RemoteDiagnosisManager.getInstance().init(app);
            PatientCaseBean stored = storedCase("P12", result("Sinus rhythm"));
            CommonActivity page = open(stored);
            view(page, R.id.uploadLayout).performClick();
            // Waits for the stored upload state to become UPLOAD_SUCCESS.
            await(() -> PatientCaseDaoLocal.getItem(String.valueOf(stored.getId())).getUploadStateEnum() == UploadStateEnum.UPLOAD_SUCCESS);

            PatientCaseBean uploaded = PatientCaseDaoLocal.getItem(String.valueOf(stored.getId()));
            // The server keeps the uploaded case under the upload id, and its "PID" is the patient
            // number.
            assertEquals("P12", server.getCase(uploaded.getUploadId()).get("PID").getAsString());
        } finally {
            // Stops the server and resets the login, the flag and the platform manager even when
            // the test fails.
            server.stop();
            LoginManager.getInstance().setLoginInfoBean(null);
            Setting.CARDIOT = true;
            RemoteDiagnosisPlatformManager.getInstance().destroy();
        }
    }
}
