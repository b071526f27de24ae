/*
 * Checks every manual thermal print template, built by reflection from the class in each parameter
 * row. Each template gets a lead list with the given number of normal and rhythm leads. A
 * PrintTask is set up around it with the config, the sensitivity and 25 mm/s, and is fed 3000 zero
 * samples on 18 channels. drawBitmap is then called until the task reports it has finished
 * drawing. The test takes the printer's bit data, checks that it covers one read of the task, and
 * checks that column 15 has ink on the trace row of every band. The bands are the leads followed
 * by the rhythm leads, and the band height is shared evenly among them.
 */
package com.dallatec.wave.thermal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallatec.entity.LeadBean;
import com.dallatec.print.thermal.PrintTask;
import com.lib.common.utils.SerializableUtils;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Each manual thermal format prints its leads and rhythm leads one band each: the task built the
 * way PrintManager builds it draws the data into its ring bitmap and hands the printer bit columns
 * with every band's trace.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualTemplatePrintTest {

    /**
     * Rows give the template class, its lead count and its rhythm lead count; their sum is the
     * number of bands checked.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> formats() {
        return Arrays.asList(new Object[][]{
                {ManualTemplate6Lead_3ch.class, 3, 0},
                {ManualTemplate6Lead_6ch.class, 6, 0},
                {ManualTemplate9Lead_3ch.class, 3, 0},
                {ManualTemplate9Lead_3ch_1rhy.class, 3, 1},
                {ManualTemplate9Lead_3ch_3rhy.class, 3, 3},
                {ManualTemplate9Lead_6chAdd3ch.class, 6, 0},
                {ManualTemplate9Lead_9ch.class, 9, 0},
                {ManualTemplate15Lead_3ch_3rhy.class, 3, 3},
                {ManualTemplate15Lead_6chAdd6chAdd3ch.class, 6, 0},
                {ManualTemplate15Lead_6chAdd6chAdd3ch_1rhy.class, 6, 1},
                {ManualTemplate15Lead_6chAdd9ch.class, 6, 0},
                {ManualTemplate18Lead_3ch.class, 3, 0},
                {ManualTemplate18Lead_6ch.class, 6, 0},
                {ManualTemplate18Lead_6ch_1rhy.class, 6, 1},
                {ManualTemplate18Lead_6ch_2rhy.class, 6, 2},
                {ManualTemplate18Lead_12chAdd6ch.class, 12, 0},
                {ManualTemplate18Lead_18ch.class, 18, 0},
        });
    }

    private final Class<? extends BaseThermalPrintTemplate> type;
    private final int leads;
    private final int rhythmLeads;

    public ManualTemplatePrintTest(Class<? extends BaseThermalPrintTemplate> type, int leads, int rhythmLeads) {
        this.type = type;
        this.leads = leads;
        this.rhythmLeads = rhythmLeads;
    }

    static ConfigBean config() {
        return SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
    }

    /**
     * Normal leads are named L0, L1, … with false as the last argument; rhythm leads are named R0,
     * R1, … with true and reuse the indices from 0.
     */
    static List<LeadBean> leads(int count, int rhythm) {
        List<LeadBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new LeadBean("L" + i, i, i, false));
        }
        for (int i = 0; i < rhythm; i++) {
            list.add(new LeadBean("R" + i, i, i, true));
        }
        return list;
    }

    /**
     * A task as PrintManager.printByThermalManualMode makes it.
     */
    static PrintTask task(BaseThermalPrintTemplate template, ConfigBean configBean, float[] sensitivity) {
        PrintTask task = new PrintTask(template);
        task.setConfigBean(configBean);
        task.setSensitivity(sensitivity);
        task.setSpeed(25);
        return task;
    }

    static void drawAll(PrintTask task) {
        // The 1000-step cap ends the loop if a task never reports finished; the drawn-count
        // assertion then fails instead of the test hanging.
        for (int step = 0; step < 1000 && !task.IsDrawFinished(); step++) {
            task.drawBitmap();
        }
    }

    /**
     * Row of the trace of a flat band: the band's middle, 25 dots down and the path's 5 dots.
     */
    static int traceRow(int band, int bands) {
        // voltageBlock is half a band: the bitmap height minus a margin at top and bottom, split
        // over the bands and halved.
        float voltageBlock = (PrintTask.getBitmapHeight() - PrintTask.getMnPaperBrighe() * 2.0f) / bands / 2.0f;
        // Band b's middle lies at the top margin plus (2b + 1) half-bands. With 3 bands, band 1 is
        // 3 half-bands below the margin, before the fixed offset is added.
        return (int) (voltageBlock + voltageBlock * 2 * band + PrintTask.getMnPaperBrighe()) + 30;
    }

    /**
     * Each printed column takes height / 8 bytes. Row r is in byte r / 8 of its column, with the
     * highest bit first: row 10 is byte 1, mask 0x80 >>> 2 = 0x20.
     */
    static boolean inked(BaseThermalPrintTemplate.BitData bitData, int column, int row) {
        int bytesPerColumn = PrintTask.getBitmapHeight() / 8;
        return (bitData.getData()[column * bytesPerColumn + row / 8] & (0x80 >>> (row % 8))) != 0;
    }

    static boolean inkedNear(BaseThermalPrintTemplate.BitData bitData, int column, int row) {
        // Accepts ink anywhere from 2 rows above to 1 row below the computed row, which absorbs
        // rounding in the band arithmetic.
        for (int r = row - 2; r <= row + 1; r++) {
            if (inked(bitData, column, r)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void printsEveryBand() throws Exception {
        ConfigBean configBean = config();
        float[] sensitivity = {1, 1};
        // getConstructor finds only a public constructor with exactly these parameter types; a
        // template without one fails with NoSuchMethodException.
        BaseThermalPrintTemplate template = type.getConstructor(ConfigBean.class, List.class, int.class, float[].class, float.class, long.class)
                .newInstance(configBean, leads(leads, rhythmLeads), 10, sensitivity, 25f, 0L);
        PrintTask task = task(template, configBean, sensitivity);
        // 18 channels are supplied whatever the template's band count, so every template finds
        // data for its leads.
        task.addData(new short[18][3000], true);
        drawAll(task);
        // The task must report all 3000 samples drawn, not a partial count.
        assertEquals(3000, task.getDrawDataNum());

        BaseThermalPrintTemplate.BitData bitData = template.getBitData2(task);
        // The bit data must span exactly one read of the task.
        assertEquals(task.getOneReadNum(), bitData.getnRead());
        int bands = leads + rhythmLeads;
        for (int band = 0; band < bands; band++) {
            // The failure message names the template and the band, so the failing row of the
            // parameters can be seen at once.
            assertTrue(type.getSimpleName() + " band " + band, inkedNear(bitData, 15, traceRow(band, bands)));
        }
    }
}
