/*
 * Draws one landscape ECG report page onto the canvas it inherits from BaseEcgReportTemplate. The
 * constructor sets the heights of the patient block and the footer, then draws the rounded frame.
 * Callers then fill in the title, patient details, the measurement block, the waveform and the
 * footer. Vertical placement is chained through currentBottomPosition: drawMacureResult moves it
 * past its block and drawEcgImage starts from it, so the measurement block has to be drawn before
 * the waveform. The report settings in configBean decide whether the measurement and Minnesota
 * sections are drawn.
 */
package com.dallatec.wave.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.lib.common.util.BitmapUtil;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

import java.util.List;


/**
 * Most sections reuse base-class helpers; only the measurement block and the waveform are laid out
 * here.
 */
public class EcgReportTemplateFrank extends BaseEcgReportTemplate {

    public EcgReportTemplateFrank(Context context, boolean isShowGrid, boolean isShowBorder, ConfigBean configBean) {
        super(context, isShowGrid, isShowBorder, configBean);
        // Ten text lines high; drawMacureResult also uses this as the height of its three-column
        // block, which holds nine rows spaced largeGrid apart.
        patientInfoHeight = textHeight * 10;
        // Space kept for the footer, one small grid plus two text lines; drawEcgImage stops the
        // waveform this far above rect.bottom.
        bottomInfoHeight = smartGrid + textHeight * 2;
        drawRoundTable();
    }

    @Override
    public void drawTitleInfo(String title) {
        drawTitleInfoBase(title);
    }

    @Override
    public void drawPatientInfoTop(PatientInfoBean patientInfoBean) {
        // ptText is a shared paint whose bold flag and size carry over between draw calls, so both
        // are reset before the patient details are drawn.
        ptText.setFakeBoldText(false);
        ptText.setTextSize(35f);
        drawPatientInfoTopLandscapeMulColume(patientInfoBean);
    }

    @Override
    public void drawMacureResult(MacureResultBean macureResultBean, EcgSettingConfigEnum.LeadType leadType) {
        ptText.setTextSize(35f);
        int startX = rect.left;
        int endX = rect.right;
        // The block starts one small grid below earlier content, and its end is stored so the
        // waveform starts just under it.
        int startY = currentBottomPosition + smartGrid;
        int endY = startY + patientInfoHeight + 2;
        currentBottomPosition = endY;
        // Integer column width, for example drawWidth 2000 and largeGrid 50 give 1950/3 = 650, so
        // the dividers fall at x 650 and 1300.
        int columeDivider1 = (drawWidth - largeGrid)/3;
        int columeDivider2 = columeDivider1 * 2;

        // Two near-vertical dividers split the block into three columns, and two horizontal rules
        // close its top and bottom.
        ecgCanvas.drawLine(columeDivider1, startY, columeDivider1 + 2, endY, ptLine);
        ecgCanvas.drawLine(columeDivider2, startY, columeDivider2 + 2, endY, ptLine);
        ecgCanvas.drawLine(startX, startY - 2, endX, startY, ptLine);
        ecgCanvas.drawLine(startX, endY - 2, endX, endY, ptLine);

        // The text column starts one small grid right of the first divider.
        int start1 = columeDivider1 + smartGrid;

        // The list is read by enum ordinal, so its order must match
        // RecordSettingConfigEnum.ReportSetting exactly.
        List<ReportSettingBean> list = configBean.getRecordSettingBean().getReportSettingBeanList();
        // Labels, values and units are drawn only when the measure setting is on and an AI result
        // exists; otherwise this column stays empty.
        if (list.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()
                && macureResultBean != null && macureResultBean.getAiResultBean() != null) {
            AiResultBean aiResultBean = macureResultBean.getAiResultBean();
            // Each row has three parts: a label at start1, its value three large grids to the
            // right and its unit fourteen large grids to the right.
            int unitPosition1 = largeGrid*3;
            int unitPosition2 = largeGrid*14;

            // Row n (1 to 9) has its text baseline at startY + largeGrid * n, and the value and
            // unit loops below use the same spacing.
            ecgCanvas.drawText(context.getString(R.string.print_measure_hr), start1, startY + largeGrid, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_p), start1, startY + largeGrid * 2, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_pr), start1, startY + largeGrid * 3, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_qrs), start1, startY + largeGrid *4, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_qtqtc), start1, startY + largeGrid * 5, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_pqrst), start1, startY + largeGrid * 6, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_rv5sv1), start1, startY + largeGrid * 7, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_rv5plussv1), start1, startY + largeGrid * 8, ptText);
            ecgCanvas.drawText(context.getString(R.string.print_measure_rv6sv2), start1, startY + largeGrid * 9, ptText);

            // With a pacemaker result, every value is shown as "--", keeping the same slash
            // layout; the units below are still drawn.
            if(EcgDataManager.checkIfPacemaker(aiResultBean)){
                ecgCanvas.drawText(String.format("       : %s", "--"), start1 + unitPosition1, startY + largeGrid, ptText);
                ecgCanvas.drawText(String.format(" : %s", "--"), start1 + unitPosition1, startY + largeGrid * 2, ptText);
                ecgCanvas.drawText(String.format(" : %s", "--"), start1 + unitPosition1, startY + largeGrid *3, ptText);
                ecgCanvas.drawText(String.format(" : %s", "--"), start1 + unitPosition1, startY + largeGrid * 4, ptText);
                ecgCanvas.drawText(String.format(" : %s", "--"), start1 + unitPosition1, startY + largeGrid * 5, ptText);
                ecgCanvas.drawText(String.format(" : %s/ %s/ %s", "--", "--", "--"), start1 + unitPosition1, startY + largeGrid * 6, ptText);
                ecgCanvas.drawText(String.format(" : %s / %s", "--", "--"), start1 + unitPosition1, startY + largeGrid * 7, ptText);
                ecgCanvas.drawText(String.format(" : %s", "--"), start1 + unitPosition1, startY + largeGrid * 8, ptText);
                ecgCanvas.drawText(String.format(" : %s / %s", "--", "--"), start1 + unitPosition1, startY + largeGrid * 9, ptText);

            }else {
                ecgCanvas.drawText(String.format(": %d", aiResultBean.getHR()), start1 + unitPosition1, startY + largeGrid, ptText);
                ecgCanvas.drawText(String.format(" : %d", aiResultBean.getPd()), start1 + unitPosition1, startY + largeGrid * 2, ptText);
                ecgCanvas.drawText(String.format(" : %d", aiResultBean.getPR()), start1 + unitPosition1, startY + largeGrid * 3, ptText);
                ecgCanvas.drawText(String.format(" : %d", aiResultBean.getQRS()), start1 + unitPosition1, startY + largeGrid * 4, ptText);
                ecgCanvas.drawText(String.format(" : %d / %d", aiResultBean.getQT(), aiResultBean.getQTc()), start1 + unitPosition1, startY + largeGrid * 5, ptText);
                ecgCanvas.drawText(String.format(" : %d/ %d/ %d", aiResultBean.getPAxis(), aiResultBean.getQRSAxis(), aiResultBean.getTAxis()), start1 + unitPosition1, startY + largeGrid * 6, ptText);
                // Amplitudes are divided by 1000 and printed with three decimals under an mV unit,
                // for example RV5 1250 and SV1 800 print as "1.250 / 0.800".
                ecgCanvas.drawText(String.format(" : %.3f / %.3f", aiResultBean.getRV5() / 1000f, aiResultBean.getSV1() / 1000f), start1 + unitPosition1, startY + largeGrid * 7, ptText);
                // Sum of the two scaled amplitudes; with the numbers above, 1.250 + 0.800 prints
                // as "2.050".
                ecgCanvas.drawText(String.format(" : %.3f", aiResultBean.getRV5() / 1000f + aiResultBean.getSV1() / 1000f), start1 + unitPosition1, startY + largeGrid * 8, ptText);
                ecgCanvas.drawText(String.format(" : %.3f / %.3f", aiResultBean.getRV6() / 1000f, aiResultBean.getSV2() / 1000f), start1 + unitPosition1, startY + largeGrid * 9, ptText);
            }
            ecgCanvas.drawText("bpm", start1 + unitPosition2, startY + largeGrid, ptText);
            ecgCanvas.drawText("ms", start1 + unitPosition2, startY + largeGrid *2, ptText);
            ecgCanvas.drawText("ms", start1 + unitPosition2, startY + largeGrid *3, ptText);
            ecgCanvas.drawText("ms", start1 + unitPosition2, startY + largeGrid * 4, ptText);
            ecgCanvas.drawText("ms", start1 + unitPosition2, startY + largeGrid * 5, ptText);
            ecgCanvas.drawText("°", start1 + unitPosition2, startY + largeGrid * 6, ptText);
            ecgCanvas.drawText("mV", start1 + unitPosition2, startY + largeGrid * 7, ptText);
            ecgCanvas.drawText("mV", start1 + unitPosition2, startY + largeGrid * 8, ptText);
            ecgCanvas.drawText("mV", start1 + unitPosition2, startY + largeGrid * 9, ptText);

        }
        // Equals columeDivider2 + smartGrid, the left edge of the third column.
        int start2 = start1 + columeDivider1;
        // This section does not depend on the measure setting; when there is no result it still
        // prints the label with an empty code.
        if( list.get(RecordSettingConfigEnum.ReportSetting.MINNESOTA.ordinal()).isValue()){
            String minnesotaCode = "";
            if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                AiResultBean aiResultBean = macureResultBean.getAiResultBean();

                if (aiResultBean.getAiResultDiagnosisBean() != null) {
                    String[] minnesotacodes = aiResultBean.getAiResultDiagnosisBean().getMinnesotacodes();
                    if (minnesotacodes != null && minnesotacodes.length > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < minnesotacodes.length; i++) {
                            sb.append(minnesotacodes[i]);
                            // Each code is followed by a tab-space-tab separator, including the
                            // last one.
                            sb.append("\t \t");
                        }
                        minnesotaCode = sb.toString();
                    }
                }
            }
            // Translating lets the StaticLayout draw at its own origin; restore() undoes this so
            // later drawText calls keep using absolute page coordinates.
            ecgCanvas.save();
            ecgCanvas.translate(start2, startY + smartGrid * 2);
            String minnesotaCodeString = String.format("%s : %s",context.getString(R.string.print_minnesota_code), minnesotaCode);
            // Wraps the line at nineteen large grids so long code lists continue on further lines
            // instead of running off the page.
            StaticLayout layout = new StaticLayout(minnesotaCodeString,
                    new TextPaint(ptText), largeGrid*19, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            layout.draw(ecgCanvas);
            ecgCanvas.restore();
        }
        if (list.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()) {
            String diagnosisResult = "";
            if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                List<String> diagnosisResultList = null;
                // Glasgow results use the context-aware lookup; every other result type goes
                // through getDiagnosisResult.
                if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                    diagnosisResultList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
                } else {
                    diagnosisResultList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                }
                if(diagnosisResultList != null && diagnosisResultList.size() > 0){
                    StringBuffer resultStr = new StringBuffer();
                    for(int i = 0; i < diagnosisResultList.size(); i++){
                        resultStr.append(diagnosisResultList.get(i));
                        resultStr.append("\t \t ");
                    }
                    diagnosisResult = resultStr.toString();
                }
            }

            ecgCanvas.save();
            // The diagnosis text starts two large grids below the block top, while the Minnesota
            // text starts two small grids below it.
            ecgCanvas.translate(start2, startY + largeGrid * 2);
            String diagnosisResultString = String.format("%s : %s",context.getString(R.string.print_analysis_result), diagnosisResult);
            StaticLayout layout = new StaticLayout(diagnosisResultString,
                    new TextPaint(ptText), largeGrid*19, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            layout.draw(ecgCanvas);
            ecgCanvas.restore();
        }

        // The confirmation label is always drawn, two small grids above the block bottom, even
        // when there is no signature.
        ecgCanvas.drawText(String.format("%s : %s",context.getString(R.string.print_report_to_confirm), ""), start2, startY + patientInfoHeight - smartGrid * 2, ptText);
        // Nothing more is drawn unless there is signature image data.
        if(macureResultBean == null || macureResultBean.getAiResultBean() == null || macureResultBean.getAiResultBean().getSignPicture() == null){
            return;
        }
        // The width of the label text sets where the signature goes: 20 px to the right of its
        // end.
        float length = ptText.measureText(String.format("%s : %s",context.getString(R.string.print_report_to_confirm), ""));
        Bitmap bitmap = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
        // The decoded image is scaled to 200 x 100, and after that only the scaled copy is drawn.
        Bitmap resizeBit = bitmap == null ? null : BitmapUtil.scaleTo(bitmap, 200, 100);
        if (bitmap != null) {
            bitmap.recycle();
        }
        if(resizeBit != null){
            // A 100 px high image drawn at endY - 105 ends 5 px above the block's bottom rule.
            ecgCanvas.drawBitmap(resizeBit, start2 + length + 20, endY - 105, ptText);
        }

    }

    @Override
    public void drawEcgImage(float[] pEcgMvInfo, short[][] leadsDataArr, boolean mIsCalc,List<String> leadLabelList) {
        // The waveform is inset one small grid from each side of rect and runs from just under the
        // measurement block down to the top of the footer.
        int startX = rect.left + smartGrid;
        int endX = rect.right - smartGrid;
        int startY = currentBottomPosition + 2;
        int endY = rect.bottom - bottomInfoHeight;
        // Three small grids are added to the gap between startY and endY when sizing the rendered
        // image.
        int ecgHeight = endY - startY + smartGrid * 3;
        // A report-mode preview template renders the leads into its own bitmap of width endX -
        // startX and height ecgHeight, which is then copied onto the page.
        BaseEcgPreviewTemplate template = MainEcgManager.getInstance().getBaseEcgPreviewTemplate(context, PreviewPageEnum.PAGE_REPORT, smartGrid, endX - startX, ecgHeight,
                configBean, pEcgMvInfo, drawGridBg, false, null, false);
        // Calls run in this order: set up parameters, choose scroll mode, load the lead samples,
        // then render; only after that does getBgBitmap return the finished trace.
        template.initParams();
        template.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
        template.addEcgData(leadsDataArr);
        template.drawEcgReport();
        ecgCanvas.drawBitmap(template.getBgBitmap(), startX, startY, ptLine);
    }

    @Override
    public void drawBottomEcgParamInfo(String value) {
        drawBottomEcgParamInfoBase(value);
    }

    @Override
    public void drawBottomOtherInfo(String value1, String value2) {
        drawBottomOtherInfoBase(value1, value2);
    }



}
