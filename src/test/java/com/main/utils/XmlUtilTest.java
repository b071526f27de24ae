/*
 * Writes ECG recordings with XmlUtil's HL7 and manufacturer-format exports into the app's cache
 * directory, then reads them back to check which patient fields, filters and leads survive. Files
 * are read back with XmlUtil.getEcgDataFromXml or with dom4j. recording builds sample rows that
 * can be told apart by their values, and patient supplies a minimal patient. Each test then checks
 * which input row ends up at which output position. A file that cannot be read must give null.
 */
package com.main.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {

    /**
     * Builds leads + 2 rows of three samples each: i, -10·i and 100 + i. Row 7 is therefore {7,
     * -70, 107}. The first sample always equals the row index, so any exported row shows which
     * input row it came from.
     */
    private static EcgDataInfoBean recording(LeadType leadType, int leads) {
        short[][] data = new short[leads + 2][];
        for (int i = 0; i < data.length; i++) {
            data[i] = new short[]{(short) i, (short) (-10 * i), (short) (100 + i)};
        }
        EcgDataInfoBean bean = new EcgDataInfoBean();
        bean.setEcgDataArray(data);
        bean.setLeadType(leadType);
        // Each filter field gets its own value, so the read-back checks can tell them apart.
        bean.setFilterLowpass(LeadFilterType.FILTER_LOWPASS_100);
        bean.setFilterEmg(LeadFilterType.FILTER_EMG_25);
        bean.setFilterAc(LeadFilterType.FILTER_AC_50_HZ);
        bean.setFilterAds(LeadFilterType.FILTER_BASELINE_067);
        bean.setFilterAcOpenState(LeadFilterType.FILTER_AC_OPEN);
        return bean;
    }

    private static PatientInfoBean patient() {
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P0001");
        patient.setFirstName("Ann");
        patient.setSex("0");
        return patient;
    }

    /** HL7 export of a 12-lead recording reads back with its patient, lead type, filters and samples. */
    @Test
    public void hl7ExportReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "export/case.xml").getPath();
        EcgDataInfoBean recording = recording(LeadType.LEAD_12, 12);

        // Only the patient and the recording matter here. The two short[3] arrays and the trailing
        // 0L, null, null are passed empty.
        XmlUtil.makeHl7Xml(context, path, false, patient(), recording, new short[3], new short[3],
                0L, null, null);
        EcgDataInfoBean read = XmlUtil.getEcgDataFromXml(context, path, false);

        assertEquals("P0001", read.getPatientId());
        assertEquals(LeadType.LEAD_12, read.getLeadType());
        assertEquals(LeadFilterType.FILTER_LOWPASS_100, read.getFilterLowpass());
        assertEquals(LeadFilterType.FILTER_BASELINE_067, read.getFilterAds());
        // I, II and V1-V6 are stored (III and the augmented leads follow from I and II), then pace.
        short[][] samples = read.getEcgDataArray();
        // Twelve input leads come back as 8 stored leads plus the two extra rows, 10 in all.
        assertEquals(8 + 2, samples.length);
        // Output rows 0 and 1 match input rows 0 and 1, and output rows 2 to 7 match input rows 6
        // to 11. Input rows 2 to 5 are the ones left out.
        assertArrayEquals(recording.getEcgDataArray()[1], samples[1]);
        assertArrayEquals(recording.getEcgDataArray()[6], samples[2]);
        assertArrayEquals(recording.getEcgDataArray()[11], samples[7]);
    }

    /** A 9-lead recording keeps only V1, V3 and V5; with no result the conclusion is left out. */
    @Test
    public void nineLeadExportDropsUnrecordedLeadsAndEmptyConclusion() {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "export/nine.xml").getPath();
        EcgDataInfoBean recording = recording(LeadType.LEAD_9, 9);

        String xml = XmlUtil.makeHl7Xml(context, path, false, patient(), recording, new short[3], new short[3],
                0L, null, null);

        // The closing quote keeps the search from matching a longer code that begins with the same
        // text.
        assertEquals(-1, xml.indexOf("MDC_ECG_LEAD_V2\""));
        // With no result passed, no subjectOf element is written.
        assertEquals(-1, xml.indexOf("subjectOf"));
        short[][] samples = XmlUtil.getEcgDataFromXml(context, path, false).getEcgDataArray();
        // Input row 7 comes back as output row 3, so that row's first sample must be 7.
        assertArrayEquals(recording.getEcgDataArray()[7], samples[3]);
    }

    /** The manufacturer-format export of an 18-lead recording gives each lead name its own row. */
    @Test
    public void eighteenLeadManufacturerExportKeepsEachLeadUnderItsName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "export/eighteen.xml").getPath();
        EcgDataInfoBean recording = recording(LeadType.LEAD_18, 18);
        // The case carries the patient and the 18-lead type, which makeValroFenXml reads alongside
        // the recording.
        PatientCaseBean caseBean = new PatientCaseBean();
        caseBean.setArchivesBean(patient());
        caseBean.setCheckCaseLeadType(LeadType.LEAD_18);

        XmlUtil.makeValroFenXml(context, path, false, caseBean, null, recording);

        // LeadsName is a slash-separated list of names. WaveformData is a space-separated list
        // laid out lead by lead, three samples each, so lead k's first sample is at index 3·k.
        Element waveform = new SAXReader().read(new File(path)).getRootElement()
                .element("PCECG.Basic.Persistent.UptWaveform");
        String[] names = waveform.element("LeadsName").getText().split("/");
        String[] samples = waveform.element("WaveformData").getText().trim().split(" ");
        int v7 = Arrays.asList(names).indexOf("V7");
        int v3r = Arrays.asList(names).indexOf("V3R");
        // rows 12 to 14 hold V3R to V5R and rows 15 to 17 V7 to V9; three samples a lead
        assertEquals("15", samples[3 * v7]);
        assertEquals("12", samples[3 * v3r]);
    }

    @Test
    public void unreadableFileGivesNoData() {
        // A path that cannot be read gives null, not an exception or an empty bean.
        assertNull(XmlUtil.getEcgDataFromXml(RuntimeEnvironment.getApplication(), "/nonexistent/case.xml", false));
    }
}
