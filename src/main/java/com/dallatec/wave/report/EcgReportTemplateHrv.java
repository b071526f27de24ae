/*
 * Lays out a heart-rate-variability report page on the canvas, paint objects and grid sizes
 * inherited from BaseEcgReportTemplate. The constructor fixes the heights of the patient and
 * bottom bands and derives mBottomEcgInfoYTop, which later sets the bottom edge of the chart grid
 * and the text band and marks the bottom separator. drawEcgImage draws a heart-rate trend in the
 * top third of the free area and moves the shared currentBottomPosition below it. drawMacureResult
 * reads that position and fills the space down to the bottom band with RR chart bitmaps from
 * EcgDataManager. drawAnalysisResultWithTxt prints statistics, HRV and power-spectrum values, the
 * diagnosis text and the signature in a band just above the bottom info.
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
import com.dallatec.entity.RRAnalysisResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.util.BitmapUtil;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;

import java.util.List;

/**
 * EcgReportTemplateHrv
 * 心律变异性分析
 */
public class EcgReportTemplateHrv extends BaseEcgReportTemplate {

    /**
     * Computed once in the constructor and then only read: it is the y of the line drawn by
     * drawBottomEcgParamInfo, and two pixels below it is the bottom edge used by drawMacureResult
     * and drawAnalysisResultWithTxt.
     */
    private float           mBottomEcgInfoYTop; //底部ECG信息y轴 起始点
    /**
     * The two band heights are assigned before mBottomEcgInfoYTop, because that position is
     * derived from bottomInfoHeight. For example, with rect.bottom 2000, textHeight 40 and
     * smartGrid 10, bottomInfoHeight is 90 and the line sits at 2000 - 90 + 10 + 2 = 1922.
     */
    public EcgReportTemplateHrv(Context context, boolean isLandScape, boolean isSimple, ConfigBean configBean) {
        super(context, isLandScape, isSimple, configBean);

        //患者信息高度
        patientInfoHeight = (textHeight * 2) + ((smartGrid) * 2);
        //底部信息高度
        bottomInfoHeight = (textHeight * 2) + smartGrid;

        //画摘要边框圆角
        drawRoundTable();
        //底部ECG信息顶部位置
        mBottomEcgInfoYTop = this.rect.bottom - bottomInfoHeight + smartGrid + 2;
    }

    /**
     * 画标题信息
     */
    @Override
    public void drawTitleInfo(String title){
        drawTitleInfoBase(title);
    }


    /**
     * 画摘要患者信息
     */
    @Override
    public void drawPatientInfoTop(PatientInfoBean patientInfoBean){
        // ptText is shared by every draw call of this template, so turning bold off and setting
        // size 35 here also affects text drawn after this call.
        ptText.setFakeBoldText(false);
        ptText.setTextSize(35.0F);
        drawPatientInfoTopLandscapeSimple(patientInfoBean);
    }

    /**
     * 画结果信息
     */
    @Override
    public void drawMacureResult(MacureResultBean macureResultBean, EcgSettingConfigEnum.LeadType leadType){
        ptText.setTextSize(35.0F);

        // The two-pixel inset keeps the drawing inside the rounded frame drawn in the constructor.
        int headLeft = rect.left + 2;
        int headRight = rect.right - 2;
        // The grid starts wherever the previous drawing left currentBottomPosition, so
        // drawEcgImage should run first to place it below the trend chart.
        int headTop = currentBottomPosition;
        int headBottom = (int) (mBottomEcgInfoYTop + 2);

        //第一行的列宽度
        //总宽度 减去1大格，分为三列
        int firstRowColumnWidth = (headRight - headLeft - largeGrid) / 3;
        //第一行高度
        int firstRowHeight = (headBottom - headTop) / 2;
        //第一列x坐标
        int tempLeft = headLeft + smartGrid;
        // If there are no RR analysis results, nothing is drawn and the area stays blank.
        if (macureResultBean != null && macureResultBean.getRrAnalysisResultBean() != null) {
            RRAnalysisResultBean rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();

            //第一行第一列
            //RR interval
            Bitmap bitmapRrInterval = EcgDataManager.getInstance().getRRIntervalImage(context, rrAnalysisResultBean, firstRowColumnWidth,firstRowHeight, true,false);
            // Each chart is requested at exactly one column width and one row height, so bitmaps
            // placed side by side fill the row. For example, a 1950-pixel inner width with
            // largeGrid 50 gives columns (1950 - 50) / 3 = 633 pixels wide.
            ecgCanvas.drawBitmap(bitmapRrInterval, tempLeft, headTop, ptLine);

            //第一行第二列
            //RR Difference
            Bitmap bitmapRrDifference = EcgDataManager.getInstance().getRRIntervalDifferenceImage(context, rrAnalysisResultBean, firstRowColumnWidth,firstRowHeight, true,false);
            // Column x positions build up from tempLeft, so columns two and three start one and
            // two column widths right of the first.
            tempLeft = tempLeft + firstRowColumnWidth;
            ecgCanvas.drawBitmap(bitmapRrDifference, tempLeft, headTop, ptLine);
            //第一行第三列
            //RR FrequencyDomain
            Bitmap bitmapRrFrequencyDomain = EcgDataManager.getInstance().getRRFrequencyDomainImage(context, rrAnalysisResultBean, firstRowColumnWidth, firstRowHeight, true,false);
            tempLeft = tempLeft + firstRowColumnWidth;
            ecgCanvas.drawBitmap(bitmapRrFrequencyDomain, tempLeft, headTop, ptLine);


            //第二行，第一列
            headTop += firstRowHeight;
            // The scatter bitmaps are null-checked before drawing, and each is drawn only when its
            // image was produced.
            Bitmap bitmapRrIntervalScatter = EcgDataManager.getInstance().getRRIntervalScatterImage(context, rrAnalysisResultBean, firstRowColumnWidth, firstRowHeight, true,false);
            if(bitmapRrIntervalScatter != null) {
                // tempLeft is reset to the first column because it still points at the third
                // column from the row above.
                tempLeft = headLeft + smartGrid;
                ecgCanvas.drawBitmap(bitmapRrIntervalScatter, tempLeft, headTop, ptLine);
            }

            //第二行，第二列
            Bitmap bitmapRrDifferenceScatter = EcgDataManager.getInstance().getRRIntervalDifferenceScatterImage(context, rrAnalysisResultBean, firstRowColumnWidth, firstRowHeight, true,false);
            if(bitmapRrDifferenceScatter != null) {
                // The second scatter is placed one column width plus a small grid to the right of
                // tempLeft, so it sits slightly further right than the second chart of the first
                // row.
                tempLeft += firstRowColumnWidth + smartGrid;
                ecgCanvas.drawBitmap(bitmapRrDifferenceScatter, tempLeft, headTop, ptLine);
            }
        }
    }


    /**
     * 分析结果+定性诊断结果
     */
    public void drawAnalysisResultWithTxt(MacureResultBean macureResultBean) {
        int headLeft = rect.left + 2;
        int headRight = rect.right - 2;
        int headBottom = (int) (mBottomEcgInfoYTop + 2);
        // The band is nine text lines plus a small grid tall and ends at the same bottom edge as
        // the chart grid.
        int headTop = headBottom - (textHeight * 9 + smartGrid);


        int tempLeft = headLeft + smartGrid;
        //第一条分隔线的横坐标
        int middlePositionX = (int) ((headRight - headLeft - smartGrid) / 3);
        // The power-spectrum block starts 40% of a column width into the middle column, using
        // integer math: with middlePositionX 600 this gives 600 + (600 / 5) * 2 = 840, to the
        // right of the HRV parameters.
        int qradripPositionX = middlePositionX + (int) ((middlePositionX / 5) * 2);
        int leftAndMiddlePositionX =  middlePositionX * 2 ;
        ecgCanvas.drawLine(middlePositionX,headTop,middlePositionX + 2 , headBottom,ptLine);
        ecgCanvas.drawLine(leftAndMiddlePositionX,headTop,leftAndMiddlePositionX + 2 , headBottom,ptLine);

        // The top and bottom borders run from two pixels above the band edge at the left to the
        // edge itself at the right.
        ecgCanvas.drawLine(headLeft,headTop - 2,headRight , headTop,ptLine);
        ecgCanvas.drawLine(headLeft,headBottom - 2,headRight , headBottom,ptLine);


        //获得报告打印设置
        List<ReportSettingBean> list =  configBean.getRecordSettingBean().getReportSettingBeanList();

        //是否打印测量结果
        if (list.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()) {
            //测量结果
            if (macureResultBean != null && macureResultBean.getRrAnalysisResultBean() != null) {
                RRAnalysisResultBean rrAnalysisResultBean = macureResultBean.getRrAnalysisResultBean();

                //心率统计
                ecgCanvas.drawText(String.format("%s", context.getString(R.string.print_hrv_heart_rate_statistical_title)), tempLeft, headTop + largeGrid, ptText);
                // Text rows are spaced one largeGrid apart, from headTop + largeGrid down to row
                // eight.
                int measureTime = rrAnalysisResultBean.getMacureTime();
                ecgCanvas.drawText(String.format("%s \t\t\t\t: %d s",context.getString(R.string.print_measure_time), measureTime), tempLeft, headTop + largeGrid * 2, ptText);
                // A mean RR that is not positive prints a beat count of 0 and a heart rate of "--"
                // instead of dividing by it.
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    ecgCanvas.drawText(String.format("%s \t\t\t\t: %d",context.getString(R.string.print_hrv_heart_bo_title), 0), tempLeft, headTop + largeGrid * 3, ptText);
                    ecgCanvas.drawText(String.format("%s \t\t\t\t\t\t\t\t\t\t\t\t: %s bpm",context.getString(R.string.print_measure_hr), "--"), tempLeft, headTop + largeGrid * 4, ptText);
                } else {
                    // Beat count is the measure time in seconds divided by the mean RR in
                    // milliseconds, times 1000. For example, 60 s with a mean of 800 ms gives 60 /
                    // 800 * 1000 = 75 beats, and the heart rate below gives 60000 / 800 = 75 bpm.
                    ecgCanvas.drawText(String.format("%s \t\t\t\t: %d",context.getString(R.string.print_hrv_heart_bo_title), (int) (measureTime / rrAnalysisResultBean.getMEAN_RR_interval() * 1000)), tempLeft, headTop + largeGrid * 3, ptText);
                    ecgCanvas.drawText(String.format("%s \t\t\t\t\t\t\t\t\t\t\t\t: %d bpm",context.getString(R.string.print_measure_hr), (int) (60 * 1000 / rrAnalysisResultBean.getMEAN_RR_interval())), tempLeft, headTop + largeGrid * 4, ptText);
                }


                ecgCanvas.drawText(String.format("%s : %.0f ms",context.getString(R.string.print_RR_interval_mean), rrAnalysisResultBean.getMEAN_RR_interval()), tempLeft, headTop + largeGrid * 5, ptText);
                ecgCanvas.drawText(String.format("%s : %.0f ms",context.getString(R.string.print_RR_interval_max), rrAnalysisResultBean.getMAX_RR_interval()), tempLeft, headTop + largeGrid * 6, ptText);
                ecgCanvas.drawText(String.format("%s : %.0f ms",context.getString(R.string.print_RR_interval_min), rrAnalysisResultBean.getMIN_RR_interval()), tempLeft, headTop + largeGrid * 7, ptText);
                // The max/min ratio is tested against the mean RR, not the minimum. With max 1000
                // ms and min 600 ms it prints 1.667, and with a mean that is not positive it
                // prints 0.0.
                if (rrAnalysisResultBean.getMEAN_RR_interval() <= 0) {
                    ecgCanvas.drawText(String.format("%s \t\t\t: %.1f",context.getString(R.string.print_RR_interval_maxmin), 0f), tempLeft, headTop + largeGrid * 8, ptText);
                } else {
                    ecgCanvas.drawText(String.format("%s \t\t\t: %.3f",context.getString(R.string.print_RR_interval_maxmin), rrAnalysisResultBean.getMAX_RR_interval() / rrAnalysisResultBean.getMIN_RR_interval()), tempLeft, headTop + largeGrid * 8, ptText);
                }



                //HRV参数
                tempLeft = middlePositionX + smartGrid;
                ecgCanvas.drawText(String.format("%s", context.getString(R.string.print_hrv_param_title)), tempLeft, headTop + largeGrid, ptText);
                ecgCanvas.drawText(String.format("%s \t\t: %.3f ms", "SDNN", rrAnalysisResultBean.getSDNN()), tempLeft, headTop + largeGrid * 2, ptText);
                ecgCanvas.drawText(String.format("%s : %.3f ms", "RMSSD", rrAnalysisResultBean.getRMSSD()), tempLeft, headTop + largeGrid * 3, ptText);
                ecgCanvas.drawText(String.format("%s \t\t: %d %s", "NN50", rrAnalysisResultBean.getNN50(),context.getString(R.string.print_hrv_nn50_unit)), tempLeft, headTop + largeGrid * 4, ptText);
                ecgCanvas.drawText(String.format("%s : %.3f %%", "PNN50", rrAnalysisResultBean.getPNN50()), tempLeft, headTop + largeGrid * 5, ptText);


                //功率谱分析
                tempLeft = qradripPositionX + smartGrid;
                // One extra largeGrid of padding separates the power values from the HRV
                // parameters that share the middle column.
                tempLeft += largeGrid;
                // The heading row of this block is printed as an empty string, so its values start
                // on row two.
                ecgCanvas.drawText(String.format("%s", ""), tempLeft, headTop + largeGrid, ptText);
                // Total power is printed as the sum of the four bands ULF, VLF, LF and HF, not
                // read from a single field.
                ecgCanvas.drawText(String.format("%s : %.3f ms*ms",context.getString(R.string.print_total_power), rrAnalysisResultBean.getULF() + rrAnalysisResultBean.getVLF() + rrAnalysisResultBean.getLF() + rrAnalysisResultBean.getHF()), tempLeft, headTop + largeGrid * 2, ptText);


                ecgCanvas.drawText(String.format("%s \t\t\t\t\t: %.3f ms*ms", "VLF",rrAnalysisResultBean.getVLF()), tempLeft, headTop + largeGrid * 3, ptText);
                ecgCanvas.drawText(String.format("%s \t\t\t\t\t\t\t\t: %.3f ms*ms", "LF",rrAnalysisResultBean.getLF()), tempLeft, headTop + largeGrid * 4, ptText);
                ecgCanvas.drawText(String.format("%s : %.3f nu", "LFnorm",rrAnalysisResultBean.getLF_norm()), tempLeft, headTop + largeGrid * 5, ptText);
                ecgCanvas.drawText(String.format("%s \t\t\t\t\t\t\t\t: %.3f ms*ms", "HF",rrAnalysisResultBean.getHF()), tempLeft, headTop + largeGrid * 6, ptText);
                ecgCanvas.drawText(String.format("%s : %.3f nu", "HFnorm",rrAnalysisResultBean.getHF_norm()), tempLeft, headTop + largeGrid * 7, ptText);
                ecgCanvas.drawText(String.format("%s \t\t\t: %.3f", "LF/HF",rrAnalysisResultBean.getRatio_LF_HF()), tempLeft, headTop + largeGrid * 8, ptText);
            }
        }

        tempLeft = leftAndMiddlePositionX + smartGrid;
        //打印诊断结果
        if (list.get(RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT.ordinal()).isValue()) {
            StringBuilder stringBuilder = new StringBuilder();
            if(macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                List<String> listResult = null;
                // Glasgow results go through their own formatter, which also needs the context.
                // Any other result type uses the generic diagnosis list.
                if( macureResultBean.getEcgMacureResultEnum() ==  EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                    listResult = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
                }else {
                    listResult = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                }

                if(listResult != null && listResult.size() > 0) {
                    for (int i = 0; i < listResult.size(); i++) {
                        stringBuilder.append(listResult.get(i));
                        // Entries are joined with a tab-and-space separator, and a separator also
                        // follows the last entry.
                        stringBuilder.append("\t \t ");
                    }
                }
            }

            //定性
            ecgCanvas.save();
            ecgCanvas.translate(tempLeft, headTop + (smartGrid * 2));
            // With no AI result, the label is printed followed by an empty result.
            StaticLayout layout = new StaticLayout(String.format("%s : %s", context.getString(R.string.print_analysis_result), stringBuilder.toString()), new TextPaint(ptText), (largeGrid * 19), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            layout.draw(ecgCanvas);
            ecgCanvas.restore();
        }
        //确认报告
        ecgCanvas.drawText(String.format("%s : %s", context.getString(R.string.print_report_to_confirm), ""), tempLeft, headBottom - (smartGrid * 2), ptText);
        if(macureResultBean != null && macureResultBean.getAiResultBean() != null && macureResultBean.getAiResultBean().getSignPicture() != null) {
            // The label's measured width puts the signature just right of the text, plus 20
            // pixels.
            float textLeft = ptText.measureText(String.format("%s : %s", context.getString(R.string.print_report_to_confirm), ""));
            Bitmap bitmap = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
            // The scaled copy is made before the decoded bitmap is recycled, and only the scaled
            // copy is drawn.
            Bitmap scaledSign = bitmap == null ? null : BitmapUtil.scaleTo(bitmap,200,100);
            if (bitmap != null) {
                bitmap.recycle();
            }
            if(scaledSign != null) {
                // The top at headBottom - 105 puts the 100-pixel-tall signature about five pixels
                // above the bottom border.
                ecgCanvas.drawBitmap(scaledSign, tempLeft + textLeft + 20, headBottom - 105, ptText);
            }
        }

    }


    /**
     * 画ECG图
     */
    public void drawEcgImage(float[] rawData, final short[][] rPeaks,  boolean isElement, List<String> pvcsList, final short[][] heartRateData){
        int headLeft = rect.left + 2;
        int headRight = rect.right - 2;
        int headTop = currentBottomPosition;
        // The usable area stops above the bottom info band, with two-pixel margins on each side.
        int headBottom = rect.bottom - 2 - bottomInfoHeight - 2;

        int tempLeft = headLeft + smartGrid;
        // This simplifies to the inner width minus two small grids, one margin on each side.
        int width = (headRight - headLeft - smartGrid) - (tempLeft - headLeft);

        int heightOne = (headBottom - headTop) / 3;

        //心率趋势图
        Bitmap heartRateTrend = EcgDataManager.getInstance().getHeartRateTrendImage(context, heartRateData, width, heightOne, true,false);
        // The trend takes one third of the remaining height. The other parameters passed in are
        // not used here.
        ecgCanvas.drawBitmap(heartRateTrend, tempLeft, headTop, ptLine);

        // Moving currentBottomPosition down tells the next drawing step, such as drawMacureResult,
        // where the free space begins.
        currentBottomPosition = headTop + heightOne;
    }

    /**
     * This overload draws nothing. In this template the trend is drawn only by the overload that
     * also receives heartRateData.
     */
    @Override
    public void drawEcgImage(float[] rawData, final short[][] rPeaks,   boolean isElement, List<String> pvcsList){}

    /**
     * 画底部ECG参数信息
     */
    @Override
    public void drawBottomEcgParamInfo(String hospitalName){
        // The separator spans the full frame width at the precomputed bottom-info position, and
        // the base method then fills in the text below it.
        ecgCanvas.drawLine(rect.left,mBottomEcgInfoYTop,rect.right, mBottomEcgInfoYTop,ptLine);
        drawBottomEcgParamInfoBase(hospitalName);
    }

    /**
     * 画其他信息
     */
    @Override
    public void drawBottomOtherInfo(String reportTime,String reportNumber){
        // Report time and number are drawn entirely by the base template.
        drawBottomOtherInfoBase(reportTime,reportNumber);
    }

}
