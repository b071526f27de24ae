/*
 * Draws the routine report page. drawEcgImage renders the full rhythm trace with its time ruler
 * and an optional drug-test label, then moves currentBottomPosition to the trace's bottom edge.
 * drawMacureResult reads that position to lay out a 730-pixel results block beneath the trace. The
 * block holds up to three sections, each switched on by an entry of the report settings list:
 * measurements with units, Minnesota codes and wrapped diagnosis lines, followed by a confirm line
 * with an optional decoded signature bitmap. Title, patient and footer text go through base-class
 * helpers, and the two setters take effect only if they run before drawEcgImage.
 */
package com.dallatec.wave.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.lib.common.util.BitmapUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class EcgReportSmartTemplateRoutine extends BaseEcgReportSmartTemplate {
    /**
     * Optional label drawn near the top-left of the trace by drawEcgImage; null or empty draws
     * nothing.
     */
    private String drugTestTimePointText;
    /**
     * Handed to the preview-template factory in drawEcgImage.
     */
    private boolean ifHaveReportRth;
    /**
     * Start point handed to the time ruler; it stays 0 unless set.
     */
    private float timerRulerStartTime;

    public EcgReportSmartTemplateRoutine(Context context, boolean ifPositve, boolean ifHaveNextBeat,
                                         ConfigBean configBean, boolean ifHaveReportRth) {
        // An A4 landscape page, as the other report pages (ifPositve is not drawn); ifHaveReportRth
        // is kept in this class for drawEcgImage.
        super(context, BaseEcgReportTemplate.PAGE_LONG_SIDE, BaseEcgReportTemplate.PAGE_SHORT_SIDE, ifHaveNextBeat, configBean);
        // Here patientInfoHeight sizes the results block under the trace: drawMacureResult adds it
        // to the block's start to advance currentBottomPosition, and uses it to place the confirm
        // line.
        patientInfoHeight = 730;
        // The footer band is a single grid tall.
        bottomInfoHeight = smartGrid;
        // The waveform takes the page under the title, above the results area and the two footer lines.
        drawHeight -= patientInfoHeight + largeGrid * 5;
        this.ifHaveReportRth = ifHaveReportRth;
    }

    /**
     * Must be called before drawEcgImage, which passes the value to drawTimeRuler.
     */
    public void setTimerRulerStartTime(float timerRulerStartTime) {
        this.timerRulerStartTime = timerRulerStartTime;
    }

    @Override
    public void drawTitleInfo(String title) {
        super.drawTitleInfoBase(title);
    }

    @Override
    public void drawPatientInfoTop(PatientInfoBean patientInfo) {
        // ptText is shared by all text drawing, so bold and size are reset before the multi-column
        // patient block.
        ptText.setFakeBoldText(false);
        ptText.setTextSize(TEXT_SIZE_NORMAL);
        super.drawPatientInfoTopLandscapeMulColume(patientInfo);
    }

    /**
     * Starts the results block one grid under currentBottomPosition, which drawEcgImage leaves at
     * the trace's bottom, so the block lands below the waveform when that call came first.
     * Measurements sit 1130 pixels in from the page's left edge (380 plus 750), and the diagnosis
     * column sits 750 pixels further right.
     */
    @Override
    public void drawMacureResult(MacureResultBean macureResult) {
        ptText.setTextSize(TEXT_SIZE_NORMAL);
        int nextPosition = rect.left + 380;
        int rightPosition = rect.right;
        int startPosition = currentBottomPosition + smartGrid;
        // Chained assignment: currentBottomPosition jumps past the whole block so later bands
        // start below it; with currentBottomPosition 900 and smartGrid 20 the block starts at 920,
        // and both values become 730 + 920 + 2 = 1652.
        int bottomPosition = currentBottomPosition = patientInfoHeight + startPosition + 2;
        currentLeftPosition = nextPosition;
        int startX = nextPosition + 750;
        // Text rows are one large grid apart, and the section headers sit on startY itself.
        int startY = startPosition + largeGrid;

        // 开始绘制
        ecgCanvas.save();
        // Each section's switch is read by the enum constant's ordinal, so the list must hold one
        // entry per ReportSetting constant, in declaration order.
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        if (reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()) {
            AiResultBean aiResultBeanTemp = null;
            boolean ifAiResult = false;
            if (macureResult != null && macureResult.getAiResultBean() != null) {
                aiResultBeanTemp = macureResult.getAiResultBean();
                ifAiResult = true;
            }
            int startXMeasure = startX;
            // Each row has three columns: the label at startX, the value four large grids right of
            // it and the unit twelve large grids right of it; labels and units are drawn whatever
            // the data, and only the value column varies.
            int startXMeasureValue = startXMeasure + 4 * largeGrid;
            int startXMeasureUnit = startXMeasure + 12 * largeGrid;
            ecgCanvas.drawText("< " + context.getString(R.string.setting_text_report_setting_report_measure_result) + "  >", startX, startY, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_hr), startXMeasure, startY + largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_p), startXMeasure, startY + 2 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_pr), startXMeasure, startY + 3 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_qrs), startXMeasure, startY + 4 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_qtqtc), startXMeasure, startY + 5 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_pqrst), startXMeasure, startY + 6 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_rv5sv1), startXMeasure, startY + 7 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_rv5plussv1), startXMeasure, startY + 8 * largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_rv6sv2), startXMeasure, startY + 9 * largeGrid, ptText);
            // There are three value cases: a pacemaker result shows dashes, any other AI result
            // shows numbers, and no AI result leaves only the colons.
            if (ifAiResult) {
                if (EcgDataManager.checkIfPacemaker(aiResultBeanTemp)) {
                    ecgCanvas.drawText("       : --", startXMeasureValue, startY + largeGrid, ptText);
                    ecgCanvas.drawText(": --", startXMeasureValue, startY + 2 * largeGrid, ptText);
                    ecgCanvas.drawText(" : --", startXMeasureValue, startY + 3 * largeGrid, ptText);
                    ecgCanvas.drawText(" : --", startXMeasureValue, startY + 4 * largeGrid, ptText);
                    ecgCanvas.drawText(": -- / --", startXMeasureValue, startY + 5 * largeGrid, ptText);
                    ecgCanvas.drawText(" : --/ --/ --", startXMeasureValue, startY + 6 * largeGrid, ptText);
                    ecgCanvas.drawText(": -- / --", startXMeasureValue, startY + 7 * largeGrid, ptText);
                    ecgCanvas.drawText(" : --", startXMeasureValue, startY + 8 * largeGrid, ptText);
                    ecgCanvas.drawText(" : -- / --", startXMeasureValue, startY + 9 * largeGrid, ptText);
                } else {
                    // Only the padding before each colon differs between the two branches; the
                    // numbers are formatted the same way in both.
                    if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode() == SystemSettingConfigEnum.LanguageMode.CHINESE) {
                        // 避免中英文夹杂排版歪特殊处理
                        ecgCanvas.drawText(String.format("  : %d", aiResultBeanTemp.getHR()), startXMeasureValue, startY + largeGrid, ptText);
                        ecgCanvas.drawText(String.format("  : %d", aiResultBeanTemp.getPd()), startXMeasureValue, startY + 2 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format("  : %d", aiResultBeanTemp.getPR()), startXMeasureValue, startY + 3 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format("  : %d", aiResultBeanTemp.getQRS()), startXMeasureValue, startY + 4 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format("        : %d / %d", aiResultBeanTemp.getQT(), aiResultBeanTemp.getQTc()), startXMeasureValue, startY + 5 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format("        : %d/ %d/ %d", aiResultBeanTemp.getPAxis(), aiResultBeanTemp.getQRSAxis(), aiResultBeanTemp.getTAxis()), startXMeasureValue, startY + 6 * largeGrid, ptText);
                        // Amplitudes are divided by 1000 and printed to three decimals beside the
                        // mV unit, so RV5 1250 and SV1 830 print as 1.250 / 0.830, and their sum
                        // as 2.080.
                        ecgCanvas.drawText(String.format("        : %.3f / %.3f", (float) aiResultBeanTemp.getRV5() / 1000, (float) aiResultBeanTemp.getSV1() / 1000), startXMeasureValue, startY + 7 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format("        : %.3f", (float) aiResultBeanTemp.getRV5() / 1000 + (float) aiResultBeanTemp.getSV1() / 1000), startXMeasureValue, startY + 8 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format("        : %.3f / %.3f", (float) aiResultBeanTemp.getRV6() / 1000, (float) aiResultBeanTemp.getSV2() / 1000), startXMeasureValue, startY + 9 * largeGrid, ptText);
                    } else {
                        // 其他的语言
                        ecgCanvas.drawText(String.format(" : %d", aiResultBeanTemp.getHR()), startXMeasureValue, startY + largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %d", aiResultBeanTemp.getPd()), startXMeasureValue, startY + 2 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %d", aiResultBeanTemp.getPR()), startXMeasureValue, startY + 3 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %d", aiResultBeanTemp.getQRS()), startXMeasureValue, startY + 4 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %d / %d", aiResultBeanTemp.getQT(), aiResultBeanTemp.getQTc()), startXMeasureValue, startY + 5 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %d/ %d/ %d", aiResultBeanTemp.getPAxis(), aiResultBeanTemp.getQRSAxis(), aiResultBeanTemp.getTAxis()), startXMeasureValue, startY + 6 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %.3f / %.3f", (float) aiResultBeanTemp.getRV5() / 1000, (float) aiResultBeanTemp.getSV1() / 1000), startXMeasureValue, startY + 7 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %.3f", (float) aiResultBeanTemp.getRV5() / 1000 + (float) aiResultBeanTemp.getSV1() / 1000), startXMeasureValue, startY + 8 * largeGrid, ptText);
                        ecgCanvas.drawText(String.format(" : %.3f / %.3f", (float) aiResultBeanTemp.getRV6() / 1000, (float) aiResultBeanTemp.getSV2() / 1000), startXMeasureValue, startY + 9 * largeGrid, ptText);
                    }
                }
            } else {
                ecgCanvas.drawText("       : ", startXMeasureValue, startY + largeGrid, ptText);
                ecgCanvas.drawText(" : ", startXMeasureValue, startY + 2 * largeGrid, ptText);
                ecgCanvas.drawText(": ", startXMeasureValue, startY + 3 * largeGrid, ptText);
                ecgCanvas.drawText(" : ", startXMeasureValue, startY + 4 * largeGrid, ptText);
                ecgCanvas.drawText(" : ", startXMeasureValue, startY + 5 * largeGrid, ptText);
                ecgCanvas.drawText(" : ", startXMeasureValue, startY + 6 * largeGrid, ptText);
                ecgCanvas.drawText(": ", startXMeasureValue, startY + 7 * largeGrid, ptText);
                ecgCanvas.drawText(" : ", startXMeasureValue, startY + 8 * largeGrid, ptText);
                ecgCanvas.drawText(" : ", startXMeasureValue, startY + 9 * largeGrid, ptText);
            }
            ecgCanvas.drawText("bpm", startXMeasureUnit, startY + largeGrid, ptText);
            ecgCanvas.drawText("ms", startXMeasureUnit, startY + 2 * largeGrid, ptText);
            ecgCanvas.drawText("ms", startXMeasureUnit, startY + 3 * largeGrid, ptText);
            ecgCanvas.drawText("ms", startXMeasureUnit, startY + 4 * largeGrid, ptText);
            ecgCanvas.drawText("ms", startXMeasureUnit, startY + 5 * largeGrid, ptText);
            ecgCanvas.drawText("\u00B0", startXMeasureUnit, startY + 6 * largeGrid, ptText);
            ecgCanvas.drawText("mV", startXMeasureUnit, startY + 7 * largeGrid, ptText);
            ecgCanvas.drawText("mV", startXMeasureUnit, startY + 8 * largeGrid, ptText);
            ecgCanvas.drawText("mV", startXMeasureUnit, startY + 9 * largeGrid, ptText);
        }
        // 绘制minnesota代码
        if (reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.MINNESOTA.ordinal()).isValue()) {
            // A tab-space-tab separator follows each code, including the last one; with no result
            // or no codes the label is still drawn with an empty value.
            StringBuffer mineSotaResult = new StringBuffer();
            if (macureResult != null && macureResult.getAiResultBean() != null) {
                AiResultBean aiResult = macureResult.getAiResultBean();
                if (aiResult.getAiResultDiagnosisBean() != null) {
                    String[] minesStringSet = aiResult.getAiResultDiagnosisBean().getMinnesotacodes();
                    if (minesStringSet != null && minesStringSet.length > 0) {
                        for (int i = 0; i < minesStringSet.length; i++) {
                            mineSotaResult.append(minesStringSet[i]);
                            mineSotaResult.append("\t \t");
                        }
                    }
                }
            }
            ecgCanvas.save();
            // StaticLayout draws at the canvas origin, so the canvas is shifted to the measurement
            // column, two rows under the last measurement row (row 9 to row 11), and restored
            // afterwards.
            ecgCanvas.translate(startX, startY + 11 * largeGrid);
            String diagnosis = String.format("%s : %s", context.getString(R.string.print_minnesota_code), mineSotaResult.toString());
            // The text wraps at nineteen large grids wide, with no extra line spacing.
            StaticLayout sl = new StaticLayout(diagnosis, new TextPaint(ptText), 19 * largeGrid, Layout.Alignment.ALIGN_NORMAL, (float) 1.0, (float) 0.0, false);
            sl.draw(ecgCanvas);
            ecgCanvas.restore();
        }

        // The diagnosis column sits 750 pixels right of the measurement column; startX is moved
        // back once this section is done.
        startX += 750;
        // 绘制自动的分析结果结果
        if (reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.DIAGNOSIS.ordinal()).isValue()) {
            StringBuilder sb = new StringBuilder();
            // row counts the lines drawn across all diagnosis strings, so each new line falls one
            // large grid under the previous one and the first falls one grid under the header.
            int row = 0;
            if (macureResult != null && macureResult.getAiResultBean() != null) {
                ecgCanvas.save();
                ecgCanvas.drawText("< " + context.getString(R.string.print_analysis_result) + " >", startX, startY, ptText);
                AiResultBean aiResultBean = macureResult.getAiResultBean();
                List<String> analysisResultList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                int perLineWordNumber = 600; // 设置单行宽度600个像素
                if (analysisResultList != null && analysisResultList.size() > 0) {
                    for (int i = 0; i < analysisResultList.size(); i++) {
                        // breakText counts how many leading characters fit in 600 pixels, and that
                        // count is then used as a fixed chunk size for the whole string.
                        int calNumber = ptText.breakText(analysisResultList.get(i), 0, analysisResultList.get(i).length(), true, perLineWordNumber, null);
                        // 计算生成的行数
                        int lineCount = analysisResultList.get(i).length() / calNumber;
                        // Ceiling division: a 25-character string with 10 characters per line
                        // gives 25 / 10 = 2, and since 25 > 20 the count becomes 3, drawn as
                        // characters 0-10, 10-20 and 20-25.
                        if (analysisResultList.get(i).length() > lineCount * calNumber) {
                            lineCount += 1;
                        }
                        // 直接画
                        for (int j = 0; j < lineCount; j++) {
                            row += 1;
                            // The last chunk runs to the end of the string, taking the remainder,
                            // which can be shorter than calNumber.
                            if (j + 1 >= lineCount) {
                                String drawStr = analysisResultList.get(i).substring(j * calNumber, analysisResultList.get(i).length());
                                ecgCanvas.drawText(drawStr, startX, startY + largeGrid * row, ptText);
                            } else {
                                String drawStr = analysisResultList.get(i).substring(j * calNumber, (j + 1) * calNumber);
                                ecgCanvas.drawText(drawStr, startX, startY + largeGrid * row, ptText);
                            }
                        }
                    }
                }
            }
            ecgCanvas.restore();
        }

        startX -= 750;
        // The confirm label has an empty value, leaving room for a signature; its baseline is at
        // startY + 730 minus four large grids.
        ecgCanvas.drawText(String.format("%s : %s", context.getString(R.string.print_report_to_confirm), ""), startX, startY + patientInfoHeight - largeGrid * 4, ptText);
        // 绘制阅诊医生的签名
        if (macureResult != null && macureResult.getAiResultBean() != null && macureResult.getAiResultBean().getSignPicture() != null) {
            // The signature starts 20 pixels after the measured width of the label.
            float nameDoctorWidth = ptText.measureText(String.format("%s : %s", context.getString(R.string.print_report_to_confirm), ""));
            Bitmap br = BitmapUtil.bytesToBimap(macureResult.getAiResultBean().getSignPicture());
            // A signature that does not decode is skipped.
            if (br != null) {
                // 设置密度
                br.setDensity(320);
                // Scaled to 200 by 100 pixels; its top goes at bottomPosition minus four grids
                // minus 20, which works out to largeGrid + 18 pixels above the confirm label's
                // baseline.
                Bitmap signBitmap = BitmapUtil.scaleTo(br, 200, 100);
                if (signBitmap != null) {
                    ecgCanvas
                            .drawBitmap(signBitmap, startX + nameDoctorWidth + 20,
                                    bottomPosition - 4 * largeGrid - 20, ptText);
                    // 回收
                    br.recycle();
                }
            }
        }
    }

    /**
     * Renders the full trace through a preview template sized by the drawWidth and drawHeight
     * fields, adds a time ruler, copies the result onto the page and records its bottom edge.
     * ecgData must be non-null with at least one lead, since the length of lead 0 sizes the ruler.
     */
    @Override
    public void drawEcgImage(float[] bgData, short[][] ecgData, boolean ifAverageMode, List<String> macureResultVector) {
        // The waveform is inset by a fifth of a grid horizontally and starts a grid under the title.
        int startXPosition = smartGrid / 5;
        // 绘图时将gridSize进行微调
        float drawGridSize = smartGrid * 1.02583F;
        int startYPosition = currentBottomPosition + smartGrid;// 初始高度
        MainEcgManager.getInstance();
        BaseEcgPreviewTemplate baseEcgPreviewTemplate = MainEcgManager.getBaseEcgPreviewTemplate(context, PreviewPageEnum.PAGE_REPORT, drawGridSize, drawWidth, drawHeight, configBean, bgData, drawGridBg, ifHaveReportRth, null, false);
        baseEcgPreviewTemplate.initParams();
        baseEcgPreviewTemplate.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
        baseEcgPreviewTemplate.addEcgData(ecgData);
        baseEcgPreviewTemplate.drawEcgReport();
        // The sample count of lead 0 goes in twice: once divided by 1000 with integer division
        // (10000 samples give 10, 9999 give 9), and once as the raw total.
        baseEcgPreviewTemplate.drawTimeRuler(ecgData[0].length / 1000,
                configBean.getEcgSettingBean().getLeadSpeedType().getValue(),// 速度
                timerRulerStartTime,// 计时尺起始点
                ecgData[0].length // 总长度
        );
        // 画到画布上
        ecgCanvas.drawBitmap(baseEcgPreviewTemplate.getBgBitmap(), startXPosition, startYPosition, ptLine);
        // drawHeight is the template's height, so this value is the trace's bottom edge;
        // drawMacureResult starts its block one grid below it.
        currentBottomPosition = startYPosition + drawHeight;
        // 画药物测试时间点
        if (!TextUtils.isEmpty(drugTestTimePointText)) {
            // The label's baseline sits one text height under the top of the trace, indented one
            // large grid plus two scaled grids from the inset edge.
            ecgCanvas.drawText(drugTestTimePointText, startXPosition + largeGrid + drawGridSize * 2, startYPosition + textHeight, ptText);
        }
    }

    /**
     * The footer bands go through the base-class helpers unchanged.
     */
    @Override
    public void drawBottomEcgParamInfo(String ecgParamInfoText) {
        super.drawBottomEcgParamInfoBase(ecgParamInfoText);
    }

    @Override
    public void drawBottomOtherInfo(String leftBottomText, String rightBottomText) {
        super.drawBottomOtherInfoBase(leftBottomText, rightBottomText);
    }

    /**
     * Takes effect only when set before drawEcgImage, which reads it once.
     */
    public void setDrugTestTimePointText(String drugTestTimePointText) {
        this.drugTestTimePointText = drugTestTimePointText;
    }
}
