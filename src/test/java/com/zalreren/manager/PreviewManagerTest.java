/*
 * Exercises the preview manager, a shared singleton whose config the tests reset before each case.
 * It covers how the manager cuts one screen of samples from a recording for a scroll offset, and
 * which leads it returns as rhythm leads. It also covers which formats, speeds and gains the
 * preview menu lists in RR mode, and when saving a frozen recording creates a case. The synthetic
 * leads hold values that encode their sample position, so one compared value shows where a cut
 * started. Saves are checked through the last case stored by PatientCaseDaoLocal.
 */
package com.zalreren.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.entity.dictionary.DiagnosticStateEnum;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.main.entity.PopItemBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.manager.SettingManager;
import com.zalreren.entity.PreviewDataBean;
import com.zalreren.entity.dictionary.PreviewPageEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's screen of samples, its RR leads, its bottom menu and how it saves.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewManagerTest {
    private Application app;
    private PreviewManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getInstance returns the shared manager, so its config is taken afresh from
        // SettingManager's temporary config. It is then forced to 12 leads at 25 mm/s, the speed
        // the screen arithmetic below is worked for.
        manager = PreviewManager.getInstance();
        manager.initConfigBean(SettingManager.getInstance().getConfigBeanTemp());
        manager.getConfigBean().getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        manager.getConfigBean().getEcgSettingBean().setLeadSpeedType(LeadSpeedType.FORMFEED_25);
    }

    private static short[][] counting(int leads, int samples) {
        short[][] data = new short[leads][samples];
        for (int lead = 0; lead < leads; lead++) {
            for (int i = 0; i < samples; i++) {
                // Each sample holds i / 10 + lead, so for lead 1 sample 1000 holds 101. Ten
                // neighbouring samples share a value, so a matched value places a start only to
                // within ten samples.
                data[lead][i] = (short) (i / 10 + lead);
            }
        }
        return data;
    }

    @Test
    public void theScreenMovesWithTheScrollAndStaysWithinTheRecording() {
        // 51 large grids on 1275 px: 5 px a millimetre, at 25 mm/s 8 samples a pixel
        manager.resetDrawEcg(app, 51, 1275, 600);
        manager.clearCurrentScreenData();
        short[][] data = counting(2, 30000);
        // A scroll of 125 px × 8 samples a pixel = 1000 samples, so the screen starts at sample
        // 1000 and the ratio becomes 1000 / 30000.
        short[][] screen = manager.getCurrentScrrenDrawData(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, data, 1275, 600, 125, true);
        assertEquals(PreviewManager.SCREEN_DATA_LEN, screen[0].length);
        assertEquals(data[1][1000], screen[1][0]);
        assertEquals(1000f / 30000, manager.getDataRatio(), 1e-6);

        // 100000 px would be 800000 samples, far past the 30000 recorded. The start is held back
        // so that the first value equals data[0][20000], which is 2000.
        screen = manager.getCurrentScrrenDrawData(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, data, 1275, 600, 100000, true);
        assertEquals(data[0][20000], screen[0][0]);
        // the heart-rate data keeps its own start
        assertEquals(data[0][0], manager.getCurrentScrrenDrawData(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, data, 1275, 600, 0, false)[0][0]);
        // A negative scroll is held at the recording's first sample.
        screen = manager.getCurrentScrrenDrawData(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, data, 1275, 600, -100000, true);
        assertEquals(data[0][0], screen[0][0]);
        // a recording shorter than a screen is shown whole
        assertEquals(4000, manager.getCurrentScrrenDrawData(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, counting(1, 4000), 1275, 600, 125, true)[0].length);
    }

    @Test
    public void theRRLeadsAreTheRhythmLeadsOfTheFormat() {
        ConfigBean config = manager.getConfigBean();
        EcgSettingBean ecgSettingBean = config.getEcgSettingBean();
        // II, V1 and V5 sit at indices 1, 6 and 10 of the twelve lead arrays, as the expected
        // arrays below show.
        ecgSettingBean.setRhythmLead1(LeadNameType.II);
        ecgSettingBean.setRhythmLead2(LeadNameType.V1);
        ecgSettingBean.setRhythmLead3(LeadNameType.V5);
        short[][] leads = counting(12, 100);

        ecgSettingBean.setLeadShowStyleType(LeadShowStyleType.FORMAT_RHYTHM_ONE_RR);
        short[][] rr = manager.initRRData(config, leads);
        assertEquals(1, rr.length);
        // The one-rhythm format yields only the first rhythm lead. assertSame shows it is the
        // caller's own array, not a copy.
        assertSame(leads[1], rr[0]);

        ecgSettingBean.setLeadShowStyleType(LeadShowStyleType.FORMAT_RHYTHM_THREE_RR);
        rr = manager.initRRData(config, leads);
        // The three-rhythm format keeps the order rhythm lead 1, 2, 3.
        assertArrayEquals(new short[][]{leads[1], leads[6], leads[10]}, rr);
    }

    @Test
    public void theRRMenuOffersItsOwnFormatsSpeedsAndFixedGains() {
        EcgSettingBean ecgSettingBean = manager.getConfigBean().getEcgSettingBean();
        ecgSettingBean.setLeadWorkModeType(LeadWorkModeType.WORK_MODE_RR);
        ecgSettingBean.setLeadShowStyleType(LeadShowStyleType.FORMAT_12_3_4);
        ecgSettingBean.setLeadGainType(LeadGainType.GAIN_20);
        // Besides building the lists, getPreviewData writes the corrected format back into the
        // setting bean, as the next assertions show.
        PreviewDataBean data = PreviewManager.getPreviewData(app, PreviewPageEnum.PAGE_PREVIEW, manager.getConfigBean());

        assertEquals(enums(LeadShowStyleType.FORMAT_RHYTHM_ONE_RR, LeadShowStyleType.FORMAT_RHYTHM_THREE_RR), enumTypes(data.getEcgShowStyleList()));
        // the format not offered is replaced by the page's default
        assertNotEquals(LeadShowStyleType.FORMAT_12_3_4, ecgSettingBean.getLeadShowStyleType());
        // The menu's selected index points at the replacement format, compared by ordinal.
        assertEquals(ecgSettingBean.getLeadShowStyleType().ordinal(), data.getEcgShowStyleList().get(data.getEcgShowStyleIndex()).getEnumType());
        assertEquals(enums(LeadSpeedType.FORMFEED_12_P_5, LeadSpeedType.FORMFEED_25), enumTypes(data.getSpeedList()));
        assertEquals(enums(LeadGainType.GAIN_2_P_5, LeadGainType.GAIN_5, LeadGainType.GAIN_10, LeadGainType.GAIN_20, LeadGainType.GAIN_40),
                enumTypes(data.getSensitivityList()));
        // The value's text may end in .0, so that is stripped before comparing. GAIN_20, which is
        // among the offered gains, stays selected.
        assertEquals("20", data.getSensitivityList().get(data.getSensitivityIndex()).getValue().toString().replace(".0", ""));
    }

    /**
     * Menu items carry their enum as an int, so the expected values are turned into ordinals
     * before lists are compared.
     */
    private static List<Integer> enums(Enum<?>... values) {
        List<Integer> list = new ArrayList<>();
        for (Enum<?> value : values) {
            list.add(value.ordinal());
        }
        return list;
    }

    private static List<Integer> enumTypes(List<PopItemBean> items) {
        List<Integer> list = new ArrayList<>();
        for (PopItemBean item : items) {
            list.add(item.getEnumType());
        }
        return list;
    }

    private EcgDataInfoBean recording() {
        // Ten leads of 10000 samples each; after a save, the stored file is expected to give back
        // all 10000 samples of a lead.
        return EcgDataInfoBean.makeEcgDataInfoBean(counting(10, 10000), new float[]{1, 1}, manager.getConfigBean());
    }

    private static MacureResultBean result() {
        // A measurement result whose only content is an empty AiResultBean.
        MacureResultBean result = new MacureResultBean();
        result.setAiResultBean(new AiResultBean());
        return result;
    }

    @Test
    public void aFreezeBecomesANewCaseDiagnosedOnlyWhenSigned() {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("F2");
        // An unsigned save leaves the new last case analysed but not diagnosed.
        assertTrue(manager.saveEcgDataRecord(app, patient, result(), -1, recording(), false, true));
        PatientCaseBean unsigned = PatientCaseDaoLocal.getCurrentLastItem();
        assertEquals(DiagnosticStateEnum.ANALYSIS_YES, unsigned.getDiagnosticStateEnum());

        // A signed save with another negative id creates a second case instead of updating the
        // first, which the id comparison checks.
        assertTrue(manager.saveEcgDataRecord(app, patient, result(), -2, recording(), true, true));
        PatientCaseBean signed = PatientCaseDaoLocal.getCurrentLastItem();
        assertNotEquals(unsigned.getId(), signed.getId());
        assertEquals(DiagnosticStateEnum.DIAGNOSTIC_YES, signed.getDiagnosticStateEnum());
        assertEquals(LeadWorkModeType.WORK_MODE_FRANK, signed.getCheckCaseWorkMode());
        // The stored ECG file parses back with all 10000 samples of the first lead.
        assertEquals(10000, com.dallatec.manager.EcgDataManager.parseEcgDataFile(app, signed.getEcgDataPath(), false).getEcgDataArray()[0].length);
    }

    @Test
    public void aPreviewWithoutAStoredCaseHasNothingToSave() {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("F3");
        PatientCaseBean before = PatientCaseDaoLocal.getCurrentLastItem();
        // With the last flag false, neither the id -1 nor the id 999 leads to a save.
        assertFalse(manager.saveEcgDataRecord(app, patient, result(), -1, recording(), false, false));
        assertFalse(manager.saveEcgDataRecord(app, patient, result(), 999, recording(), false, false));
        PatientCaseBean after = PatientCaseDaoLocal.getCurrentLastItem();
        // Ids are compared in a null-safe way because the store may hold no case at all, before or
        // after.
        assertEquals(before == null ? null : before.getId(), after == null ? null : after.getId());
    }
}
