package com.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.beldenex.utils.Lead12ExtendUtils;

import com.dallatec.manager.DetectManager;
import com.dallatec.wave.preview.DrawEcgRealTureView;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.activity.MainActivity;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.entity.dictionary.MainMenuEnum;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The main ECG screen: the menu, its busy (urgent) toggle, the lead switch, the speed and the sampling mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainEcgFragmentTest {
    private ActivityController<MainActivity> main;
    private MainEcgFragment fragment;
    private DrawEcgRealTureView wave;

    @Before
    public void openMainScreen() {
        // the servers the screen asks are looked for on this machine
        SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setServerIP("http://127.0.0.1");
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MainEcgFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.ecgViewLayout);
        // Robolectric composites no TextureView: the live wave gets its texture as on a device
        wave = MainEcgManager.getInstance().getDrawEcgRealView();
        wave.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), wave.getWidth(), wave.getHeight());
        wave.stopDrawWaveThread();
    }

    /** Clicks a bottom button and the row of its pop-up menu whose enum is enumType. */
    private void choose(int buttonId, List<PopItemBean> items, int enumType) {
        fragment.setLastClickTime(0);
        fragment.getView().findViewById(buttonId).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dataListView);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getEnumType() == enumType) {
                fragment.setLastClickTime(0);
                list.performItemClick(list.getChildAt(i), i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void busyMenuItemMarksTheNextCaseUrgentAndCanBeUndone() {
        MainEcgManager manager = MainEcgManager.getInstance();
        choose(R.id.menuLayout, fragment.mainDataBean.getMenuList(), MainMenuEnum.MENU_ADD_BUSY.ordinal());
        assertTrue(manager.isAddBusyMode());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.addBusyLayout).getVisibility());

        choose(R.id.menuLayout, fragment.mainDataBean.getMenuList(), MainMenuEnum.MENU_ADD_BUSY_CANCEL.ordinal());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.addBusyLayout).getVisibility());
    }

    /** Manual sampling adds scale and lead switch to the menu; without a thermal printer they are refused. */
    @Test
    public void manualModeOffersLeadSwitch() {
        MainEcgManager manager = MainEcgManager.getInstance();
        choose(R.id.workModeLayout, fragment.mainDataBean.getWorkModeList(), LeadWorkModeType.WORK_MODE_MANUAL.ordinal());
        assertEquals(LeadWorkModeType.WORK_MODE_MANUAL, manager.getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType());
        List<PopItemBean> menu = fragment.mainDataBean.getMenuList();
        assertEquals(MainMenuEnum.MENU_LEAD_SWITCH.ordinal(), menu.get(1).getEnumType());

        if (!SettingManager.getInstance().isThermalPrintMode()) {
            choose(R.id.menuLayout, menu, MainMenuEnum.MENU_LEAD_SWITCH.ordinal());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.print_device_not_support),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    /** 50 mm/s from the speed menu: the wave's corner shows it as a wave view built at 50 mm/s does. */
    @Test
    public void speedMenuRedrawsTheSpeedOnTheWave() {
        DrawEcgRealTureView wave = MainEcgManager.getInstance().getDrawEcgRealView();
        wave.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), wave.getWidth(), wave.getHeight());
        choose(R.id.speedLayout, fragment.mainDataBean.getSpeedList(), LeadSpeedType.FORMFEED_50.ordinal());
        Bitmap shown = wave.getBaseEcgPreviewTemplate().getBgBitmap().copy(Bitmap.Config.ARGB_8888, false);
        wave.resetDrawEcg();
        wave.stopDrawWaveThread();
        assertTrue(shown.sameAs(wave.getBaseEcgPreviewTemplate().getBgBitmap()));
    }

    /**
     * Drug test samples 12 leads; after the main screen comes back (e.g. from the patient page),
     * leaving it for manual mode brings back the user's 9 leads and 6+3 format.
     */
    @Test
    public void leavingDrugTestRestoresTheUsersLeadTypeAndFormat() {
        ConfigBean settings = SettingManager.getInstance().getConfigBeanTemp();
        settings.getRecordSettingBean().setPrintDeviceType(RecordSettingConfigEnum.PrintDeviceType.LASER_USB);
        settings.getEcgSettingBean().setLeadType(LeadType.LEAD_9);
        settings.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_9_6_3);
        for (EcgWorkModeBean mode : settings.getEcgSettingBean().getWorkModeList()) mode.setValue(true);
        SettingManager.getInstance().newWriteConfig(fragment.getContext(), settings);
        main.pause().resume();
        MainEcgManager manager = MainEcgManager.getInstance();
        choose(R.id.workModeLayout, fragment.mainDataBean.getWorkModeList(), LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal());
        assertEquals(LeadType.LEAD_12, manager.getConfigBeanTemp().getEcgSettingBean().getLeadType());
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        choose(R.id.workModeLayout, fragment.mainDataBean.getWorkModeList(), LeadWorkModeType.WORK_MODE_MANUAL.ordinal());
        assertEquals(LeadType.LEAD_9, manager.getConfigBeanTemp().getEcgSettingBean().getLeadType());
        assertEquals(LeadShowStyleType.FORMAT_9_6_3, manager.getConfigBeanTemp().getEcgSettingBean().getLeadShowStyleType());
    }

    /** Taps the Start/Stop button as a user does, past its double-click guard. */
    private View tapStart() {
        View start = fragment.getView().findViewById(R.id.sampleLayout);
        fragment.setLastClickTime(0);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * Hands DetectManager the board's packets (electrodes on, flat) as its reader thread does, 50 ms
     * of ECG each 50 ms of the main looper, until done holds; the task's workers get real time too.
     */
    private static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            DetectManager.getInstance().handleEcgData(new short[10][50]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static void requireNoPatientField() {
        for (PatientInfoConfigMustBean must : SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList()) {
            must.setValue(false);
        }
    }

    /**
     * Start first asks for the patient's required fields; with them given it runs the sampling task
     * of the chosen mode on the board's data; Stop ends it.
     */
    @Test
    public void startSamplesAndStopEndsIt() throws Exception {
        View start = tapStart();
        assertTrue(fragment.idNullDialog.isShowing());
        assertFalse(DetectManager.getInstance().isSampleTaskIng());
        fragment.idNullDialog.dismiss();

        requireNoPatientField();
        tapStart();
        await(5, () -> Integer.valueOf(1).equals(start.getTag()));
        assertEquals(1, start.getTag());
        assertTrue(DetectManager.getInstance().isSampleTaskIng());

        tapStart();
        assertEquals(0, start.getTag());
        assertFalse(DetectManager.getInstance().isSampleTaskIng());
    }

    /**
     * 12-lead extension: Start offers the extensions, the first 10 s end with the electrodes to
     * move and the button reading Continue, which records the second stage into the same case.
     */
    @Test
    public void twelveLeadExtensionContinuesIntoOneCase() throws Exception {
        requireNoPatientField();
        ConfigBean settings = SettingManager.getInstance().getConfigBeanTemp();
        settings.getSystemSettingBean().setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
        settings.getRecordSettingBean().setPrintOutput(false);
        for (EcgWorkModeBean mode : settings.getEcgSettingBean().getWorkModeList()) {
            mode.setValue(mode.isValue() || mode.getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12);
        }
        SettingManager.getInstance().newWriteConfig(fragment.getContext(), settings);
        await(2, () -> fragment.mainDataBean.getWorkModeList().size() > 3);
        choose(R.id.workModeLayout, fragment.mainDataBean.getWorkModeList(), LeadWorkModeType.WORK_MODE_EXTEND_LEAD12.ordinal());
        View start = tapStart();
        RecyclerView extensions = ShadowDialog.getLatestDialog().findViewById(R.id.rv_12lead_extend);
        extensions.getChildAt(LeadExtendEnum.LEAD_EXTEND_15_RIGHT_CHEST.ordinal()).findViewById(R.id.bt_12leadextend).performClick();
        Dialog[] tips = new Dialog[1];
        await(20, () -> (tips[0] = ShadowDialog.getLatestDialog()).findViewById(R.id.bt_12leadextend_confirm) != null);
        assertEquals("15 leads (right): move V1, V2, V3 to V3R, V4R, V5R",
                ((TextView) tips[0].findViewById(R.id.tv_l2lead_extend_content)).getText().toString());
        tips[0].findViewById(R.id.bt_12leadextend_confirm).performClick();
        assertEquals(fragment.getString(R.string.continue_str), fragment.sampleTextView.getText().toString());

        tapStart();
        await(30, () -> Integer.valueOf(0).equals(start.getTag()));
        PatientCaseBean saved = PatientCaseDaoLocal.getCurrentLastItem();
        assertEquals(LeadExtendEnum.LEAD_EXTEND_15_RIGHT_CHEST, saved.getLeadExtendEnum());
        assertTrue(new File(Lead12ExtendUtils.convertPath2Origins(saved.getEcgDataPath())).exists());
    }

    /**
     * The main screen's low pass filters the live wave: at 25 Hz a sharp beat of lead II is drawn
     * lower, Off draws it as high as with the filters switched off (the factory page's switch).
     */
    @Test
    public void lowPassSmoothsTheLiveWaveAndOffLeavesItRaw() {
        Const.FILTER_ON = false;
        int raw = leadIIBeatHeight();
        Const.FILTER_ON = true;
        choose(R.id.filterLowPassLayout, fragment.mainDataBean.getLowpassList(), LeadFilterType.FILTER_EMG_25.ordinal());
        int smooth = leadIIBeatHeight();
        choose(R.id.filterLowPassLayout, fragment.mainDataBean.getLowpassList(), LeadFilterType.FILTER_LOWPASS_CLOSE.ordinal());
        int off = leadIIBeatHeight();
        assertTrue(smooth < raw * 0.8);
        assertEquals(raw, off, raw * 0.05);
    }

    /** In emergency use, the status bar's quit ends it and hides itself. */
    @Test
    public void quitEndsEmergencyUse() {
        LoginManager.getInstance().setEmergencyUseMode(true);
        try {
            View quit = fragment.getActivity().findViewById(R.id.quitLayout);
            quit.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(LoginManager.getInstance().isEmergencyUseMode());
            assertEquals(View.GONE, quit.getVisibility());
        } finally {
            LoginManager.getInstance().setEmergencyUseMode(false);
        }
    }

    /** Pixels from lead II's base line to the top of a 20 ms beat that the board sends, as drawn. */
    private int leadIIBeatHeight() {
        MainEcgManager.getInstance().clearEcgData();
        short[][] packet = new short[10][1000];
        for (int i = 0; i < 1000; i++) {
            packet[1][i] = (short) (400 * Math.exp(-Math.pow((i - 500) / 5.0, 2) / 2));
        }
        DetectManager.getInstance().handleEcgData(packet);
        RectF rect = wave.getBaseEcgPreviewTemplate().getLeadManager().getleadList().get(1).getRect();
        Bitmap bitmap = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.getBaseEcgPreviewTemplate().drawEcgPathRealTime(new Canvas(bitmap));
        for (int y = (int) rect.top; y < rect.centerY(); y++) {
            for (int x = (int) rect.left; x < rect.right; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return (int) rect.centerY() - y;
                }
            }
        }
        return 0;
    }
}
