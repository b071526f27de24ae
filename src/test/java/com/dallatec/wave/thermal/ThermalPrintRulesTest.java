/*
 * Checks the thermal print path under Robolectric with native graphics. Most tests build a config
 * and template through ManualTemplatePrintTest's helpers, feed ECG samples into a PrintTask and
 * draw them into its ring bitmap. They then hand columns back as the printer would, and look for
 * ink at given rows. One test reads drawEcg's return values to see the ring bitmap hold drawing
 * back. The last two start the singleton PrintManager's send thread against a shadowed serial port
 * that records each frame, and destroy it again before asserting.
 */
package com.dallatec.wave.thermal;

import static com.dallatec.wave.thermal.ManualTemplatePrintTest.config;
import static com.dallatec.wave.thermal.ManualTemplatePrintTest.drawAll;
import static com.dallatec.wave.thermal.ManualTemplatePrintTest.inkedNear;
import static com.dallatec.wave.thermal.ManualTemplatePrintTest.leads;
import static com.dallatec.wave.thermal.ManualTemplatePrintTest.task;
import static com.dallatec.wave.thermal.ManualTemplatePrintTest.traceRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.manager.PrintManager;
import com.dallatec.print.thermal.PrintTask;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.PrintDeviceType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rules of the thermal print: the gain of a band, the auto print's columns, the ring bitmap
 * that stops the drawing when full and the columns handed to the printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThermalPrintRulesTest {

    /**
     * The serial port of the dock's printer as the test sees it: the frames written to it.
     */
    @Implements(JniSample.class)
    public static class ShadowPrinterPort {
        /**
         * Static and never cleared, so frames from earlier tests stay here; the test counts by
         * identity with its own fresh array, so those leftovers never match. A copy-on-write list
         * lets the send thread add while the test thread polls it without locking.
         */
        static final List<byte[]> written = new CopyOnWriteArrayList<>();

        /**
         * Stands in for the native serial write: it keeps the very array it was given, so the test
         * can count sends by reference, and it answers with no reply bytes.
         */
        @Implementation
        protected byte[] PrinterSerialCMD(byte[] cmd, int len) {
            written.add(cmd);
            return null;
        }
    }

    /**
     * Reads the bit columns from column on (the columns before are taken by the printer).
     */
    private static BaseThermalPrintTemplate.BitData columnsFrom(BaseThermalPrintTemplate template, PrintTask task, int column) {
        // Each processIndex call hands one read chunk back and moves the read index on by
        // oneReadNum. The loop stops at the first chunk that reaches past column, so the data
        // returned starts at a read index no greater than column.
        while (task.getReadInd() + task.getOneReadNum() <= column) {
            template.processIndex(task, template.getBitData2(task), task.getOneReadNum());
        }
        return template.getBitData2(task);
    }

    @Test
    public void calibrationPulseIsOneMillivoltTimesTheGainOfItsChannel() {
        ConfigBean configBean = config();
        float[] sensitivity = {1, 2};
        // Two gains, 1 and 2; per the assertions below, channels 0 to 5 draw with the first and
        // channels 6 and up with the second.
        BaseThermalPrintTemplate template = new ManualTemplate9Lead_9ch(configBean, leads(9, 0), 10, sensitivity, 25f, 0);
        PrintTask task = task(template, configBean, sensitivity);
        // PrintManager's calibration: the scale samples (100 at 0, 100 at 1 mV, 100 at 0) on every lead.
        MainEcgManager.getInstance().makeScaleBean();
        short[] scale = MainEcgManager.getInstance().getScaleBean().getDataArray();
        short[][] scaleData = new short[9][];
        // Every lead gets the same calibration samples, so the pulse can be checked on any
        // channel.
        Arrays.fill(scaleData, scale);
        task.setScaleData(scaleData);
        // Zero samples after the pulse keep each trace on its baseline, so ink away from the
        // baseline can only come from the pulse.
        task.addData(new short[9][1000], true);
        drawAll(task);

        BaseThermalPrintTemplate.BitData bitData = columnsFrom(template, task, 140);
        // 1 mV at 10 mm/mV is 80 dots (83 with the printer's 1.035); channels 6 and up take gain [1].
        assertTrue(inkedNear(bitData, 10, traceRow(0, 9) - 83));
        // With the baseline at column 10 blank, the ink 83 dots above it must be the pulse top and
        // not a flat trace.
        assertFalse(inkedNear(bitData, 10, traceRow(0, 9)));
        // Gain 2 doubles the pulse: 2 × 82.8 = 165.6 dots, taken as 165.
        assertTrue(inkedNear(bitData, 10, traceRow(6, 9) - 165));
    }

    @Test
    public void autoPrintDrawsTheColumnsOfLeadsOneAfterTheOther() {
        ConfigBean configBean = config();
        // A 12-lead recording in the 3x4 format, printed in order, makes auto mode return one
        // AutoTemplate12Lead_3ch.
        configBean.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        configBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_3_4);
        configBean.getRecordSettingBean().setRecordOrderType(RecordOrderType.ORDER_INORDER);
        float[] sensitivity = {1, 1};
        short[][] data = new short[12][10000];
        // aVR, the first lead of the second column: 1 mV.
        Arrays.fill(data[3], (short) 1048);
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P0001");
        patient.setArchivesName("Test");
        PatientCaseBean patientCase = new PatientCaseBean();
        patientCase.setArchivesBean(patient);
        List<BaseThermalPrintTemplate> templates = PrintManager.getInstance().getAutoModeBaseThermalPrintTemplate(
                RuntimeEnvironment.getApplication(), configBean, 10, 12, null, patientCase, sensitivity, 25f,
                System.currentTimeMillis(), 10, data, false, 0f, "");
        assertEquals(1, templates.size());
        BaseThermalPrintTemplate template = templates.get(0);
        assertTrue(template instanceof AutoTemplate12Lead_3ch);
        PrintTask task = task(template, configBean, sensitivity);
        task.addData(data, true);

        // 2500 samples a column: the first band (under the result block when it is printed) shows
        // I, then aVR.
        int resultHeight = ((AutoTemplate12Lead_3ch) template).nResultBitmapH;
        // The paper height, less both margins and the result block, is split into three bands and
        // halved, which gives the offset of the first band's centre line. Row then sits 30 dots
        // below that line in the first band.
        float voltageBlock = (PrintTask.getBitmapHeight() - PrintTask.getMnPaperBrighe() * 2.0f - resultHeight) / 3 / 2.0f;
        int row = (int) (PrintTask.getMnPaperBrighe() + voltageBlock + resultHeight) + 30;
        // Drawing runs until at least 4000 samples are drawn, which is past the first 2500-sample
        // column and into the second. The 1000-step cap keeps a stalled task from hanging the
        // test.
        for (int step = 0; step < 1000 && task.getDrawDataNum() < 4000; step++) {
            task.drawBitmap();
        }
        // Column 1000 still falls in lead I, whose zero samples ink the baseline row. Column 3000
        // falls in aVR, which is raised 83 dots, so its baseline row stays blank.
        BaseThermalPrintTemplate.BitData first = columnsFrom(template, task, 1000);
        assertTrue(inkedNear(first, 0, row));
        BaseThermalPrintTemplate.BitData second = columnsFrom(template, task, 3000);
        assertTrue(inkedNear(second, 0, row - 83));
        assertFalse(inkedNear(second, 0, row));
    }

    @Test
    public void drawingWaitsWhileTheRingBitmapIsFullAndGoesOnWhenThePrinterTookColumns() {
        ConfigBean configBean = config();
        float[] sensitivity = {1, 1};
        BaseThermalPrintTemplate template = new ManualTemplate18Lead_3ch(configBean, leads(3, 0), 10, sensitivity, 25f, 0);
        PrintTask task = task(template, configBean, sensitivity);
        // Before anything is drawn there are no bit columns to read.
        assertNull(template.getBitData2(task));

        short[][] data = new short[3][1000];
        // With only 100 columns of the ring left free, drawEcg returns -1 and the start index
        // stays where it was.
        task.addAviableNum(task.getBitmapWidth() - 100);
        assertEquals(-1, template.drawEcg(data, 0, task));
        // Handing back 200 columns, as if the printer had taken them, moves the read index to 200
        // and frees room. The next drawEcg then returns the number of samples it drew,
        // oneDrawPointNum, which the caller adds to its start index.
        template.processIndex(task, new BaseThermalPrintTemplate.BitData(new byte[0], 200), 200);
        assertEquals(200, task.getReadInd());
        assertEquals(task.getOneDrawPointNum(), template.drawEcg(data, 0, task));
        // Nothing left to draw.
        assertEquals(-1, template.drawEcg(data, data[0].length, task));
    }

    @Test
    @Config(shadows = ShadowPrinterPort.class, instrumentedPackages = "com.Valrofen.OmniEcg.jni")
    public void eachFrameOfAPrintGoesToThePrinterOnce() throws Exception {
        // initThermalPrint starts the send thread that drains the send queue to the shadowed port.
        PrintManager.getInstance().initThermalPrint();
        byte[] frame = new byte[508];
        PrintManager.getInstance().getSend2PrinterThread().getSendDataQuene().offer(frame);
        // Polls for up to 100 × 20 ms = 2 s for the frame to arrive. The 200 ms wait after it
        // gives a second send of the same frame time to show.
        for (int i = 0; i < 100 && !ShadowPrinterPort.written.contains(frame); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // The thread is stopped before the assertion, so a failing count still leaves no thread
        // running into later tests.
        PrintManager.getInstance().destroy();
        assertEquals(1, ShadowPrinterPort.written.stream().filter(sent -> sent == frame).count());
    }

    @Test
    public void cancellingAManualPrintBefore200ColumnsEndsItsSending() throws Exception {
        ConfigBean configBean = config();
        // The thermal device type sends the manual print to the thermal path, the one that has a
        // PrintTask to cancel.
        configBean.getRecordSettingBean().setPrintDeviceType(PrintDeviceType.THERMAL);
        PrintManager printManager = PrintManager.getInstance();
        printManager.initThermalPrint();
        // 100 ms of ECG: about 20 columns at 25 mm/s, too few to start sending.
        printManager.printByThermalManualMode(null, configBean, new short[10][100], 0, new float[]{1, 1}, 25f);
        PrintTask task = printManager.getPrintTaskManual();
        // The wait lets the manual task start before it is cancelled; the flag is then polled for
        // up to 2 s.
        Thread.sleep(200);
        printManager.printManualCancel(configBean, null, null);
        for (int i = 0; i < 100 && !task.beSendTerminate(); i++) {
            Thread.sleep(20);
        }
        // The flag is read before destroy, so only the cancel decides the result.
        boolean terminated = task.beSendTerminate();
        printManager.destroy();
        assertTrue(terminated);
    }
}
