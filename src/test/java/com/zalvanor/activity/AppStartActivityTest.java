package com.zalvanor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.common.activity.CommonActivity;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.dallatec.wave.preview.DrawEcgRealTureView;
import com.main.R;
import com.main.activity.MainActivity;
import com.main.fragment.MainEcgFragment;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.manager.SettingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the manifest's application (MyAppProxy) and launcher (AppStartActivity) lead to
 * the main ECG screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartActivityTest {

    /**
     * Const.appVersion is static and onlineVersionStartsAtLoginPage changes it, so it is set back
     * to VERSION_ALL after every test to keep the next test's start path unchanged.
     */
    @After
    public void resetVersion() {
        Const.appVersion = VersionConfigEnum.AppVersion.VERSION_ALL;
    }

    /**
     * Start run: launcher, main screen with the ECG fragment, the live wave from the board, and a
     * PNG of the screen in target/.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void launcherOpensMainScreen() throws Exception {
        // a device with room to store cases (Robolectric's storage reports none)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);
        // the servers the main screen asks are looked for on this machine
        SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().setServerIP("http://127.0.0.1");
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setCardioTServerIP("http://127.0.0.1");
        // setup() runs create, start and resume, so by here AppStartActivity has already sent its
        // next intent and called finish.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // The intent AppStartActivity sent is handed on, so MainActivity starts with the same
        // extras the app would give it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Work posted to the main looper, such as the fragment transaction, only runs when it is
        // idled, and the fragment lookup below needs it done.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ecgViewLayout) instanceof MainEcgFragment);

        // Robolectric composites no TextureView: the wave view is handed its texture as the
        // hardware layer would hand it, 2 s after the board began, and its frame is drawn into the
        // screenshot below.
        DrawEcgRealTureView wave = MainEcgManager.getInstance().getDrawEcgRealView();
        // This is a wall-clock wait of 2 s, idling the looper every 10 ms so main-thread callbacks
        // keep running while the board works.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The texture name 0 is enough here because no GL context composites it.
        wave.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), wave.getWidth(), wave.getHeight());
        // the board streams in real time: half a row of wave is about two and a half seconds
        BaseEcgPreviewTemplate.LeadManager.Lead lead;
        // The loop ends on half a row filled or after 15 s, whichever comes first; the assert
        // below tells which of the two happened.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            lead = wave.getBaseEcgPreviewTemplate().getLeadManager().getleadList().get(0);
            // With a lead rect 1000 px wide, 500 point columns are needed.
            if (lead.getPointColumns() >= lead.getRect().width() / 2 || System.currentTimeMillis() > end) {
                break;
            }
        }
        assertTrue("the board's samples reach the wave", lead.getPointColumns() >= lead.getRect().width() / 2);
        wave.stopDrawWaveThread();

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        int[] at = new int[2];
        wave.getLocationInWindow(at);
        // The wave view stays blank in root.draw, so its background and then its path are drawn by
        // hand at its offset in the window, with the path over the background.
        canvas.translate(at[0], at[1]);
        canvas.drawBitmap(wave.getBaseEcgPreviewTemplate().getBgBitmap(), 0, 0, null);
        wave.getBaseEcgPreviewTemplate().drawEcgPathRealTime(canvas);
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        File png = new File("target/main_screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);

        // Back closes the main screen, and with it the app
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // This runs the rest of MainActivity's lifecycle so its teardown happens inside this test.
        controller.pause().stop().destroy();
    }

    /** The online-only version opens the login page first while nobody is logged in. */
    @Test
    public void onlineVersionStartsAtLoginPage() {
        Const.appVersion = VersionConfigEnum.AppVersion.VERSION_AI_NO_LOACAL;
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
    }
}
