/*
 * Checks the drawing rules of the 12-lead 3x4 preview template: which data slice each report
 * column shows under each record order, the second gain on chest leads, trace width against paper
 * speed, the wrap and gap of the live sweep, the channel a rhythm strip draws, and the calibration
 * packet. Each test builds a template through template(), adds packets with addEcgData and then
 * either draws the report and probes the background bitmap with dark, or reads the point count of
 * a lead. The size constants, config and dark come from PreviewTemplateFormatsTest, so the cells
 * here have the same geometry as the ones checked there.
 */
package com.dallatec.wave.preview;

import static com.dallatec.wave.preview.PreviewTemplateFormatsTest.GRID;
import static com.dallatec.wave.preview.PreviewTemplateFormatsTest.HEIGHT;
import static com.dallatec.wave.preview.PreviewTemplateFormatsTest.WIDTH;
import static com.dallatec.wave.preview.PreviewTemplateFormatsTest.config;
import static com.dallatec.wave.preview.PreviewTemplateFormatsTest.dark;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.dallatec.entity.ScaleBean;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;
import com.zalreren.entity.dictionary.PreviewPageEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The rules the templates draw by: the report slices of the columns, the gains, the paper speed,
 * the sweep of the live screen and the calibration packet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTemplateRulesTest {

    /**
     * 1 mV in raw units.
     */
    private static final short ONE_MV = 1048;

    /**
     * The result is cast to the 3x4 class, so if the factory returns another template for these
     * settings the test fails with a ClassCastException. The speed is set after config(), which
     * replaces the 25 mm/s set there.
     */
    private EcgPreviewTemplate12Lead3X4 template(PreviewPageEnum page, RecordOrderType order, float[] gains, LeadSpeedType speed) {
        ConfigBean configBean = config(order);
        configBean.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        configBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_3_4);
        configBean.getEcgSettingBean().setLeadSpeedType(speed);
        EcgPreviewTemplate12Lead3X4 template = (EcgPreviewTemplate12Lead3X4) MainEcgManager.getBaseEcgPreviewTemplate(
                RuntimeEnvironment.getApplication(), page, GRID, WIDTH, HEIGHT, configBean, gains, true, false, null, false);
        template.initParams();
        // Report pages are drawn in scroll mode, and every other page, such as the live drawing
        // page, in sweep mode.
        template.setEcgMode(page == PreviewPageEnum.PAGE_REPORT ? EcgShowModeEnum.MODE_SCROLL : EcgShowModeEnum.MODE_SWEEP);
        return template;
    }

    /**
     * Channel 3 (the first lead of the second column) is 0 in the first quarter of the packet and
     * 1 mV in the second.
     */
    private short[][] steppedPacket() {
        // There are 12 channels of 10000 samples. All are zero except the stretch set on channel 3
        // below.
        short[][] data = new short[12][10000];
        // The fill covers indices 2500 to 4999, because the end index is exclusive: the second
        // quarter of the packet.
        Arrays.fill(data[3], 2500, 5000, ONE_MV);
        return data;
    }

    @Test
    public void reportColumnsTakeTheirOwnSliceInOrderAndTheFirstWhenSynchronous() {
        EcgPreviewTemplate12Lead3X4 inOrder = template(PreviewPageEnum.PAGE_REPORT, RecordOrderType.ORDER_INORDER, new float[]{1, 1}, LeadSpeedType.FORMFEED_25);
        inOrder.addEcgData(steppedPacket());
        inOrder.drawEcgReport();
        // The same cell is probed on the synchronous template below; this works because both
        // templates are built with the same format and canvas size.
        RectF cell = inOrder.getLeadManager().getleadList().get(3).getRect();
        // 10 mm/mV at GRID px per mm gives 40 px for 1 mV.
        float oneMv = 10 * GRID;
        assertTrue(dark(inOrder.getBgBitmap(), cell.centerX(), cell.centerY() - oneMv));
        assertFalse(dark(inOrder.getBgBitmap(), cell.centerX(), cell.centerY()));

        EcgPreviewTemplate12Lead3X4 sync = template(PreviewPageEnum.PAGE_REPORT, RecordOrderType.ORDER_SYNC, new float[]{1, 1}, LeadSpeedType.FORMFEED_25);
        sync.addEcgData(steppedPacket());
        sync.drawEcgReport();
        assertTrue(dark(sync.getBgBitmap(), cell.centerX(), cell.centerY()));
        assertFalse(dark(sync.getBgBitmap(), cell.centerX(), cell.centerY() - oneMv));
    }

    @Test
    public void chestLeadsTakeTheSecondGain() {
        // The gains are {1, 2}. The test expects the first to apply to the limb lead at index 0
        // and the second to the chest lead at index 6.
        EcgPreviewTemplate12Lead3X4 template = template(PreviewPageEnum.PAGE_REPORT, RecordOrderType.ORDER_SYNC, new float[]{1, 2}, LeadSpeedType.FORMFEED_25);
        short[][] data = new short[12][10000];
        Arrays.fill(data[0], ONE_MV);
        Arrays.fill(data[6], ONE_MV);
        template.addEcgData(data);
        template.drawEcgReport();
        RectF limb = template.getLeadManager().getleadList().get(0).getRect();
        RectF chest = template.getLeadManager().getleadList().get(6).getRect();
        assertTrue(dark(template.getBgBitmap(), limb.centerX(), limb.centerY() - 10 * GRID));
        // At double gain 1 mV rises 20 * GRID = 80 px, and the next line checks that no trace is
        // left at the single-gain height of 40 px.
        assertTrue(dark(template.getBgBitmap(), chest.centerX(), chest.centerY() - 20 * GRID));
        assertFalse(dark(template.getBgBitmap(), chest.centerX(), chest.centerY() - 10 * GRID));
    }

    @Test
    public void reportTraceKeepsItsWidthAtFastSpeedsAndShrinksAtSlowOnes() {
        int[] columns = new int[3];
        LeadSpeedType[] speeds = {LeadSpeedType.FORMFEED_25, LeadSpeedType.FORMFEED_50, LeadSpeedType.FORMFEED_12_P_5};
        for (int i = 0; i < speeds.length; i++) {
            EcgPreviewTemplate12Lead3X4 template = template(PreviewPageEnum.PAGE_REPORT, RecordOrderType.ORDER_INORDER, new float[]{1, 1}, speeds[i]);
            template.addEcgData(new short[12][10000]);
            // The point count is read straight after addEcgData; no report is drawn, so the count
            // comes from adding the data alone.
            columns[i] = template.getLeadManager().getleadList().get(0).getPointColumns();
        }
        // 2500 samples a column: 250 px at 25 mm/s, cut to 1250 samples at 50 mm/s, 125 px at 12.5.
        assertEquals(250, columns[0], 1);
        // 50 mm/s would need twice the width for 2500 samples, so the test expects the data cut
        // rather than the trace widened; the count matches 25 mm/s within 1.
        assertEquals(columns[0], columns[1], 1);
        assertEquals(125, columns[2], 1);
    }

    @Test
    public void liveSweepWrapsAndKeepsAGapAheadOfTheTrace() {
        // The live drawing page puts the template in sweep mode through template().
        EcgPreviewTemplate12Lead3X4 template = template(PreviewPageEnum.PAGE_REAL_DRAW, RecordOrderType.ORDER_INORDER, new float[]{1, 1}, LeadSpeedType.FORMFEED_25);
        BaseEcgPreviewTemplate.LeadManager.Lead lead = template.getLeadManager().getleadList().get(0);
        // The cell width is truncated to whole pixels before the samples are sized from it.
        int width = (int) lead.getRect().width();
        // 0.1 px a sample: one and a half widths of samples.
        template.addEcgData(new short[12][width * 15]);
        // Once the sweep has wrapped, the lead holds a point for every pixel column of the cell
        // except an 8-pixel gap.
        assertEquals(width - 8, lead.getPointColumns());
        template.clearData();
        // clearData leaves the lead with no points, so the next packet starts a fresh sweep.
        assertEquals(0, lead.getPointColumns());
    }

    @Test
    public void rhythmStripDrawsTheRhythmLeadsChannelAcrossTheWidth() {
        ConfigBean configBean = config(RecordOrderType.ORDER_INORDER);
        configBean.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        configBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_12_3_4_1R);
        // With V2 as the first rhythm lead, the strip should draw the V2 channel and not a channel
        // picked by its position in the list.
        configBean.getEcgSettingBean().setRhythmLead1(LeadNameType.V2);
        BaseEcgPreviewTemplate template = MainEcgManager.getBaseEcgPreviewTemplate(RuntimeEnvironment.getApplication(),
                PreviewPageEnum.PAGE_REPORT, GRID, WIDTH, HEIGHT, configBean, new float[]{1, 1}, true, false, null, false);
        template.initParams();
        template.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
        short[][] data = new short[12][10000];
        // The channel index is taken from the enum's ordinal, so the test relies on LeadNameType
        // order matching the channel order of the packet.
        Arrays.fill(data[LeadNameType.V2.ordinal()], ONE_MV);
        template.addEcgData(data);
        template.drawEcgReport();
        // Index 12 is the first entry after the 12 leads, which is the rhythm strip.
        RectF strip = template.getLeadManager().getleadList().get(12).getRect();
        // The strip must reach the right edge of the canvas within half a pixel.
        assertEquals(WIDTH, strip.right, 0.5f);
        // 1 mV through the whole strip, the 10 s of all four columns.
        assertTrue(dark(template.getBgBitmap(), strip.left + 20, strip.centerY() - 10 * GRID));
        assertTrue(dark(template.getBgBitmap(), strip.right - 20, strip.centerY() - 10 * GRID));
        // The whole strip is at +1 mV, so its baseline at the middle must stay free of ink.
        assertFalse(dark(template.getBgBitmap(), strip.centerX(), strip.centerY()));
    }

    @Test
    public void calibrationReplacesOnePacketOfEveryLead() {
        // The synchronous order makes every column show the start of the packet, where the
        // calibration pulse lands.
        EcgPreviewTemplate12Lead3X4 template = template(PreviewPageEnum.PAGE_REPORT, RecordOrderType.ORDER_SYNC, new float[]{1, 1}, LeadSpeedType.FORMFEED_25);
        ScaleBean scaleBean = new ScaleBean();
        short[] pulse = new short[4000];
        Arrays.fill(pulse, ONE_MV);
        scaleBean.setDataArray(pulse);
        // The pulse holds 4000 samples of 1 mV, the same length as the packets added next.
        template.setScaleBean(scaleBean);
        template.addEcgData(new short[12][4000]);
        template.drawEcgReport();
        RectF cell = template.getLeadManager().getleadList().get(11).getRect();
        // Index 11 is the last lead of the 12. Finding the 1 mV pulse there shows the calibration
        // replaced the data of every lead, not just the first ones.
        assertTrue(dark(template.getBgBitmap(), cell.left + 20, cell.centerY() - 10 * GRID));
        // The next packet is the leads' own data again.
        template.addEcgData(new short[12][4000]);
        // Point columns are read only after a second zero packet, and the test expects about 200
        // of them, within 1.
        assertEquals(200, template.getLeadManager().getleadList().get(11).getPointColumns(), 1);
    }
}
