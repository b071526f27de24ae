/*
 * Checks that licences are refused when they do not fit the device. The SCP case sets a device ID,
 * opens the maintenance page and answers its scan request with text that is no licence code, then
 * checks the toast, the button state, the stored authorisation and isScpAuth. The HL7 case feeds a
 * ten-character identifier straight to SettingManager and checks that HL7 stays unlicensed.
 */
package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.lastToast;
import static com.taltarex.fragment.SettingPageTestSupport.open;
import static com.taltarex.fragment.SettingPageTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.lib.common.config.AppConfig;
import com.main.R;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingLicenceTest {

    @Test
    public void aScannedLicenceCodeThatDoesNotMatchTheDeviceIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the page opens, so the page sees this ID when it is set up.
        AppConfig.setConfig(app, "appConfigSystemDeviceID", "SN-0001");
        CommonActivity page = open(PageEnum.SYSTEM_DEFEND).get();
        // Without a licence, the SCP entry shows the unsupported text.
        assertEquals(page.getString(R.string.setting_text_sys_defend_unsupport), text(page, R.id.scp_supported));

        page.findViewById(R.id.scp_supported).performClick();
        // The click starts a scan activity for a result; the test answers it with a SCAN_RESULT
        // extra that is no licence code.
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "not-a-licence"));
        // Idling the main looper lets the result handling and its toast run before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("SCP " + page.getString(R.string.setting_text_sys_defend_supported_fail), lastToast());
        assertFalse(page.findViewById(R.id.scp_supported).isSelected());
        // Nothing was stored under the SCP authorisation key, so the empty default comes back.
        assertEquals("", AppConfig.getConfigString(app, "appConfigAuthScp", ""));
        assertFalse(SettingManager.isScpAuth(app));
    }


    @Test
    public void aDeviceIdentifierTooShortForTheRuleLeavesHl7Unlicensed() {
        Application app = RuntimeEnvironment.getApplication();
        SettingManager.setHl7AuthorizeStateByUdi(app, "0123456789");
        assertFalse(SettingManager.isHl7Auth(app));
    }
}
