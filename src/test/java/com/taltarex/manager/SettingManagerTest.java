/*
 * Checks two of SettingManager's stores. A copy of the settings is saved when demo mode starts and
 * read back with demo mode off while the other values are kept. Stored settings that cannot be
 * parsed are replaced by defaults, both in what readConfig returns and in what is stored.
 */
package com.taltarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.lib.common.config.AppConfig;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSettingsKeptWhenDemoModeStartsComeBackWithDemoModeOff() {
        // Nothing is saved yet, so the kept copy reads as null.
        assertNull(SettingManager.getConfigBeanInSharedPreferences(app));
        ConfigBean config = SettingManager.getInstance().getConfigBeanTemp();
        config.getSystemSettingBean().setOrganizationName("Before demo");
        config.getSystemSettingBean().setDemoMode(SystemSettingConfigEnum.DemoMode.values()[1]);

        SettingManager.saveConfigBeanInSharedPreferences(app);
        ConfigBean kept = SettingManager.getConfigBeanInSharedPreferences(app);

        assertEquals("Before demo", kept.getSystemSettingBean().getOrganizationName());
        assertEquals(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE, kept.getSystemSettingBean().getDemoMode());
    }

    @Test
    public void unreadableStoredSettingsAreReplacedByTheDefaults() {
        // Text that is not JSON, stored under the key readConfig reads.
        AppConfig.setConfig(app, "newAppConfigMenuBean", "{not json");

        ConfigBean read = SettingManager.getInstance().readConfig(app);

        assertEquals(EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25, read.getEcgSettingBean().getLeadSpeedType());
        // The stored text is parsed again, showing that readConfig also wrote the defaults back as
        // valid JSON.
        ConfigBean stored = new Gson().fromJson(AppConfig.getConfigString(app, "newAppConfigMenuBean", ""), ConfigBean.class);
        assertEquals(EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25, stored.getEcgSettingBean().getLeadSpeedType());
    }
}
