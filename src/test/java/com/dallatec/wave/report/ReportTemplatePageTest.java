/*
 * Checks a full report page for the RR and Frank work modes, one parameterized run for each. The
 * page object is built for the format, then the title, the patient block and an empty result block
 * are drawn in that order. Those draws set currentBottomPosition, from which the test derives the
 * top of the ECG area, before drawing zero data as the ECG image. It then checks that the bitmap
 * has the long and short A4 sides and scans the ECG area row by row. It counts each band of rows
 * that is dark across the sampled width as one strip.
 */
package com.dallatec.wave.report;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.beldenex.entity.PatientInfoBean;
import com.lib.common.utils.SerializableUtils;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.manager.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * A report page of the RR and the Frank work modes: title, patient, result block and then the
 * strips of the mode's format under them on the A4 page.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTemplatePageTest {

    /**
     * Rows give the format, the number of data channels passed to drawEcgImage, and the number of
     * flat strips expected on the page.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        return Arrays.asList(new Object[][]{
                {LeadShowStyleType.FORMAT_RHYTHM_ONE_RR, 12, 1},
                {LeadShowStyleType.FORMAT_FRANK, 3, 3},
        });
    }

    private final LeadShowStyleType format;
    private final int channels;
    private final int strips;

    public ReportTemplatePageTest(LeadShowStyleType format, int channels, int strips) {
        this.format = format;
        this.channels = channels;
        this.strips = strips;
    }

    /**
     * Uses the same under-90 threshold on every channel as the preview tests' helper, but takes a
     * packed pixel instead of coordinates.
     */
    private static boolean dark(int pixel) {
        return Color.red(pixel) < 90 && Color.green(pixel) < 90 && Color.blue(pixel) < 90;
    }

    @Test
    public void drawsThePageWithTheStripsOfTheFormat() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigBean configBean = SerializableUtils.copy(SettingManager.getInstance().getConfigBeanTemp());
        configBean.getEcgSettingBean().setLeadType(LeadType.LEAD_12);
        configBean.getEcgSettingBean().setLeadShowStyleType(format);
        configBean.getEcgSettingBean().setLeadSpeedType(LeadSpeedType.FORMFEED_25);
        // Only FORMAT_FRANK gets the Frank page; any other format takes the RR page.
        BaseEcgReportTemplate page = format == LeadShowStyleType.FORMAT_FRANK
                ? new EcgReportTemplateFrank(context, true, true, configBean)
                : new EcgReportTemplateRR(context, true, true, configBean);
        PatientInfoBean patient = new PatientInfoBean();
        patient.setPatientNumber("P0001");
        patient.setArchivesName("Test");
        page.drawTitleInfo("ECG");
        page.drawPatientInfoTop(patient);
        // The result block is drawn with no measurement result, only so that the header ends where
        // a real page's would.
        page.drawMacureResult(null, LeadType.LEAD_12);
        // Read after the three header draws and before the ECG image, since the header draws are
        // what set the bottom position.
        int ecgTop = page.currentBottomPosition + 2;
        int ecgLeft = page.rect.left + page.smartGrid;
        // The area stops above the bottom information block, extended by three smartGrid steps.
        int ecgBottom = page.rect.bottom - page.bottomInfoHeight + page.smartGrid * 3;
        // The data is zero, so each strip is a straight line that fills a few whole pixel rows.
        page.drawEcgImage(new float[]{1, 1}, new short[channels][10000], true, Collections.singletonList("00:00"));

        Bitmap bitmap = page.getBgEcg();
        assertEquals(BaseEcgReportTemplate.PAGE_LONG_SIDE, bitmap.getWidth());
        // Width is the long side and height the short side, so the page is drawn landscape.
        assertEquals(BaseEcgReportTemplate.PAGE_SHORT_SIDE, bitmap.getHeight());
        // The flat strips: rows of the ECG area dark along the 250 mm of 10 s at 25 mm/s.
        int found = 0;
        boolean previous = false;
        // Keeps 5 px inside the top and bottom of the ECG area.
        for (int y = ecgTop + 5; y < ecgBottom - 5; y++) {
            int darkCount = 0;
            int samples = 0;
            // Samples x from ecgLeft + 80 up to, but not including, ecgLeft + 2500 in steps of 20.
            // That is 80, 100, …, 2480, which makes 121 samples per row.
            for (int x = ecgLeft + 80; x < ecgLeft + 2500; x += 20, samples++) {
                if (dark(bitmap.getPixel(x, y))) {
                    darkCount++;
                }
            }
            // A row is part of a strip when more than 90% of its samples are dark, which means at
            // least 109 of the 121.
            boolean strip = darkCount > samples * 0.9;
            // Only a rising edge is counted, so a trace several rows thick adds one strip, not one
            // per row.
            if (strip && !previous) {
                found++;
            }
            previous = strip;
        }
        assertEquals(strips, found);
    }
}
