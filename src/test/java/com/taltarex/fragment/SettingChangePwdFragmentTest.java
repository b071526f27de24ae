/*
 * Opens the change-password page through SettingPageTestSupport, fills the old, new and repeated
 * fields, clicks the button and reads the toast it shows. It then checks the local password kept
 * under appConfigLocalPassword and whether the page closed.
 */
package com.taltarex.fragment;

import static com.taltarex.fragment.SettingPageTestSupport.lastToast;
import static com.taltarex.fragment.SettingPageTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.lib.common.config.AppConfig;
import com.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingChangePwdFragmentTest {

    /**
     * Opened fresh before each test, so the page's state and finishing flag start clean.
     */
    private CommonActivity page;

    @Before
    public void setUp() {
        page = open(PageEnum.CHANGE_PASSWORD).get();
    }

    /**
     * All three fields are set on each call, so nothing carries over from the last call. The text
     * returned is the latest toast: if a click showed none, an earlier toast's text comes back.
     */
    private String change(String oldPwd, String newPwd, String again) {
        ((EditText) page.findViewById(R.id.et_old_pwd)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.et_new_pwd)).setText(newPwd);
        ((EditText) page.findViewById(R.id.et_new_pwd_again)).setText(again);
        page.findViewById(R.id.btn_changePwd).performClick();
        return lastToast();
    }

    private String stored() {
        // A null default tells a never-stored password apart from a stored empty one.
        return AppConfig.getConfigString(RuntimeEnvironment.getApplication(), "appConfigLocalPassword", null);
    }

    @Test
    public void theLocalPasswordIsChangedWhenTheOldOneIsRightAndTheNewOneRepeated() {
        // While nothing is stored, the page accepts "123456" as the old password; on success the
        // new one is stored and the page finishes.
        assertEquals(page.getString(R.string.setting_tip_sys_change_pwd_success), change("123456", "new-pwd", "new-pwd"));
        assertEquals("new-pwd", stored());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyFieldAMismatchOrAWrongOldPasswordChangesNothing() {
        // Each call breaks exactly one rule, so each expected message belongs to that rule alone.
        assertEquals(page.getString(R.string.setting_tip_sys_change_pwd_oldpwd_empty), change("", "a", "a"));
        assertEquals(page.getString(R.string.setting_tip_sys_change_pwd_newpwd_empty), change("123456", "", "a"));
        assertEquals(page.getString(R.string.setting_tip_sys_change_pwd_newpwdagain_empty), change("123456", "a", ""));
        assertEquals(page.getString(R.string.setting_tip_sys_change_pwd_newpwd_notequal), change("123456", "a", "b"));
        assertEquals(page.getString(R.string.setting_tip_sys_change_pwd_oldpwd_error), change("wrong", "a", "a"));
        // None of the five attempts stored anything, and the page stays open.
        assertEquals(null, stored());
        assertFalse(page.isFinishing());
    }
}
