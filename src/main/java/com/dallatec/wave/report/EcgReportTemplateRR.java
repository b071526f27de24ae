/*
 * Draws one landscape page of an RR-interval ECG report onto the shared canvas provided by
 * BaseEcgReportTemplate. The constructor fixes the header and footer heights, and the title,
 * patient header and footer calls hand off to base helpers. drawMacureResult draws a bordered
 * block: summary figures, time-domain and frequency-domain values, then diagnosis text and a
 * signature on the right, with three square charts below it. drawEcgImage renders the waveform
 * through a preview template and copies its bitmap onto the page. Both drawing methods take
 * currentBottomPosition as their top edge and share the ptText and ptLine paints, so text settings
 * made in one call carry into later ones.
 */
package com.dallatec.wave.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.dallatec.wave.preview.EcgPreviewTemplate1R;
import com.dallatec.wave.preview.EcgPreviewTemplate3R;
import com.lib.common.util.BitmapUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

import java.util.List;

public class EcgReportTemplateRR extends BaseEcgReportTemplate {

    /**
     * Builds the report canvas through the base class, then sets the two band heights before
     * drawRoundTable runs. The patient band is two text lines plus two small grids, and the footer
     * is two text lines plus one small grid.
     */
    public EcgReportTemplateRR(Context context, boolean isLandScape, boolean drawGridBg, ConfigBean configBean) {
        super(context, isLandScape, drawGridBg, configBean);
        this.patientInfoHeight = textHeight * 2 + smartGrid * 2;
        this.bottomInfoHeight = textHeight * 2 + smartGrid * 1;
        drawRoundTable();
    }

    @Override
    public void drawTitleInfo(String title) {
        // Passes the title straight to the shared base implementation.
        drawTitleInfoBase(title);
    }

    @Override
    public void drawPatientInfoTop(PatientInfoBean patientInfoBean) {
        // ptText is shared across draw calls, so bold and size are reset here rather than
        // inherited from whatever drew last.
        ptText.setFakeBoldText(false);
        ptText.setTextSize(35);
        drawPatientInfoTopLandscapeSimpleDrugTest(patientInfoBean, 1);
    }

    @Override
    public void drawMacureResult(MacureResultBean macureResultBean, EcgSettingConfigEnum.LeadType leadType) {
        ptText.setTextSize(35);
        // Nine text lines of height. The rows below are placed at top + largeGrid × 1 to 8 inside
        // this span.
        int macureInfoHeight = textHeight * 9;
        int left = rect.left;
        int right = rect.right;
        int top = currentBottomPosition;
        int bottom = currentBottomPosition + macureInfoHeight;
        bottom += 2;
        // The usable width leaves out one large grid. With a width of 2000 and largeGrid 50,
        // portionWidth is 1950, giving lineX1 = 650, lineX2 = 975 and lineX3 = 1300. These x
        // values are counted from zero, not from left.
        int portionWidth = (right - left) - largeGrid;

        int lineX1 = portionWidth / 3;
        int lineX2 = lineX1 + lineX1 / 2;
        int lineX3 = lineX1 * 2;

        // Only lineX1 and lineX3 get vertical dividers; lineX2 is used only as a text start.
        ecgCanvas.drawLine(lineX1, top, lineX1 + 2, bottom, ptLine);
        ecgCanvas.drawLine(lineX3, top, lineX3 + 2, bottom, ptLine);

        // Horizontal rules along the top and bottom edges of the block.
        ecgCanvas.drawLine(left, top - 2, right, top, ptLine);
        ecgCanvas.drawLine(left, bottom - 2, right, bottom, ptLine);

        int content1XStart = left + smartGrid;
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        // The setting is read by the enum's ordinal, so the report setting list must follow the
        // enum order and be long enough to hold that index.
        if (reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()) {//测量结果
            if (macureResultBean != null && macureResultBean.getRrAnalysisResultBean() != null) {
                RRAnalysisResultBean rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();
                ecgCanvas.drawText(String.format("%s", ""), content1XStart, top + largeGrid, ptText);
                int macureTime = rrAnalysisResultBean.getMacureTime();
                String macureResultStr = String.format("%s \t\t\t\t: %d s", context.getString(R.string.print_measure_time), macureTime);
                ecgCanvas.drawText(macureResultStr, content1XStart, top + largeGrid * 2, ptText);
                // A zero or negative mean RR would make the divisions below meaningless, so the
                // count shows 0 and the heart rate shows "--".
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    String macureResultStr1 = String.format("%s \t\t\t\t: %d", context.getString(R.string.print_hrv_heart_bo_title), 0);
                    ecgCanvas.drawText(macureResultStr1, content1XStart, top + largeGrid * 3, ptText);
                    String hrTxt = String.format("%s \t\t\t\t\t\t\t\t\t\t\t\t: %s bpm", context.getString(R.string.print_measure_hr), "--");
                    ecgCanvas.drawText(hrTxt, content1XStart, top + largeGrid * 4, ptText);
                } else {
                    // Measure time in seconds divided by mean RR in ms, times 1000. For example,
                    // 60 s with a mean of 800 ms gives 60 / 800 × 1000 = 75.
                    int hrvValue = (int) (macureTime / rrAnalysisResultBean.getMEAN_RR_interval() * 1000);
                    String macureResultStr1 = String.format("%s \t\t\t\t: %d", context.getString(R.string.print_hrv_heart_bo_title), hrvValue);
                    ecgCanvas.drawText(macureResultStr1, content1XStart, top + largeGrid * 3, ptText);
                    // Heart rate is 60000 ms divided by the mean RR. A mean of 800 ms gives 75
                    // bpm.
                    String hrTxt = String.format("%s \t\t\t\t\t\t\t\t\t\t\t\t: %d bpm", context.getString(R.string.print_measure_hr), (int) (60 * 1000 / rrAnalysisResultBean.getMEAN_RR_interval()));
                    ecgCanvas.drawText(hrTxt, content1XStart, top + largeGrid * 4, ptText);
                }

                String macureResultStr2 = String.format("%s : %.0f ms", context.getString(R.string.print_RR_interval_mean), rrAnalysisResultBean.getMEAN_RR_interval());
                ecgCanvas.drawText(macureResultStr2, content1XStart, top + largeGrid * 5, ptText);
                String macureResultStr3 = String.format("%s : %.0f ms", context.getString(R.string.print_RR_interval_max), rrAnalysisResultBean.getMAX_RR_interval());
                ecgCanvas.drawText(macureResultStr3, content1XStart, top + largeGrid * 6, ptText);
                String macureResultStr4 = String.format("%s : %.0f ms", context.getString(R.string.print_RR_interval_min), rrAnalysisResultBean.getMIN_RR_interval());
                ecgCanvas.drawText(macureResultStr4, content1XStart, top + largeGrid * 7, ptText);
                // The max/min ratio row is likewise set to 0 when the mean RR is not positive.
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    String macureResultStr5 = String.format("%s \t\t\t: %.1f", context.getString(R.string.print_RR_interval_maxmin), 0.f);
                    ecgCanvas.drawText(macureResultStr5, content1XStart, top + largeGrid * 8, ptText);
                } else {
                    // Printed to three decimals. A max of 1000 ms and a min of 800 ms prints
                    // 1.250.
                    String macureResultStr5 = String.format("%s \t\t\t: %.3f", context.getString(R.string.print_RR_interval_maxmin), rrAnalysisResultBean.getMAX_RR_interval() / rrAnalysisResultBean.getMIN_RR_interval());
                    ecgCanvas.drawText(macureResultStr5, content1XStart, top + largeGrid * 8, ptText);
                }

                // The second column starts one small grid right of the first divider.
                int content2XStart = lineX1 + smartGrid;
                String timeDomainQuotaTitle = String.format("%s", context.getString(R.string.print_time_domain_analysis));
                ecgCanvas.drawText(timeDomainQuotaTitle, content2XStart, top + largeGrid, ptText);
                String timeDomainQuotaResultStr1 = String.format("%s \t\t: %.3f ms", "SDNN", rrAnalysisResultBean.getSDNN());
                ecgCanvas.drawText(timeDomainQuotaResultStr1, content2XStart, top + largeGrid * 2, ptText);
                String timeDomainQuotaResultStr2 = String.format("%s : %.3f ms", "RMSSD", rrAnalysisResultBean.getRMSSD());
                ecgCanvas.drawText(timeDomainQuotaResultStr2, content2XStart, top + largeGrid * 3, ptText);

                // The two largeGrid terms cancel, so this is lineX2 + smartGrid; with the numbers
                // above that is 975 + smartGrid.
                int content3XStart = lineX2 - largeGrid + smartGrid + largeGrid;
                String freQuotaTitle = String.format("%s", context.getString(R.string.print_frequency_domain_analysis));
                ecgCanvas.drawText(freQuotaTitle, content3XStart, top + largeGrid, ptText);
                // Total power is the sum of the ULF, VLF, LF and HF band values, even though ULF
                // gets no row of its own.
                String freTotalQuotaResultStr = String.format("%s : %.3f ms*ms", context.getString(R.string.print_total_power), rrAnalysisResultBean.getULF() + rrAnalysisResultBean.getVLF() + rrAnalysisResultBean.getLF() + rrAnalysisResultBean.getHF());
                ecgCanvas.drawText(freTotalQuotaResultStr, content3XStart, top + largeGrid * 2, ptText);
                String freQuotaResultStr1 = String.format("%s \t\t\t\t\t: %.3f ms*ms", "VLF", rrAnalysisResultBean.getVLF());
                ecgCanvas.drawText(freQuotaResultStr1, content3XStart, top + largeGrid * 3, ptText);
                String freQuotaResultStr2 = String.format("%s \t\t\t\t\t\t\t\t: %.3f ms*ms", "LF", rrAnalysisResultBean.getLF());
                ecgCanvas.drawText(freQuotaResultStr2, content3XStart, top + largeGrid * 4, ptText);
                String freQuotaResultStr3 = String.format("%s : %.3f nu", "LFnorm", rrAnalysisResultBean.getLF_norm());
                ecgCanvas.drawText(freQuotaResultStr3, content3XStart, top + largeGrid * 5, ptText);
                String freQuotaResultStr4 = String.format("%s \t\t\t\t\t\t\t\t: %.3f ms*ms", "HF", rrAnalysisResultBean.getHF());
                ecgCanvas.drawText(freQuotaResultStr4, content3XStart, top + largeGrid * 6, ptText);
                String freQuotaResultStr5 = String.format("%s : %.3f nu", "HFnorm", rrAnalysisResultBean.getHF_norm());
                ecgCanvas.drawText(freQuotaResultStr5, content3XStart, top + largeGrid * 7, ptText);
                String freQuotaResultStr6 = String.format("%s \t\t\t: %.3f", "LF/HF", rrAnalysisResultBean.getRatio_LF_HF());
                ecgCanvas.drawText(freQuotaResultStr6, content3XStart, top + largeGrid * 8, ptText);
            }
        }
        // The right-hand area starts one small grid past the second divider and holds the
        // diagnosis, the confirmation label and the signature.
        int content4XStart = lineX3 + smartGrid;
        // The diagnosis block uses the same MEASURE_RESULT flag as the figures above, so turning
        // it off hides both.
        if (reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()) {//诊断结果
            StringBuilder sb = new StringBuilder();
            if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                List<String> diagnosisStrList = null;
                // Glasgow results are turned into text through a separate, context-aware lookup;
                // every other result type uses the default one.
                if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                    diagnosisStrList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
                } else {
                    diagnosisStrList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                }
                // The entries are joined with tab separators. A null or empty list leaves only the
                // "result :" label.
                if (diagnosisStrList != null && diagnosisStrList.size() > 0) {
                    for (int i = 0; i < diagnosisStrList.size(); i++) {
                        sb.append(diagnosisStrList.get(i));
                        sb.append("\t \t ");
                    }
                }
            }
            // StaticLayout always draws from the canvas origin. The origin is moved to the text
            // block and then restored, so the absolute coordinates used afterwards still line up.
            ecgCanvas.save();// 保存
            // Move the origin to the top-left corner of the diagnosis text block
            ecgCanvas.translate(content4XStart, top + smartGrid * 2);
            {
                //文字超过会自动折行
                String diagnoseTxt = String.format("%s : %s", context.getString(R.string.print_analysis_result), sb.toString());
                // A copy of ptText, so the layout uses the same size and style without sharing the
                // paint object.
                TextPaint diagnoseTextPaint = new TextPaint(ptText);
                // Text wraps at 19 large grids wide with normal line spacing. Nothing limits its
                // height, so long diagnoses can run past the block.
                StaticLayout sl = new StaticLayout(diagnoseTxt, diagnoseTextPaint, largeGrid * 19, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                sl.draw(ecgCanvas);
            }
            ecgCanvas.restore();
        }

        // The confirmation label has an empty value and sits two small grids above the block's
        // bottom edge.
        String reviewConfirm = String.format("%s : %s", context.getString(R.string.print_report_to_confirm), "");
        ecgCanvas.drawText(reviewConfirm, content4XStart, bottom - smartGrid * 2, ptText);

        if (macureResultBean != null && macureResultBean.getAiResultBean() != null && macureResultBean.getAiResultBean().getSignPicture() != null) {
            // The label's drawn width is measured so the signature can start just after it, with a
            // 20-pixel gap.
            float txtXLength = ptText.measureText(String.format("%s : %s", context.getString(R.string.print_report_to_confirm), ""));
            Bitmap originalImage = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
            // The signature is scaled to 200×100 before the decoded original is recycled; the
            // original is recycled only after scaling has used it.
            Bitmap signImage = originalImage == null ? null : BitmapUtil.scaleTo(originalImage, 200, 100);
            if (originalImage != null) {
                originalImage.recycle();
            }
            if (signImage != null) {
                // With a y of bottom − 105, the 100-pixel-high image ends about 5 pixels above the
                // bottom rule.
                ecgCanvas.drawBitmap(signImage, content4XStart + txtXLength + 20, bottom - 105, ptText);
            }
        }

        if (macureResultBean != null && macureResultBean.getRrAnalysisResultBean() != null) {
            RRAnalysisResultBean rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();
            // The charts start one small grid below the measurement block.
            int height = bottom + smartGrid;

            // Each chart is a square one third of the width less one large grid. With 1950 usable,
            // each side is 650, and the three sit side by side from left + smartGrid.
            int dataGrip = ((right - left) - largeGrid) / 3;
            //RR interval 图像
            Bitmap rrIntervalBitmap = EcgDataManager.getInstance().getRRIntervalImage(context, rrAnalysisResultBean, dataGrip, dataGrip, true, false);
            ecgCanvas.drawBitmap(rrIntervalBitmap, left + smartGrid, height, ptLine);
            // Once drawn into the software canvas, the chart bitmap is recycled to release its
            // pixel memory.
            if (rrIntervalBitmap != null) {
                rrIntervalBitmap.recycle();
            }
            //差分散点图 图像
            Bitmap rrIntervalDiffBitmap = EcgDataManager.getInstance().getRRIntervalDifferenceImage(context, rrAnalysisResultBean, dataGrip, dataGrip, true, false);
            ecgCanvas.drawBitmap(rrIntervalDiffBitmap, left + smartGrid + dataGrip, height, ptLine);
            //频域图像
            Bitmap rrFreQuDiffBitmap = EcgDataManager.getInstance().getRRFrequencyDomainImage(context, rrAnalysisResultBean, dataGrip, dataGrip, true, false);
            // The frequency-domain chart takes the third slot, two chart widths to the right.
            ecgCanvas.drawBitmap(rrFreQuDiffBitmap, left + smartGrid + dataGrip * 2, height, ptLine);
            if (rrFreQuDiffBitmap != null) {
                rrFreQuDiffBitmap.recycle();
            }
        }
    }

    @Override
    public void drawEcgImage(float[] leadParams, short[][] ecgReportData, boolean hasBgBitmap, List<String> leadTitleInfos) {
        // The waveform spans the page width with one small grid of margin on each side and starts
        // just under the current content.
        int fromX = rect.left + smartGrid;
        int entX = rect.right - smartGrid;
        int fromY = currentBottomPosition + 2;

        // The height runs down to the footer band, plus three small grids. For example, with a
        // bottom of 1400, a footer of 100, fromY 500 and smartGrid 10, it is 1400 − 100 − 500 + 30
        // = 830.
        int ecgHeight = rect.bottom - bottomInfoHeight - fromY +smartGrid * 3;
        // The preview template, made for the report page at exactly this width and height, draws
        // into its own bitmap rather than onto ecgCanvas.
        BaseEcgPreviewTemplate baseEcgPreviewTemplate = MainEcgManager.getInstance().getBaseEcgPreviewTemplate(context, PreviewPageEnum.PAGE_REPORT, smartGrid, entX - fromX, ecgHeight, configBean, leadParams, drawGridBg, false, null, false);
        // The template is set up, switched to scroll mode, filled with data and then drawn, in
        // that order.
        baseEcgPreviewTemplate.initParams();
        baseEcgPreviewTemplate.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
        baseEcgPreviewTemplate.addEcgData(ecgReportData);
        baseEcgPreviewTemplate.drawEcgReport();
        // Only the 1R and 3R templates get lead titles; any other template type draws none.
        if (baseEcgPreviewTemplate instanceof EcgPreviewTemplate1R) {
            ((EcgPreviewTemplate1R) baseEcgPreviewTemplate).drawLeadTitleInfo(leadTitleInfos);
        } else if (baseEcgPreviewTemplate instanceof EcgPreviewTemplate3R) {
            ((EcgPreviewTemplate3R) baseEcgPreviewTemplate).drawLeadTitleInfo(leadTitleInfos);
        }
        // The finished waveform bitmap is copied onto the page at the area's top-left corner.
        ecgCanvas.drawBitmap(baseEcgPreviewTemplate.getBgBitmap(), fromX, fromY, ptLine);
    }

    @Override
    public void drawBottomEcgParamInfo(String ecgParamTxt) {
        // The footer parameter line is drawn by the base class.
        drawBottomEcgParamInfoBase(ecgParamTxt);
    }

    @Override
    public void drawBottomOtherInfo(String markerInfo, String printTime) {
        // The marker text and print time are also handed to the base footer routine.
        drawBottomOtherInfoBase(markerInfo, printTime);
    }
}
