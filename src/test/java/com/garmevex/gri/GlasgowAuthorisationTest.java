/*
 * Checks two places where the Glasgow setting meets the rest of the app. With the option switched
 * on but no Glasgow authorisation, analysing a 12-lead recording still gives the traditional local
 * result. The display name for a Glasgow result is built from the version that GriBuildInfo
 * reports.
 */
package com.garmevex.gri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Glasgow interpretation as the app joins it: refused without the licence; its version in the
 * report footer and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GlasgowAuthorisationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unauthorisedAppRefusesGlasgowAnalysis() {
        SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().setUseGlasgow(true);
        EcgDataManager manager = EcgDataManager.getInstance();
        // Called after the setting changes, so the analysis below runs with Glasgow switched on;
        // only the missing authorisation can then explain the traditional result.
        manager.updateAnalysisContent(context);

        // Twelve channels of 5000 zero samples each; the signal content is never examined, only
        // which kind of result came back.
        MacureResultBean result = manager.analysis(context, LeadWorkModeType.WORK_MODE_MANUAL, LeadType.LEAD_12, null,
                new short[12][5000], false, "", false);

        assertFalse(SettingManager.isGlassgoAuth(context));
        assertEquals(EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT, result.getEcgMacureResultEnum());
    }

    @Test
    public void glasgowResultNamesTheLibraryVersion() {
        GriBuildInfo buildInfo = new GriBuildInfo();
        // Runs before getVersion so that buildInfo holds the version the expected name is built
        // from.
        buildInfo.jGetBuildInfo();

        String name = SettingManager.getAnalysisVersionName(EcgMacureResultEnum.TYPE_GLASGOW_RESULT);

        assertFalse(buildInfo.getVersion().isEmpty());
        // The expected name is the literal prefix followed by the version, e.g. a version of 1.2
        // gives "Glasgow V1.2".
        assertEquals("Glasgow V" + buildInfo.getVersion(), name);
    }
}
