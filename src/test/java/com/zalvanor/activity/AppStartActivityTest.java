package com.zalvanor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.common.activity.CommonActivity;
import com.main.R;
import com.main.activity.MainActivity;
import com.main.fragment.MainEcgFragment;
import com.main.utils.Const;
import com.taltarex.entity.dictionary.VersionConfigEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the manifest's application (MyAppProxy) and launcher (AppStartActivity) lead to
 * the main ECG screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartActivityTest {

    @After
    public void resetVersion() {
        Const.appVersion = VersionConfigEnum.AppVersion.VERSION_ALL;
    }

    /** Start run: launcher, main screen with the ECG fragment, and a PNG of it in target/. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ecgViewLayout) instanceof MainEcgFragment);

        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main_screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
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
