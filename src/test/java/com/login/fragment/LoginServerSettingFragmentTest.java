/*
 * Opens the login-server settings page through CommonActivity from a plain host activity, fills in
 * a platform server address and a port, and saves. The tests then check what landed in the shared
 * communication settings and that the page finished. Two ports above 65535 show the clamp, one of
 * them too long to fit an int. A third test removes the page's fragment and checks that it can be
 * garbage-collected.
 */
package com.login.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.lib.common.util.Setting;
import com.main.R;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/**
 * The login-server page points the app at the platform server: the address is kept, a port out of
 * range is clamped, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerSettingFragmentTest {

    @Test
    public void savePointsTheAppAtThePlatformServer() {
        // 70 000 is above the highest port, so the saved port is 65535; picking the platform also
        // turns Setting.CARDIOT off.
        CommonActivity page = savePlatformServer("70000");

        CommunSettingBean commun = SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean();
        assertEquals(CommunSettingEnum.AiServer.PLATFORM, commun.getAiServer());
        assertFalse(Setting.CARDIOT);
        assertEquals("http://127.0.0.1", commun.getServerIP());
        assertEquals("65535", commun.getServerPort());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPortTooLongForAnIntIsClampedOnSave() {
        // Eleven digits overflow an int, yet the save still clamps to 65535 and closes the page.
        CommonActivity page = savePlatformServer("99999999999");

        assertEquals("65535", SettingManager.getInstance().getConfigBeanTemp().getCommunSettingBean().getServerPort());
        assertTrue(page.isFinishing());
    }

    @Test
    public void thePageIsLetGoOnceItIsTakenOffItsScreen() {
        WeakReference<Fragment> removed = openThenRemoveThePage();
        // Up to 20 collection requests, stopping as soon as the fragment is gone.
        for (int i = 0; i < 20 && removed.get() != null; i++) {
            System.gc();
        }
        assertNull(removed.get());
    }

    /** Opens the login-server page and takes it off its screen, the way a page is left. */
    private static WeakReference<Fragment> openThenRemoveThePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.LOGIN_SERVER_SETTING, null);
        // The intent that startCommonActivity recorded on the host's shadow starts the real page.
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment settings = page.getSupportFragmentManager().findFragmentById(R.id.commonContentLayout);
        // commitNow removes the fragment at once; the helper returns only a weak reference, so the
        // test keeps no strong one.
        page.getSupportFragmentManager().beginTransaction().remove(settings).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return new WeakReference<>(settings);
    }

    /** Opens the login-server page, picks the platform, enters 127.0.0.1 and the port, and saves. */
    private static CommonActivity savePlatformServer(String port) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonActivity.startCommonActivity(host, PageEnum.LOGIN_SERVER_SETTING, null);
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The platform button is clicked before the fields are filled, and save is clicked last.
        page.findViewById(R.id.btn_check_ai_platform).performClick();
        ((EditText) page.findViewById(R.id.et_server_ip)).setText("http://127.0.0.1");
        ((EditText) page.findViewById(R.id.et_server_port)).setText(port);
        page.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
