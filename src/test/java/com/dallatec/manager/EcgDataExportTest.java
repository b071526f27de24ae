/*
 * Exports one synthetic ten-second, twelve-lead recording in every format EcgDataManager offers
 * and checks each file by its own markers. The XML files must parse, and the DICOM, JPEG, BMP and
 * PDF files must carry their signatures. setUp builds the settings, a patient case, the recording
 * and its analysis before each test, and every export takes them together with the same check
 * time. The report bitmaps are checked for size, for dark pixels where the title, measurements and
 * patient ID sit, and for how the format and the average-template setting change them. A last test
 * exports over USB with no storage device attached and expects the failure callback.
 */
package com.dallatec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.lib.common.utils.CallBackCommon;
import com.lib.common.utils.SerializableUtils;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.PdfUtil;
import com.dallatec.wave.report.BaseEcgReportTemplate;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import org.dom4j.io.SAXReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EcgDataExportTest {
    /**
     * A fixed check time, so every export in a test stamps the same moment.
     */
    private static final long CHECK_TIME = 1700000000000L;
    private Context context;
    private ConfigBean configBean;
    private PatientCaseBean caseBean;
    private EcgDataInfoBean recording;
    private MacureResultBean result;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Later changes to lead type, work mode, format and report settings are all made on this
        // configBean.
        configBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
        configBean.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        configBean.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        short[][] rows = new short[10][10000];
        for (int i = 0; i < 10000; i++) {
            // Row 1 gets a 20-sample pulse of 1000 at the start of every 1000 samples, ten pulses
            // in all: i = 1005 gives 1000, while i = 1020 gives 0.
            rows[1][i] = (short) (i % 1000 < 20 ? 1000 : 0);
        }
        // The gains come from the configured gain type, so the recording matches the settings the
        // exports read.
        recording = EcgDataInfoBean.makeEcgDataInfoBean(rows, MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType()), configBean);
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P0002");
        patient.setArchivesName("Test");
        patient.setAge("40");
        patient.setSex("0");
        caseBean = new PatientCaseBean();
        caseBean.setArchivesBean(patient);
        caseBean.setCheckTime(CHECK_TIME);
        caseBean.setCheckCaseLeadType(LeadType.LEAD_12);
        caseBean.setCheckCaseWorkMode(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
        // The analysis runs on the same rows, so the measurements in the reports describe this
        // recording.
        result = EcgDataManager.getInstance().analysis(context, LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME, LeadType.LEAD_12,
                patient, rows, true, null, false);
    }

    /**
     * Reads the file and returns its first n bytes, zero-padded if the file is shorter; a null
     * file fails the test first.
     */
    private static byte[] head(File file, int n) throws Exception {
        assertNotNull(file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        return java.util.Arrays.copyOf(bytes, n);
    }

    @Test
    public void everyExportOfARecordingProducesItsFile() throws Exception {
        EcgDataManager manager = EcgDataManager.getInstance();
        PatientInfoBean patient = caseBean.getArchivesBean();

        File hl7 = manager.exportHl7xml(context, false, configBean, patient, result, recording, CHECK_TIME, null, false);
        // A parse error from dom4j would fail the test, so reaching a root element is the check.
        assertNotNull(new SAXReader().read(hl7).getRootElement());
        File xml = manager.exportCareWellxml(context, false, configBean, caseBean, result, recording, CHECK_TIME);
        assertNotNull(new SAXReader().read(xml).getRootElement());
        File dicom = manager.exportDicom(context, false, configBean, patient, result, recording, CHECK_TIME);
        // A DICOM file carries DICM right after its 128-byte preamble.
        assertEquals("DICM", new String(Files.readAllBytes(dicom.toPath()), 128, 4, "US-ASCII"));
        byte[] jpg = head(manager.exportJpg(context, false, configBean, caseBean, result, recording, CHECK_TIME, false, ""), 2);
        // JPEG data starts with the bytes FF D8.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        List<File> bmp = manager.exportBmpSaveFile(context, false, configBean, caseBean, result, recording, CHECK_TIME, "");
        byte[] bmpBytes = Files.readAllBytes(bmp.get(0).toPath());
        assertEquals("BM", new String(bmpBytes, 0, 2, "US-ASCII"));
        // BMP header bytes 2 to 5 hold the file size, little-endian, which must equal the number
        // of bytes on disk.
        assertEquals(bmpBytes.length, java.nio.ByteBuffer.wrap(bmpBytes, 2, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt());
        File pdf = manager.exportPdf(context, false, configBean, caseBean, result, recording, CHECK_TIME, false, "", false);
        assertEquals("%PDF", new String(head(pdf, 4), "US-ASCII"));
        // the report page reads back from the PDF at its size, with its drawing
        Bitmap page = PdfUtil.pdfReportToImage(context, pdf, 0);
        Bitmap bmpPage = BitmapFactory.decodeFile(bmp.get(0).getAbsolutePath());
        // The rendered PDF page must have the same size as the BMP export of the same report.
        assertEquals(bmpPage.getWidth(), page.getWidth());
        assertEquals(bmpPage.getHeight(), page.getHeight());
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        // A red value below 128 is taken as dark, so at least one drawn pixel shows the page isn't
        // blank.
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> Color.red(pixel) < 128));
    }

    /** Is any pixel of the area dark? */
    private static boolean ink(Bitmap page, int left, int top, int right, int bottom) {
        // Scans each row left to right over the half-open area and stops at the first pixel whose
        // red is below 128; a blank area costs one getPixel per pixel.
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theReportIsAnA4PageOfTheChosenFormatFollowedByTheAverageTemplateWhenSet() {
        EcgDataManager manager = EcgDataManager.getInstance();
        configBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_12_1);
        List<Bitmap> pages = manager.exportBmp(context, false, configBean, caseBean, result, recording, CHECK_TIME, false, "", false);
        Bitmap page = pages.get(0);
        // With FORMAT_12_12_1 and no average template, the report is a single page.
        assertEquals(1, pages.size());
        assertEquals(BaseEcgReportTemplate.PAGE_LONG_SIDE, page.getWidth());
        // The width is the long side, so the page is landscape.
        assertEquals(BaseEcgReportTemplate.PAGE_SHORT_SIDE, page.getHeight());
        // the title over the middle, the measurements under the waves, the patient ID over the footer's parameters
        assertTrue(ink(page, 1300, 50, 1700, 115));
        assertTrue(ink(page, 1130, 1150, 1900, 1700));
        assertTrue(ink(page, 740, 1955, 1000, 1995));
        // the result file handed with the case stays out of the footer
        assertTrue(page.sameAs(manager.exportBmp(context, false, configBean, caseBean, result, recording, CHECK_TIME, false, "/sdcard/P0002_result.dat", false).get(0)));
        configBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_3_4);
        // Switching to FORMAT_12_3_4 changes the drawing.
        assertFalse(page.sameAs(manager.exportBmp(context, false, configBean, caseBean, result, recording, CHECK_TIME, false, "", false).get(0)));
        // Turning on the average template setting adds a second page.
        configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.AVERAGE_TEMPLATE.ordinal()).setValue(true);
        assertEquals(2, manager.exportBmp(context, false, configBean, caseBean, result, recording, CHECK_TIME, false, "", false).size());
    }

    @Test
    public void usbExportWithoutStorageReportsFailure() throws Exception {
        File file = File.createTempFile("export", ".pdf");
        // The callback may arrive on another thread, so the latch lets the test wait for it for up
        // to 10 s.
        CountDownLatch done = new CountDownLatch(1);
        // One-element arrays let the anonymous callback store results in variables the test can
        // read.
        final Object[] failure = new Object[1];
        final boolean[] succeeded = new boolean[1];
        EcgDataManager.getInstance().exportFileByUsb(context, Collections.singletonList(file), null, new CallBackCommon() {
            @Override
            public void callBackSuccess(Object o) {
                succeeded[0] = true;
                done.countDown();
            }

            @Override
            public void callBackFail(Object o) {
                failure[0] = o;
                done.countDown();
            }
        });
        // A timeout fails here rather than passing with empty results.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(succeeded[0]);
        // With no USB storage present, the failure carries the app's not-found message.
        assertEquals(context.getString(R.string.export_text_usb_storage_not_found), failure[0]);
    }
}
