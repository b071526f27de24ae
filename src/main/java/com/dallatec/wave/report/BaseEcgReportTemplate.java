package com.dallatec.wave.report;

import android.content.Context;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;

/**
 * Base of the report pages of the special work modes (RR, HRV, Frank, drug test): an A4 page of
 * 10 pixels per millimetre (2970 x 2100 landscape, 2100 x 2970 portrait) drawn top to bottom with
 * the blocks of the routine reports (BaseEcgReportSmartTemplate); the measurement block depends
 * on the lead type.
 */
public abstract class BaseEcgReportTemplate extends BaseEcgReportSmartTemplate {

    /**
     * A4 at 10 pixels per millimetre (one small grid).
     */
    public static final int PAGE_LONG_SIDE = 2970;
    public static final int PAGE_SHORT_SIDE = 2100;

    public BaseEcgReportTemplate(Context context, boolean isLandScape, boolean drawGridBg, ConfigBean configBean) {
        // Landscape is 2970 wide by 2100 high; portrait swaps them.
        super(context, isLandScape ? PAGE_LONG_SIDE : PAGE_SHORT_SIDE, isLandScape ? PAGE_SHORT_SIDE : PAGE_LONG_SIDE,
                drawGridBg, configBean);
    }

    /**
     * 绘制诊断信息 of the given lead type.
     */
    public abstract void drawMacureResult(MacureResultBean bean, EcgSettingConfigEnum.LeadType leadType);

    /**
     * 绘制诊断信息 for the lead type of the settings.
     */
    @Override
    public void drawMacureResult(MacureResultBean bean) {
        // Passes on the lead type stored in the settings, so the page follows the configured type.
        drawMacureResult(bean, configBean.getEcgSettingBean().getLeadType());
    }

    /**
     * Patient header of the pages after the first: the fields of the simple header in lineCount
     * lines, in a bordered block of patientInfoHeight under the block before.
     */
    public void drawPatientInfoTopLandscapeSimpleDrugTest(PatientInfoBean bean, int lineCount) {
        int xStart = rect.left;
        int xEnd = rect.right;
        int yStart = currentBottomPosition + smartGrid;
        // The block is patientInfoHeight plus one pixel for the border; currentBottomPosition
        // moves so the next block starts under it.
        int yEnd = yStart + patientInfoHeight + ONE_PIXEL;
        currentBottomPosition = yEnd;
        ecgCanvas.drawLine(xStart, yStart - ONE_PIXEL, xEnd, yStart, ptLine);
        ecgCanvas.drawLine(xStart, yEnd - ONE_PIXEL, xEnd, yEnd, ptLine);

        String[] texts = patientInfoTexts(bean);
        // A lineCount below 1 is treated as one line.
        int lines = Math.max(1, lineCount);
        // Rounds up, for example 7 fields in 3 lines gives 3 per line: 3, 3 and 1.
        int perLine = (texts.length + lines - 1) / lines;
        for (int line = 0; line < lines; line++) {
            StringBuilder builder = new StringBuilder();
            for (int i = line * perLine; i < (line + 1) * perLine && i < texts.length; i++) {
                builder.append(texts[i]).append("    ");
            }
            // trim drops the separator after the last field; line n has its baseline (n + 1) text
            // heights below the top border.
            ecgCanvas.drawText(builder.toString().trim(), xStart + smartGrid, yStart + textHeight * (line + 1), ptText);
        }
    }
}
