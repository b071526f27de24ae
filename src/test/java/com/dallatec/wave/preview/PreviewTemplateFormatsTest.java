/*
 * Checks, for each lead format in the settings, the preview template that MainEcgManager builds
 * for a report page. The parameterized runner builds one test instance per row of formats() and
 * then runs drawsEveryLeadOverItsCell on it. That test sets the lead type and format on a settings
 * bean, asks the factory for a template and checks its exact class. It then feeds all-zero data,
 * draws the report and inspects the lead cells and the background bitmap. The size constants and
 * the static helpers config and dark are also imported by PreviewTemplateRulesTest, so a change
 * here changes those tests too.
 */
package com.dallatec.wave.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.lib.common.utils.SerializableUtils;
import com.main.manager.MainEcgManager;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.RecordOrderType;
import com.taltarex.manager.SettingManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Each lead format of the settings, through the template MainEcgManager builds for it: the leads
 * lie in the rows and columns the format gives (rhythm strips across the width) and each lead
 * draws its trace over its whole cell of a report page.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTemplateFormatsTest {

    /**
     * Pixel size of the canvas handed to the template factory, shared by static import with the
     * rules test.
     */
    static final int WIDTH = 1020;
    static final int HEIGHT = 600;
    /**
     * The tests take 10 * GRID pixels as 1 mV at gain 1, so with 10 mm/mV a grid step of 4 px is
     * one millimetre and 1 mV is 40 px.
     */
    static final float GRID = 4f;

    /**
     * Each run is named by its first value, the format, so a failing run names the format.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> formats() {
        // Row values are the format, the lead type set with it, the exact template class expected,
        // the expected size of the lead list with rhythm strips included, and the expected number
        // of distinct left edges. For FORMAT_12_3_4_3R that is 12 + 3 = 15 leads but only 4 left
        // edges, so the strips must share a left edge with a column.
        return Arrays.asList(new Object[][]{
                {LeadShowStyleType.FORMAT_9_9_1, LeadType.LEAD_9, EcgPreviewTemplate9lead9X1.class, 9, 1},
                {LeadShowStyleType.FORMAT_9_3_3, LeadType.LEAD_9, EcgPreviewTemplate9lead3X3.class, 9, 3},
                {LeadShowStyleType.FORMAT_9_3_3_1R, LeadType.LEAD_9, EcgPreviewTemplate9lead3X3Add1R.class, 10, 3},
                {LeadShowStyleType.FORMAT_9_3_3_3R, LeadType.LEAD_9, EcgPreviewTemplate9lead3X3Add3R.class, 12, 3},
                {LeadShowStyleType.FORMAT_9_6_3, LeadType.LEAD_9, EcgPreviewTemplate9lead6Add3.class, 9, 2},
                {LeadShowStyleType.FORMAT_12_12_1, LeadType.LEAD_12, EcgPreviewTemplate12Lead12X1.class, 12, 1},
                {LeadShowStyleType.FORMAT_12_6_2, LeadType.LEAD_12, EcgPreviewTemplate12Lead6X2.class, 12, 2},
                {LeadShowStyleType.FORMAT_12_6_2_1R, LeadType.LEAD_12, EcgPreviewTemplate12Lead6X2Add1R.class, 13, 2},
                {LeadShowStyleType.FORMAT_12_3_4, LeadType.LEAD_12, EcgPreviewTemplate12Lead3X4.class, 12, 4},
                {LeadShowStyleType.FORMAT_12_3_4_1R, LeadType.LEAD_12, EcgPreviewTemplate12Lead3X4Add1R.class, 13, 4},
                {LeadShowStyleType.FORMAT_12_3_4_3R, LeadType.LEAD_12, EcgPreviewTemplate12Lead3X4Add3R.class, 15, 4},
                {LeadShowStyleType.FORMAT_15_6_9, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead6Add9.class, 15, 2},
                {LeadShowStyleType.FORMAT_15_15_1, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead15X1.class, 15, 1},
                {LeadShowStyleType.FORMAT_15_6_6_3, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead6Add6Add3.class, 15, 3},
                {LeadShowStyleType.FORMAT_15_6_6_3_1R, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead6Add6Add3Add1R.class, 16, 3},
                {LeadShowStyleType.FORMAT_15_3_5, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead3X5.class, 15, 5},
                {LeadShowStyleType.FORMAT_15_3_5_1R, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead3X5Add1R.class, 16, 5},
                {LeadShowStyleType.FORMAT_15_3_5_3R, LeadType.LEAD_15_STANDARD_RIGHT, EcgPreviewTemplate15lead3X5Add3R.class, 18, 5},
                {LeadShowStyleType.FORMAT_18_12_1_6_1, LeadType.LEAD_18, EcgPreviewTemplate18lead12Add6.class, 18, 2},
                {LeadShowStyleType.FORMAT_18_18_1, LeadType.LEAD_18, EcgPreviewTemplate18lead18X1.class, 18, 1},
                {LeadShowStyleType.FORMAT_18_6_2_6_1, LeadType.LEAD_18, EcgPreviewTemplate18lead6X2Add6X1.class, 18, 3},
                {LeadShowStyleType.FORMAT_18_6_2_6_1_2R, LeadType.LEAD_18, EcgPreviewTemplate18lead6X2Add6X1Add2R.class, 20, 3},
                {LeadShowStyleType.FORMAT_18_6_3_1R, LeadType.LEAD_18, EcgPreviewTemplate18lead6X3Add1R.class, 19, 3},
                {LeadShowStyleType.FORMAT_18_3_6, LeadType.LEAD_18, EcgPreviewTemplate18Lead3X6.class, 18, 6},
                {LeadShowStyleType.FORMAT_RHYTHM_ONE_RR, LeadType.LEAD_12, EcgPreviewTemplate1R.class, 1, 1},
                {LeadShowStyleType.FORMAT_RHYTHM_THREE_RR, LeadType.LEAD_12, EcgPreviewTemplate3R.class, 3, 1},
        });
    }

    private final LeadShowStyleType format;
    private final LeadType leadType;
    private final Class<?> type;
    /**
     * Compared with the lead list size, so it counts rhythm strips as well as the leads.
     */
    private final int leads;
    /**
     * Compared with the number of distinct integer left edges of the cells, not with any count the
     * template reports.
     */
    private final int columns;

    /**
     * Called by the parameterized runner with one row of formats() in its listed order.
     */
    public PreviewTemplateFormatsTest(LeadShowStyleType format, LeadType leadType, Class<?> type, int leads, int columns) {
        this.format = format;
        this.leadType = leadType;
        this.type = type;
        this.leads = leads;
        this.columns = columns;
    }

    /**
     * The settings of the app with the given record order, 25 mm/s and 10 mm/mV.
     */
    static ConfigBean config(RecordOrderType order) {
        // The test works on the result of SerializableUtils.copy rather than on the bean that
        // SettingManager holds, and every test sets its own fields on it.
        ConfigBean configBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
        configBean.getRecordSettingBean().setRecordOrderType(order);
        // Callers may override this speed afterwards, as the template helper of the rules test
        // does.
        configBean.getEcgSettingBean().setLeadSpeedType(LeadSpeedType.FORMFEED_25);
        configBean.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_MANUAL);
        return configBean;
    }

    /**
     * A pixel counts as trace ink only when red, green and blue are all below 90. So (40, 40, 40)
     * is dark, while (255, 0, 0) is not, because its red channel fails. The coordinates are
     * truncated to int before the lookup.
     */
    static boolean dark(Bitmap bitmap, float x, float y) {
        int pixel = bitmap.getPixel((int) x, (int) y);
        return Color.red(pixel) < 90 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
    }

    @Test
    public void drawsEveryLeadOverItsCell() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigBean configBean = config(RecordOrderType.ORDER_INORDER);
        configBean.getEcgSettingBean().setLeadType(leadType);
        configBean.getEcgSettingBean().setLeadShowStyleType(format);
        // The factory picks the template class from the format and lead type in configBean, and
        // draws at GRID px per step on a WIDTH x HEIGHT canvas with gains {1, 1}.
        BaseEcgPreviewTemplate template = MainEcgManager.getBaseEcgPreviewTemplate(context, PreviewPageEnum.PAGE_REPORT, GRID,
                WIDTH, HEIGHT, configBean, new float[]{1, 1}, true, false, null, false);
        // Compares exact classes, so a subclass of the expected template would fail the test.
        assertEquals(type, template.getClass());
        template.initParams();
        template.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
        // There are 18 channels, enough for the largest lead type. The samples are all zero, so
        // each lead is a flat line on its baseline, which the centerY probes below rely on.
        template.addEcgData(new short[18][10000]);
        template.drawEcgReport();

        // Leads come back from the lead manager in list order, with any rhythm strips included.
        List<BaseEcgPreviewTemplate.LeadManager.Lead> leadList = template.getLeadManager().getleadList();
        assertEquals(leads, leadList.size());
        TreeSet<Integer> lefts = new TreeSet<>();
        for (BaseEcgPreviewTemplate.LeadManager.Lead lead : leadList) {
            RectF cell = lead.getRect();
            // Truncating to int puts cells whose left edges differ only by a fraction in the same
            // column.
            lefts.add((int) cell.left);
            // The flat trace runs on the middle line of the cell from its left to its right end.
            assertTrue(format + " " + cell, dark(template.getBgBitmap(), cell.left + 2, cell.centerY()));
            // The right-hand probe sits 3 px in from the cell's right edge, while the left-hand
            // one sits 2 px in.
            assertTrue(format + " " + cell, dark(template.getBgBitmap(), cell.right - 3, cell.centerY()));
        }
        // For FORMAT_12_3_4 the 12 cells must fall on exactly 4 left edges, one per column.
        assertEquals(columns, lefts.size());
    }
}
