/*
 * Exercises EcgDataManager's recording files, measurement-result files, SCP export, local analysis
 * and heart-rate detection under Robolectric, using synthetic signals whose expected values can be
 * worked out by hand. Each test writes into a fresh temporary directory created in setUp, so files
 * from one test do not reach another. Recordings are ten rows of samples, eight lead rows followed
 * by two rows left at zero. Most checks write a file through one static method, read it back
 * through another and compare against the values that went in.
 */
package com.dallatec.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.AiResultDiagnosisBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.MinnesotaCodeItemBean;
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EcgDataManagerTest {
    private Context context;
    /**
     * Created anew before every test by setUp; every file the tests write goes under it.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = Files.createTempDirectory("ecgdata").toFile();
    }

    /** 12-lead board rows (8 leads, pacemaker, lead-off) of n samples, each row its own ramp. */
    private static short[][] boardRows(int n) {
        // Ten rows of n samples, all zero at creation; only rows 0 to 7 are filled below, so the
        // pacemaker and lead-off rows stay zero.
        short[][] rows = new short[10][n];
        for (int r = 0; r < 8; r++) {
            for (int i = 0; i < n; i++) {
                // Row r at sample i holds (i * (r + 1)) mod 4000 minus 2000, so values run from
                // -2000 to 1999 and each row climbs at its own slope; for row 7 at i = 999 this is
                // 7992 mod 4000 = 3992, minus 2000 = 1992.
                rows[r][i] = (short) ((i * (r + 1)) % 4000 - 2000);
            }
        }
        return rows;
    }

    private static PatientInfoBean patient() {
        // Fills the patient fields that the recording header carries, with a name mixing CJK and
        // Latin characters so the round trip also covers non-ASCII text.
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P0001");
        patient.setArchivesName("王小明 Wang");
        patient.setAge("58");
        patient.setSex("1");
        return patient;
    }

    @Test
    public void savedRecordingParsesBackWithItsSettingsAndPatient() {
        EcgDataInfoBean bean = new EcgDataInfoBean();
        // Lead type, rate and every filter are set so that each can be checked after parsing.
        bean.setEcgDataArray(boardRows(3000));
        bean.setLeadType(LeadType.LEAD_12);
        bean.setSampleRate(1000);
        bean.setFilterLowpass(LeadFilterType.FILTER_LOWPASS_100);
        bean.setFilterEmg(LeadFilterType.FILTER_EMG_45);
        bean.setFilterAds(LeadFilterType.FILTER_BASELINE_067);
        bean.setFilterAc(LeadFilterType.FILTER_AC_50_HZ);
        bean.setFilterAcOpenState(LeadFilterType.FILTER_AC_OPEN);
        String path = new File(dir, "rec.dat").getPath();

        // Writes header, patient and samples in one call, then parses with false, which reads as
        // many samples as the header states.
        assertTrue(EcgDataManager.saveEcgDataFileAll(context, path, bean, patient()));
        EcgDataInfoBean read = EcgDataManager.parseEcgDataFile(context, path, false);

        assertNotNull(read);
        // The full 10 x 3000 array must come back sample for sample, the zero rows included.
        assertArrayEquals(bean.getEcgDataArray(), read.getEcgDataArray());
        assertEquals(LeadType.LEAD_12, read.getLeadType());
        assertEquals(LeadFilterType.FILTER_LOWPASS_100, read.getFilterLowpass());
        assertEquals(bean.getFilterEmg(), read.getFilterEmg());
        assertEquals(LeadFilterType.FILTER_AC_OPEN, read.getFilterAcOpenState());
        // The sample rate reads back as a float and is compared with a tolerance of zero.
        assertEquals(1000f, read.getSampleRate(), 0f);
        assertEquals("P0001", read.getPatientId());
        assertEquals("王小明 Wang", read.getPatientName());
        assertEquals("58", read.getPatientAge());
        assertEquals("1", read.getPatientSex());
    }

    @Test
    public void streamedRecordingIsReadUpToItsHeaderLengthOrItsFileLength() throws Exception {
        // 1500 samples per row, written below as three blocks of 500.
        short[][] rows = boardRows(1500);
        String path = new File(dir, "stream.dat").getPath();
        // sampling writes the header with its first block's length and appends blocks after it
        assertTrue(EcgDataManager.saveEcgDataFileHeader(path, null, patient(), rows.length, 500));
        // Append mode keeps the header just written and places each block after it.
        try (FileOutputStream fos = new FileOutputStream(path, true)) {
            for (int block = 0; block < 3; block++) {
                short[][] part = new short[rows.length][];
                for (int r = 0; r < rows.length; r++) {
                    // Block b holds samples 500b to 500b + 499 of every row, so the three blocks
                    // laid end to end rebuild the original rows.
                    part[r] = java.util.Arrays.copyOfRange(rows[r], block * 500, block * 500 + 500);
                }
                assertTrue(EcgDataManager.saveEcgDataFileByfos(fos, part, 500));
            }
        }

        // With false the read stops at the 500 samples the header states although 1500 are in the
        // file; with true it reads to the end of the file instead.
        assertEquals(500, EcgDataManager.parseEcgDataFile(context, path, false).getEcgDataArray()[0].length);
        assertEquals(1500, EcgDataManager.parseEcgDataFile(context, path, true).getEcgDataArray()[0].length);
        // After the header's count is rewritten to 1500, the plain read with false returns every
        // sample, equal to the original rows.
        assertTrue(EcgDataManager.modifyEcgDataFileSampleSize(path, 1500));
        assertArrayEquals(rows, EcgDataManager.parseEcgDataFile(context, path, false).getEcgDataArray());
        // This overload returns only the first 1000 samples of each row, and row 7 at index 999
        // must still match its source.
        short[][] first = EcgDataManager.parseEcgDataFile(context, path, false, 1000, true).getEcgDataArray();
        assertEquals(1000, first[0].length);
        assertEquals(rows[7][999], first[7][999]);
        // a header promising more samples than the file holds is cut to what is there
        assertTrue(EcgDataManager.modifyEcgDataFileSampleSize(path, 9000));
        assertEquals(1500, EcgDataManager.parseEcgDataFile(context, path, false).getEcgDataArray()[0].length);
    }

    @Test
    public void missingOrForeignFilesAreNotParsed() throws Exception {
        File foreign = new File(dir, "foreign.dat");
        // 600 zero bytes make a file that is not a recording; parsing it returns null rather than
        // an array of zeros.
        Files.write(foreign.toPath(), new byte[600]);
        assertNull(EcgDataManager.parseEcgDataFile(context, foreign.getPath(), false));
        // A path that does not exist and an empty path both give null as well.
        assertNull(EcgDataManager.parseEcgDataFile(context, new File(dir, "none.dat").getPath(), false));
        assertNull(EcgDataManager.parseEcgDataFile(context, "", false));
        // A bean with no sample array is not saved, and the call returns false.
        assertFalse(EcgDataManager.saveEcgDataFileAll(context, new File(dir, "empty.dat").getPath(), new EcgDataInfoBean(), patient()));
    }

    @Test
    public void measurementResultIsWrittenAndReadBack() {
        MacureResultBean result = new MacureResultBean();
        // The type, a nested AI result with a heart rate and a byte array, and a separate int
        // array cover an enum, a nested bean, bytes and ints in one round trip.
        result.setEcgMacureResultEnum(EcgMacureResultEnum.TYPE_NET_AI);
        AiResultBean ai = new AiResultBean();
        ai.setHR((short) 72);
        ai.setSignPicture(new byte[]{1, 2, 3});
        result.setAiResultBean(ai);
        result.setHeartRate(new int[]{70, 75});
        String path = new File(dir, "r_result.dat").getPath();

        assertTrue(EcgDataManager.writeConfigMacureResultBean(result, path));
        // The cast picks the overload that takes a case; with a null case the type stored in the
        // file is what comes back.
        MacureResultBean read = EcgDataManager.readConfigMacureResultBean(path, (PatientCaseBean) null);

        assertEquals(EcgMacureResultEnum.TYPE_NET_AI, read.getEcgMacureResultEnum());
        assertEquals(72, read.getAiResultBean().getHR());
        assertArrayEquals(new byte[]{1, 2, 3}, read.getAiResultBean().getSignPicture());
        assertArrayEquals(new int[]{70, 75}, read.getHeartRate());
    }

    @Test
    public void resultWithoutTypeTakesTheCasesDiagnosisAndBrokenFilesGiveNothing() throws Exception {
        String path = new File(dir, "untyped_result.dat").getPath();
        // A bean with no result type set is written, so the reader has to supply the type itself.
        assertTrue(EcgDataManager.writeConfigMacureResultBean(new MacureResultBean(), path));
        PatientCaseBean netCase = new PatientCaseBean();
        netCase.setDiagnosticMode(DiagnosticMode.NET_MODE);

        // With no stored type the caller decides: a NET_MODE case gives TYPE_NET_AI, a case at its
        // default diagnostic mode gives TYPE_LOCAL_TRADITIONAL_RESULT, and the overload taking 0
        // gives TYPE_NONE.
        assertEquals(EcgMacureResultEnum.TYPE_NET_AI, EcgDataManager.readConfigMacureResultBean(path, netCase).getEcgMacureResultEnum());
        assertEquals(EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT,
                EcgDataManager.readConfigMacureResultBean(path, new PatientCaseBean()).getEcgMacureResultEnum());
        assertEquals(EcgMacureResultEnum.TYPE_NONE, EcgDataManager.readConfigMacureResultBean(path, 0).getEcgMacureResultEnum());

        // Text that is not valid JSON makes the read return null rather than throw, as does a
        // missing file; writing a null bean returns false.
        Files.write(new File(path).toPath(), "{not json".getBytes());
        assertNull(EcgDataManager.readConfigMacureResultBean(path, 0));
        assertNull(EcgDataManager.readConfigMacureResultBean(new File(dir, "none").getPath(), 0));
        assertFalse(EcgDataManager.writeConfigMacureResultBean(null, path));
    }

    @Test
    public void scpExportWritesAChecksummedScpEcgFileOfTwelveLeads() throws Exception {
        EcgDataInfoBean bean = new EcgDataInfoBean();
        // 2000 samples for each of the eight recorded rows at 1000 samples per second; the export
        // yields twelve leads from these eight.
        bean.setEcgDataArray(boardRows(2000));
        bean.setLeadType(LeadType.LEAD_12);
        bean.setSampleRate(1000);

        // The export returns the file it wrote; the fixed millisecond timestamp keeps the record
        // from depending on when the test runs.
        File scp = EcgDataManager.getInstance().exportScp(context, false, null, patient(), null, bean, 1700000000000L);

        byte[] bytes = Files.readAllBytes(scp.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Per SCP-ECG, bytes 0-1 hold the CRC of everything from byte 2 on and bytes 2-5 the total
        // file length, both little-endian; "SCPECG" sits in section 0's header at byte 16.
        assertEquals(bytes.length, b.getInt(2));
        assertEquals(EcgDataManager.ScpEcgWriter.crc(bytes, 2, bytes.length - 2), b.getShort(0) & 0xFFFF);
        assertEquals("SCPECG", new String(bytes, 16, 6, "US-ASCII"));
        // section 3: twelve leads of 2000 samples; section 6: 1000 us per sample
        int section3 = b.getInt(6 + 16 + 3 * 10 + 6) - 1;
        // Section 0's pointer table starts at 6 + 16 with 10-byte entries of id, length and
        // 1-based start, so entry n's start is at 6 + 16 + 10n + 6 and subtracting 1 gives a byte
        // offset; the section id follows the section's 2-byte CRC.
        assertEquals(3, b.getShort(section3 + 2));
        // Section 3's data begins after its 16-byte header, with the lead count as its first byte.
        assertEquals(12, bytes[section3 + 16]);
        int section6 = b.getInt(6 + 16 + 6 * 10 + 6) - 1;
        // Section 6's data also begins 16 bytes in; offset 2 holds the sample interval in
        // microseconds and offset 6 the first lead's byte count, 4000 for 2000 samples of 2 bytes.
        assertEquals(1000, b.getShort(section6 + 16 + 2));
        assertEquals(4000, b.getShort(section6 + 16 + 6));

        bean.setLeadType(LeadType.LEAD_6);
        // A 6-lead recording is not exported, and the call returns null.
        assertNull(EcgDataManager.getInstance().exportScp(context, false, null, patient(), null, bean, 1700000000000L));
    }

    @Test
    public void localAnalysisFindsTheHeartRateAndHrvAddsTheRrAnalysis() {
        // 11 s of R waves 900 and 1100 ms apart by turns on every recorded lead
        short[][] rows = new short[10][11000];
        // Peaks start at 350 and step by 900 and 1100 alternately: 350, 1250, 2350, ..., 10350,
        // eleven peaks in 11000 samples, giving ten RR intervals, five of each length.
        for (int peak = 350, k = 0; peak < 11000; peak += k++ % 2 == 0 ? 900 : 1100) {
            for (int i = peak - 50; i < peak + 50; i++) {
                for (int row = 0; row < 8; row++) {
                    // Each peak is a Gaussian of height 1000 and width parameter 10 samples, drawn
                    // over 50 samples either side on rows 0 to 7; rows 8 and 9 stay zero.
                    rows[row][i] = (short) (1000 * Math.exp(-Math.pow((i - peak) / 10.0, 2) / 2));
                }
            }
        }
        MacureResultBean routine = EcgDataManager.getInstance().analysis(context, LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME,
                LeadType.LEAD_12, patient(), rows, true, null, false);
        assertEquals(EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT, routine.getEcgMacureResultEnum());
        // A mean RR of 1000 ms gives 60000 / 1000 = 60 beats per minute; these clean beats yield
        // no diagnosis titles, and outside HRV mode there is no RR analysis.
        assertEquals(60, routine.getAiResultBean().getHR());
        assertTrue(EcgDataManager.getInstance().getDiagnosisResult(routine.getAiResultBean()).isEmpty());
        assertNull(routine.getRrAnalysisResultBean());

        String resultPath = new File(dir, "hrv_result.dat").getPath();
        // HRV mode adds the RR analysis and also writes the result to resultPath, which is read
        // back at the end.
        MacureResultBean hrv = EcgDataManager.getInstance().analysis(context, LeadWorkModeType.WORK_MODE_HRV,
                LeadType.LEAD_12, patient(), rows, true, resultPath, false);
        assertEquals(EcgMacureResultEnum.TYPE_LOCAL_HRV_RESULT, hrv.getEcgMacureResultEnum());
        RRAnalysisResultBean rr = hrv.getRrAnalysisResultBean();
        // The 11 s match 11000 samples at 1000 per second.
        assertEquals(11, rr.getMacureTime());
        assertEquals(10, rr.getRR_interval().length);
        assertEquals(1000, rr.getMEAN_RR_interval(), 0.01);
        assertEquals(1100, rr.getMAX_RR_interval(), 0.01);
        assertEquals(900, rr.getMIN_RR_interval(), 0.01);
        // SDNN: each interval is 100 ms from the mean, and with n - 1 = 9 in the divisor sqrt(10 *
        // 100^2 / 9) = 105.41; RMSSD: all nine successive differences are 200 ms, so the root mean
        // square is 200; all nine exceed 50 ms, so NN50 is 9 and pNN50 is 100 percent.
        assertEquals(105.41, rr.getSDNN(), 0.01);
        assertEquals(200, rr.getRMSSD(), 0.01);
        assertEquals(9, rr.getNN50());
        assertEquals(100, rr.getPNN50(), 0.01);
        assertEquals(EcgMacureResultEnum.TYPE_LOCAL_HRV_RESULT, EcgDataManager.readConfigMacureResultBean(resultPath, 0).getEcgMacureResultEnum());

        // A null sample array gives null rather than a result.
        assertNull(EcgDataManager.getInstance().analysis(context, LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME,
                LeadType.LEAD_12, patient(), null, true, null, false));
    }

    @Test
    public void pacemakerIsFoundByItsMinnesotaCodeAndDiagnosisTitlesComeFromTheGlossary() {
        AiResultDiagnosisBean diagnosis = new AiResultDiagnosisBean();
        MinnesotaCodeItemBean item = new MinnesotaCodeItemBean();
        // Minnesota code 6-8 in the diagnosis code list marks a pacemaker and maps to the glossary
        // title checked below; 8-8 does not.
        item.setMinnesotaCode("6-8");
        diagnosis.setDiagnosisCode(Collections.singletonList(item));
        AiResultBean ai = new AiResultBean();
        ai.setAiResultDiagnosisBean(diagnosis);

        assertTrue(EcgDataManager.checkIfPacemaker(ai));
        assertEquals(Collections.singletonList("Artificial pacemaker"), EcgDataManager.getInstance().getDiagnosisResult(ai));
        item.setMinnesotaCode("8-8");
        assertFalse(EcgDataManager.checkIfPacemaker(ai));
        // The separate string array of Minnesota codes is checked as well: set to 6-8 it makes the
        // answer true again although the list item is now 8-8, and an AI bean with no diagnosis
        // gives false.
        diagnosis.setMinnesotacodes(new String[]{"6-8"});
        assertTrue(EcgDataManager.checkIfPacemaker(ai));
        assertFalse(EcgDataManager.checkIfPacemaker(new AiResultBean()));
    }

    @Test
    public void heartRateComesFromTheQrsSpacing() {
        short[] lead = new short[10000];
        // A three-sample spike every 800 samples from sample 200; the expected 75 equals 60000 /
        // 800, while a flat zero lead gives 0.
        for (int beat = 200; beat < lead.length; beat += 800) {
            lead[beat] = 1000;
            lead[beat + 1] = 2000;
            lead[beat + 2] = 1000;
        }
        assertEquals(75, EcgDataManager.getDataHeartRateTempByQrs(lead));
        assertEquals(0, EcgDataManager.getDataHeartRateTempByQrs(new short[10000]));
    }
}
