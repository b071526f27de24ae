/*
 * Draws the pages of a drug-test ECG report onto the canvas held by the base report template. The
 * constructor sizes the header, diagnosis and footer bands from textHeight and smartGrid, then
 * calls drawRoundTable. The drawing methods share currentBottomPosition: each band is placed
 * relative to it and moves it down, so waveforms land below the diagnosis band. Flags set before
 * drawing choose the header layout (firstPageReport), whether the six-argument drawEcgImage draws
 * a heart-rate trend image instead of waveforms (lastPageReport), whether a rhythm strip is
 * requested, and where the time ruler starts.
 */
package com.dallatec.wave.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.AiResultBean;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.entity.dictionary.EcgShowModeEnum;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.dallatec.wave.preview.EcgPreviewTemplate1R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.util.BitmapUtil;
import com.lib.common.util.log.KLog;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 药物试验心电报告的绘制模板
 */
public class EcgReportTemplateDrugTest extends BaseEcgReportTemplate {
    //节律导联名称
    private String rthName;
    /**
     * Passed to the preview template in the four-argument drawEcgImage as its rhythm-strip flag.
     */
    private boolean ifHaveReportRth;
    /**
     * Start value handed to drawTimeRuler for the waveform page.
     */
    private float timerRulerStartTime;
    //展示的诊断结果的高度
    private int diaResultHeight;
    /**
     * Same config passed to the superclass; here it is read only for the rhythm lead name.
     */
    private ConfigBean mConfigBean;
    /**
     * When true, the six-argument drawEcgImage draws the trend image instead of waveforms; it must
     * be set before that call.
     */
    private boolean lastPageReport = false;

    /**
     * 判断当前页面是否为首页
     */
    private boolean firstPageReport = true;
    /**
     * Read without a null check in both drawEcgImage overloads, so it must be non-null when either
     * runs.
     */
    private PatientCaseBean patientCaseBean;

    /**
     * patientInfoHeight is fixed here from the constructor flag; a later setFirstPageReport
     * changes only which header drawPatientInfoTop draws, not the reserved height.
     */
    public EcgReportTemplateDrugTest(Context context, boolean ifUseSmartGrid, boolean drawGridBg, ConfigBean configBean,
                                     boolean firstPageReport, PatientCaseBean patientCaseBean) {
        super(context, ifUseSmartGrid, drawGridBg, configBean);
        this.firstPageReport = firstPageReport;
        if (this.firstPageReport) {
            // Ten text lines for the multi-column header on the first page.
            this.patientInfoHeight = textHeight * 10;
        } else {
            // Three text lines plus two grid units for the short header on later pages.
            this.patientInfoHeight = textHeight * 3 + smartGrid * 2;
        }
        this.patientCaseBean = patientCaseBean;
        // Ten text lines; both diagnosis methods use it, and it is subtracted from the trend image
        // height.
        this.diaResultHeight = textHeight * 10;
        this.bottomInfoHeight = textHeight * 2 + smartGrid;
        this.mConfigBean = configBean;
        // Requires the ECG settings and rhythm lead 1 to be non-null, otherwise construction
        // throws.
        rthName = mConfigBean.getEcgSettingBean().getRhythmLead1().getName();
        drawRoundTable();
    }

    public void setIfHaveReportRth(boolean ifHaveReportRth) {
        this.ifHaveReportRth = ifHaveReportRth;
    }

    public void setTimerRulerStartTime(float timerRulerStartTime) {
        this.timerRulerStartTime = timerRulerStartTime;
    }

    public float getTimerRulerStartTime() {
        return timerRulerStartTime;
    }

    public boolean isIfHaveReportRth() {
        return ifHaveReportRth;
    }

    public void setFirstPageReport(boolean firstPageReport) {
        this.firstPageReport = firstPageReport;
    }

    public boolean isFirstPageReport() {
        return firstPageReport;
    }

    @Override
    public void drawTitleInfo(String pageInfo) {
        drawTitleInfoBase(pageInfo);
    }

    @Override
    public void drawPatientInfoTop(PatientInfoBean patientInfoBean) {
        // Paint is reset here because other methods leave it with their own size or bold state.
        ptText.setFakeBoldText(false);
        ptText.setTextSize(35.0F);
        if (firstPageReport) {
            drawPatientInfoTopLandscapeMulColume(patientInfoBean);
        } else {
            drawPatientInfoTopLandscapeSimpleDrugTest(patientInfoBean, 2);
        }
    }


    //首页绘制诊断结果区域的分隔线
    public void drawMacureResultDrugTest(MacureResultBean macureResultBean, EcgSettingConfigEnum.LeadType lead) {
        // The band ends just below the header: with currentBottomPosition 100, smartGrid 10,
        // patientInfoHeight 400 and diaResultHeight 400, top is 514 and topLine 114.
        ptText.setTextSize(35.0F);
        int left = rect.left;
        int right = rect.right;
        int top = currentBottomPosition + smartGrid + patientInfoHeight + 4;
        int lastPos = (right - left) / 2;

        int topLine = top - diaResultHeight;
        int bottomLine = top;
        // Moves the shared cursor to the band's lower line, so the next drawing starts below it.
        currentBottomPosition = bottomLine;
        ecgCanvas.drawLine(left, topLine, right, topLine, ptLine);
        ecgCanvas.drawLine(left, bottomLine, right, bottomLine, ptLine);
    }


    @Override
    public void drawMacureResult(MacureResultBean macureResultBean, EcgSettingConfigEnum.LeadType lead) {
        ptText.setTextSize(35.0F);
        int left = rect.left;
        int right = rect.right;
        int top = this.currentBottomPosition;
        // Unlike the first-page variant, this band is anchored to the page bottom, directly above
        // the footer.
        int bottomLine = rect.bottom - bottomInfoHeight;
        int textLeft = smartGrid + left;

        int topLine = bottomLine - diaResultHeight;
        // Setting the cursor to the footer top means anything drawn afterwards is placed in the
        // footer area.
        this.currentBottomPosition = bottomLine;
        ecgCanvas.drawLine(left, topLine - 2, right, topLine, ptLine);
        ecgCanvas.drawLine(left, bottomLine - 2, right, bottomLine, ptLine);

        // The diagnosis text is drawn only if the report setting at the DIAGNOSIS ordinal is
        // enabled; the lines and audit label are drawn either way.
        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.DIAGNOSIS.ordinal()).isValue()) {
            StringBuilder diagnosisResultstr = new StringBuilder();
            if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
                AiResultBean aiResultBean = macureResultBean.getAiResultBean();
                List<String> diagnosisResultList;
                // Glasgow results need the context to build their text; other result types use the
                // plain lookup.
                if (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_GLASGOW_RESULT) {
                    diagnosisResultList = EcgDataManager.getInstance().get_glasgowDiagnosisResult(context, aiResultBean);
                } else {
                    diagnosisResultList = EcgDataManager.getInstance().getDiagnosisResult(aiResultBean);
                }
                if (diagnosisResultList != null && diagnosisResultList.size() > 0) {
                    for (int i = 0; i < diagnosisResultList.size(); i++) {
                        // A newline precedes items 0, 3, 6 and so on, so the text starts on the
                        // line below the label; five items A to E give "\nA B C\nD E".
                        if (i % 3 == 0) {
                            diagnosisResultstr.append("\n");
                        }
                        diagnosisResultstr.append(diagnosisResultList.get(i)).append("\t \t ");
                    }
                }
            }
            // The translation is undone by restore, so later drawText coordinates stay
            // page-relative.
            ecgCanvas.save();
            ecgCanvas.translate(textLeft, topLine + smartGrid * 2);
            // With no AI result or an empty list, only the label and colon are drawn.
            String syyztStr = String.format("%s : %s", context.getString(R.string.print_analysis_result), diagnosisResultstr);
            // Wraps at 38 large grid units (19 doubled) from textLeft.
            StaticLayout staticLayout = new StaticLayout(syyztStr, new TextPaint(ptText), largeGrid * 19
                    * 2, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            staticLayout.draw(ecgCanvas);
            ecgCanvas.restore();
        }
        //5.报告审核
        String reportAudit = "";
        // The audit value is always empty, so only the label is printed, two grid units above the
        // band's lower line.
        String REPORTAUDIT = String.format("%s : %s", context.getString(R.string.print_report_to_confirm), reportAudit);
        ecgCanvas.drawText(REPORTAUDIT, textLeft, bottomLine - 2 * smartGrid, ptText);


        //6. 签字
        if (macureResultBean != null && macureResultBean.getAiResultBean() != null) {
            if (macureResultBean.getAiResultBean().getSignPicture() != null) {
                // The label's width places the signature 20 pixels to its right.
                float rawPosOfReport = ptText.measureText(String.format("%s : %s", context.getString(R.string.print_report_to_confirm), reportAudit));
                //读取图片
                Bitmap bitmapSign = BitmapUtil.bytesToBimap(macureResultBean.getAiResultBean().getSignPicture());
                //将图片压成一定尺寸
                Bitmap bitmapSignSmart = bitmapSign == null ? null : BitmapUtil.scaleTo(bitmapSign, 200, 100);
                if (bitmapSignSmart != null) {
                    // A 100-pixel-high image placed here ends five pixels above the band's lower
                    // line.
                    int tempTop = bottomLine - 105;
                    ecgCanvas.drawBitmap(bitmapSignSmart, textLeft + rawPosOfReport + 20, tempTop, ptText);
                }
                if (bitmapSign != null) {
                    // Only the decoded original is recycled after scaling.
                    bitmapSign.recycle();
                }
            }

        }

    }

    //绘制心电波形及观察点心率
    @Override
    public void drawEcgImage(float[] leadSamplerate, short[][] ecgDatas, boolean hasPaceMarker, List<String> paceMarkerList) {

        int left = rect.left + smartGrid;
        int right = rect.right - smartGrid;
        int top = this.currentBottomPosition + 2;
        // The region runs three grid units below the top of the footer band.
        int bottom = rect.bottom - bottomInfoHeight + smartGrid * 3;
        int width = right - left;
        int height = bottom - top;
        // The report-page preview template renders into its own bitmap, which is copied onto the
        // page at the end.
        BaseEcgPreviewTemplate ecgPreviewTemplate = MainEcgManager.getInstance().getBaseEcgPreviewTemplate(context
                , PreviewPageEnum.PAGE_REPORT, smartGrid, width, height, configBean, leadSamplerate, drawGridBg, ifHaveReportRth, null, false);
        ecgPreviewTemplate.initParams();
        ecgPreviewTemplate.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
        ecgPreviewTemplate.addEcgData(ecgDatas);
        ecgPreviewTemplate.drawEcgReport();
        float leadSpeed = configBean.getEcgSettingBean().getLeadSpeedType().getValue();
        // Seconds are the first lead's sample count divided by 1000 in integer division, so 10500
        // samples give 10; ecgDatas needs at least one row.
        ecgPreviewTemplate.drawTimeRuler(ecgDatas[0].length / 1000, leadSpeed, timerRulerStartTime, ecgDatas[0].length);
        String reusltPointInfo = "";
        String heartPointInfo = BaseApplication.getInstance().getString(R.string.print_measure_hr);
        // The heart-rate label is drawn only when the case carries heart-point JSON.
        if (!TextUtils.isEmpty(patientCaseBean.getDrugTestHeartJson())) {
            Type type = new TypeToken<List<DrugTestHeartPoint>>() {
            }.getType();
            List<DrugTestHeartPoint> newDrugTestHeartList = new ArrayList<>();
            if (!TextUtils.isEmpty(patientCaseBean.getDrugTestHeartJson())) {
                newDrugTestHeartList = new Gson().fromJson(patientCaseBean.getDrugTestHeartJson(), type);
                //心率取观察点
                for (int i = 0; i < newDrugTestHeartList.size(); i++) {
                    DrugTestHeartPoint drugTestHeartPoint = newDrugTestHeartList.get(i);
                    // Only the first point whose id matches the OBSERVE ordinal is used; the loop
                    // stops there.
                    if (drugTestHeartPoint.getResPointId() == SampleSettingConfigEnum.DrugTestSamplePointsMode.OBSERVE.ordinal()) {
                        String rate = "--";
                        // A negative rate is printed as "--".
                        if (drugTestHeartPoint.getRate() >= 0) {
                            rate = String.valueOf(drugTestHeartPoint.getRate());
                        }
                        // Produces the point name, the measured-rate label, a colon and the rate
                        // followed by bpm, e.g. 72 bpm.
                        reusltPointInfo = String.format(Locale.CHINA, "%s%s:%s bpm",
                                SampleSettingConfigEnum.DrugTestSamplePointsMode.getValueof(drugTestHeartPoint.getResPointId()), heartPointInfo, rate);
                        break;
                    }
                }
            }
            // Still called with an empty string when no observe point exists.
            ecgPreviewTemplate.drawResHeart(ptText, reusltPointInfo);
        }
        ecgCanvas.drawBitmap(ecgPreviewTemplate.getBgBitmap(), left, top, ptLine);

    }


    //最后一页绘制普通心率趋势图，其余页绘制心电波形
    public void drawEcgImage(float[] leadSamplerate, short[][] ecgDatas, List<String> stageNames, List<String> leadNames, String date, PatientCaseBean patientCaseBean) {
        int left = rect.left + smartGrid;
        int right = rect.right - smartGrid;
        int top = this.currentBottomPosition + 2;
        int bottom = rect.bottom - bottomInfoHeight;
        int width = right - left;
        // As in the other overload, the height extends three grid units into the footer band.
        int height = bottom - top + smartGrid * 3;

        KLog.d("drawEcgImage", lastPageReport);
        if (lastPageReport) {
            int twidth = width - smartGrid;
            // The trend image leaves room for the diagnosis band plus a 50-pixel margin below it.
            int theight = height - diaResultHeight - 50;
            KLog.d("drawEcgImage", "绘制普通心率趋势图:" + patientCaseBean.getDrugTestHeartJson());
            Bitmap drugTestHeartRateTrendImage = EcgDataManager.getInstance().getDrugTestHeartRateTrendImage(context, patientCaseBean.getDrugTestPoints(),
                    twidth, theight, true, false, date, patientCaseBean);
            ecgCanvas.drawBitmap(drugTestHeartRateTrendImage, left, top, ptLine);
        } else {
            // The drug-test variant is built without a rhythm strip; the lead rows are set from
            // leadNames, which must be non-null.
            BaseEcgPreviewTemplate ecgPreviewTemplate = MainEcgManager.getInstance().getBaseEcgPreviewTemplateDrugTest(context
                    , PreviewPageEnum.PAGE_REPORT, smartGrid, width, height, configBean, leadSamplerate, drawGridBg, false, null, false, true);
            //设置导联名称列表
            ecgPreviewTemplate.setLeadNameList(leadNames);
            //设置导联行数
            ecgPreviewTemplate.setLeadLines(leadNames.size());
            //根据导联数更新需要绘制数据的高度
            ecgPreviewTemplate.updateLeadHeight(leadNames.size());
            ecgPreviewTemplate.initParams();
            ecgPreviewTemplate.setEcgMode(EcgShowModeEnum.MODE_SCROLL);
            ecgPreviewTemplate.addEcgData(ecgDatas);
            ecgPreviewTemplate.drawEcgReport();
            //单行模板时绘制阶段标题
            if (ecgPreviewTemplate instanceof EcgPreviewTemplate1R) {
                ((EcgPreviewTemplate1R) ecgPreviewTemplate).drawLeadTitleInfo(stageNames);
            }
            ecgCanvas.drawBitmap(ecgPreviewTemplate.getBgBitmap(), left, top, ptLine);
        }

    }

    @Override
    public void drawBottomEcgParamInfo(String deviceId) {
        // Footer parameter line comes from the shared base layout.
        drawBottomEcgParamInfoBase(deviceId);
    }

    @Override
    public void drawBottomOtherInfo(String currentPage, String totalPage) {
        // Page numbering is drawn by the shared base layout.
        drawBottomOtherInfoBase(currentPage, totalPage);
    }

    public boolean isLastPageReport() {
        return lastPageReport;
    }

    public void setLastPageReport(boolean lastPageReport) {
        this.lastPageReport = lastPageReport;
    }
}
