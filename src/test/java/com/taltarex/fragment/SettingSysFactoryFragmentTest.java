/*
 * Robolectric test of the factory reset reached from the system maintenance page. It first writes
 * a changed configuration to storage, then checks that a wrong password keeps the factory page
 * shut, opens it with the right one, confirms the restore and waits for a reboot broadcast.
 * Finally it reads the stored configuration back to see the changed values undone.
 */
package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.confirmDialog;
import static com.taltarex.fragment.SettingPageTestSupport.lastToast;
import static com.taltarex.fragment.SettingPageTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingSysFactoryFragmentTest {

    /**
     * Scans every broadcast the application has sent so far for ACTION_REBOOT; broadcasts are not
     * cleared here, so once one reboot intent is sent this stays true.
     */
    private static boolean rebootAsked(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_REBOOT.equals(intent.getAction())) return true;
        }
        return false;
    }

    /** Opens the factory page from the maintenance page with the password given, or null when refused. */
    private static CommonActivity factoryPage(CommonActivity maintenance, String password) {
        // The factory button opens a password dialog, which is filled and confirmed in the next
        // steps.
        maintenance.findViewById(R.id.btn_factory_setting).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwdEditText)).setText(password);
        dialog.findViewById(R.id.positiveButton).performClick();
        ShadowLooper.idleMainLooper();
        // An accepted password makes the maintenance page start an activity;
        // getNextStartedActivity removes that intent, so each call sees only the latest attempt.
        Intent next = shadowOf(maintenance).getNextStartedActivity();
        // setup takes the factory page through create, start and resume so its buttons can be
        // clicked.
        return next == null ? null : Robolectric.buildActivity(CommonActivity.class, next).setup().get();
    }

    @Test
    public void aConfirmedFactoryResetStoresTheDefaultsAndRebootsTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cycle time goes 7 above its value before the test and the organisation name is set,
        // giving the reset two changes to undo.
        ConfigBean changed = SettingManager.getInstance().getConfigBeanTemp();
        int defaultCycleTime = changed.getSampleSettingBean().getCycleSampleTime();
        changed.getSampleSettingBean().setCycleSampleTime(defaultCycleTime + 7);
        changed.getSystemSettingBean().setOrganizationName("Clinic");
        // Writes the changed bean to storage, since the test later reads the restored values back
        // from there.
        SettingManager.getInstance().newWriteConfig(app, changed);
        CommonActivity maintenance = open(PageEnum.SYSTEM_DEFEND).get();
        // A refused password returns null and shows the login password error toast.
        assertNull(factoryPage(maintenance, "654321"));
        assertEquals(maintenance.getString(R.string.app_login_login_psd_err), lastToast());
        // the default local password that the README gives
        CommonActivity page = factoryPage(maintenance, "123456");

        page.findViewById(R.id.btn_restore_factory_setting).performClick();
        // The restore button asks first, in a dialog titled with the app tip text.
        assertEquals(page.getString(R.string.app_tip), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString());
        confirmDialog();
        // Each round sleeps 20 ms and advances the looper clock by a second, so steps posted with
        // long delays run within the 200 rounds.
        for (int i = 0; i < 200 && !rebootAsked(app); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        // Read from storage: the cycle time is back to its value before the test, and "Clinic" is
        // gone from the organisation name.
        ConfigBean saved = SettingManager.getInstance().readConfig(app);
        assertEquals(defaultCycleTime, saved.getSampleSettingBean().getCycleSampleTime());
        assertNotEquals("Clinic", saved.getSystemSettingBean().getOrganizationName());
        assertEquals(page.getString(R.string.setting_text_sys_other_if_restore_factory_setting_success), lastToast());
        assertTrue(rebootAsked(app));
    }
}
