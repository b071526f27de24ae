package com.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dallatec.manager.DetectManager;
import com.dallatec.wave.preview.DrawEcgRealTureView;
import com.main.R;
import com.main.activity.MainActivity;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.MainMenuEnum;
import com.main.manager.MainEcgManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The main ECG screen: the menu, its busy (urgent) toggle, the lead switch, the speed and the sampling mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainEcgFragmentTest {
    private MainEcgFragment fragment;

    @Before
    public void openMainScreen() {
        // the servers the screen asks are looked for on this machine
        SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setServerIP("http://127.0.0.1");
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MainEcgFragment) main.getSupportFragmentManager().findFragmentById(R.id.ecgViewLayout);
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

    /** Start runs the sampling task of the chosen mode on the board's data; Stop ends it. */
    @Test
    public void startSamplesAndStopEndsIt() throws Exception {
        View start = fragment.getView().findViewById(R.id.sampleLayout);
        fragment.setLastClickTime(0);
        start.performClick();
        for (long end = System.currentTimeMillis() + 5000; !Integer.valueOf(1).equals(start.getTag())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, start.getTag());
        assertTrue(DetectManager.getInstance().isSampleTaskIng());

        fragment.setLastClickTime(0);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, start.getTag());
        assertFalse(DetectManager.getInstance().isSampleTaskIng());
    }
}
