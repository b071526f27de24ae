/*
 * Builds the images for a drug-test thermal printout. It turns each drug result into a heart-rate
 * caption indexed like the leads. It draws one caption image and one lead-name image per lead
 * through a canvas that is stretched horizontally by the paper-speed scale. It then sets the
 * result height from the first-page flag and hands the first result's rate to
 * setOtherBitmapsDrugTest. The result image and a fixed ten-unit, single-column time ruler are
 * drawn last.
 */
package com.dallatec.wave.thermal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import com.beldenex.entity.PatientCaseBean;
import com.dallatec.entity.DrugTestHeartPoint;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.lib.common.BaseApplication;
import com.main.R;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;
import java.util.Locale;

/**
 * desc: 药敏1rhy模板
 */
public class AutoTemplateHighDrugTest_1rhy extends BaseThermalDrugTestTemplate {
    /**
     * Set once in the constructor, where the result size and image are decided. Changing it later
     * through the setter does not rebuild those images.
     */
    private boolean firstPageReport = true;

    public AutoTemplateHighDrugTest_1rhy(Context context, ConfigBean configBean, PatientCaseBean patientInfo, List<DrugTestHeartPoint> lstDrugResults, List<LeadBean> lstLead, short[][] leadFilterData, float[] paper_len, float lead_speed, MacureResultBean result, boolean bFirstPageReport, long printTime, int nPrintCollectWay) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), nPrintCollectWay,bFirstPageReport);
        printLeads = lstLead;
        this.firstPageReport = bFirstPageReport;
        // Captions are indexed by drug result position but sized by lead count. Results beyond the
        // lead count are dropped, and unfilled slots stay null.
        String[] leadHrLst = new String[lstLead.size()];
        boolean isAIResult = false;
        if (result != null && result.getEcgMacureResultEnum() != null && (result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI)) {
            isAIResult = true;
        }
        String analysisVersion = SettingManager.getAnalysisVersionName(result);
        String lab_hr = BaseApplication.getInstance().getString(R.string.print_measure_hr);
        for (int i = 0; i < lstDrugResults.size(); i++) {
            String hr = "- -";
            // A negative rate prints as "- -" instead of a number.
            if (lstDrugResults.get(i).getRate() >= 0) {
                hr = String.valueOf(lstDrugResults.get(i).getRate());
            }
            // A point id of -1 or lower leaves this lead's caption null, so nothing is drawn for
            // it.
            if (lstDrugResults.get(i).getResPointId() > -1) {
                String stageName = SampleSettingConfigEnum.DrugTestSamplePointsMode.getValueof(lstDrugResults.get(i).getResPointId());
                if(i<leadHrLst.length){
                    leadHrLst[i] = String.format(Locale.getDefault(),"%s%s:%s bpm", stageName,lab_hr, hr);
                }
            }
        }

        Paint mTextPaint = new Paint();
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(25);
        mTextPaint.setStrokeWidth(1);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Canvas mCanvas = new Canvas();
        // Same as 125 divided by speed: a speed of 25 gives 0.125 / 0.025 = 5.
        nTextScale = 0.125f / (lead_speed / 1000);
        Matrix matrix = new Matrix();
        // Only x is stretched, by the matrix and by the paint's text scale, so wider paper-speed
        // spacing widens the text but not its height.
        matrix.postScale(nTextScale, 1);
        mCanvas.setMatrix(matrix);
        mTextPaint.setTextScaleX(nTextScale);

        // Each caption image is a fixed 2500 by 60 alpha-only bitmap, with the text drawn on a
        // baseline 15 pixels above the bottom.
        nTagBitmapW = 2500;
        nTagBitmapH = 60;
        arrayBitMapHeadTag = new Bitmap[lstLead.size()]; // 放置心率文字
        arrayBitMapDrugTestHeadTag = new Bitmap[lstLead.size()]; // 用于放置导联标签
        for (int i = 0; i < lstLead.size(); i++) {
            arrayBitMapHeadTag[i] = Bitmap.createBitmap(nTagBitmapW, nTagBitmapH, Bitmap.Config.ALPHA_8) ; // 导联标签宽高
            mCanvas.setBitmap(arrayBitMapHeadTag[i]);
            // Skips null or empty captions, which come from results with no point id or from leads
            // beyond the result count.
            if(!TextUtils.isEmpty(leadHrLst[i])) {
                mCanvas.drawText(leadHrLst[i], 0, (nTagBitmapH - 15), mTextPaint);
            }
            //导联标签宽度，文字宽度+5
            int w = (int) mTextPaint.measureText(lstLead.get(i).getLeadName());
            // Lead-name image width is the measured text plus 5 pixels; the name's baseline sits
            // on the bottom edge, at 60.
            w = w+5;
            arrayBitMapDrugTestHeadTag[i] = Bitmap.createBitmap(w, nTagBitmapH, Bitmap.Config.ALPHA_8);
            mCanvas.setBitmap(arrayBitMapDrugTestHeadTag[i]);
            mCanvas.drawText(lstLead.get(i).getLeadName(), 0, nTagBitmapH, mTextPaint);
        }
        // Every lead's head-tag read position starts at 0.
        nIndexHeadTagGet = new int[lstLead.size()]; // 纸张头部标签导联位置
        for (int i = 0; i < lstLead.size(); i++) {
            nIndexHeadTagGet[i] = 0; // 纸张头部标签导联位置
        }

        // Only the first page reserves a 500-pixel result block; later pages get no result area.
        if (firstPageReport) {
            nResultBitmapH = 500;
        }else{
            nResultBitmapH = 0;
        }
        // Reads the first drug result, so an empty result list throws here. Lead count is passed
        // for both tag counts.
        setOtherBitmapsDrugTest(configBean, paintCommon, lstLead, lstLead.size(), lstLead.size(), nResultBitmapH, lstDrugResults.get(0).getRate(), paper_len, lead_speed, printTime, isAIResult,analysisVersion);
        if (bFirstPageReport) {
            // Passes a null measure result and the case's archive data, so the result image is
            // built without analysis values.
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, null, configBean, patientInfo.getArchivesBean(), nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);
        }
        ReportSettingBean item = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (item.isValue()) {
            // Unlike the automatic templates, the ruler always uses length 10, in-order sequence,
            // one column and no extra length.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(10, nTextScale, RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER.ordinal(),1, paintCommon,0f);
        }
    }

    /**
     * Updates only the flag; bitmaps built in the constructor are unchanged.
     */
    public void setFirstPageReport(boolean firstPageReport) {
        this.firstPageReport = firstPageReport;
    }

    public boolean isFirstPageReport() {
        return firstPageReport;
    }
}
