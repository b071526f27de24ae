/*
 * Sets up a three-row, four-column automatic thermal print layout and renders its supporting
 * bitmaps during construction. Both constructors run the same sequence: base constructor, layout
 * fields, nTextScale from maxAmp, setOtherBitmaps, then the result bitmap if resultShow is true
 * and the time ruler if its report setting is on. The constructors differ only in their last
 * argument. The float version sends deviationVal to the ruler with null bottom text, and the
 * String version sends bottomText to the result bitmap with a zero deviation.
 */
package com.dallatec.wave.thermal;

import android.content.Context;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

/**
 * 12导3*4自动打印
 *
 */
public class AutoTemplate12Lead_3ch extends BaseThermalAutoPrintTemplate{

    /**
     * Passes deviationVal to the time ruler and leaves the result bitmap without bottom text.
     */
    public AutoTemplate12Lead_3ch(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates,float maxAmp,
                                  long timeLen, int printSpeed, boolean resultShow, float deviationVal) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        // mTagNum and mNoRhyNum are both 3, matching row; the rhythm variants raise only mTagNum.
        row = 3;
        column = 4;
        mTagNum = 3;
        mNoRhyNum = 3;
        this.printLeads = printLeads;

        nIndexBottomGet = 0;

        // Example: a maxAmp of 500 gives a scale of 0.25. A maxAmp of 0 gives infinity, since the
        // division is in float.
        nTextScale = 125f / maxAmp;
        // nResultBitmapH is not assigned when the result is shown, so it keeps whatever the field
        // holds after the super call. Zeroing it here must precede setOtherBitmaps, which takes
        // the height as an argument.
        if (!resultShow){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        // A null bean or a null result type short-circuits to false before the enum comparison.
        boolean isAIResult = (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String algorithmVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon, printLeads,mTagNum,mNoRhyNum,nResultBitmapH,resultVersion,actualSampleRates,maxAmp,timeLen,isAIResult,algorithmVersion);

        // The result bitmap uses the width and height decided above, after setOtherBitmaps has
        // run.
        if (resultShow){
            resultBitmap = DrawECGData2Graph.createdResultBitmap(ctx, macureResultBean,
                    configBean, patientInfoBean, nTextScale,paintCommon,nResultBitmapW,nResultBitmapH,timeLen,null);
        }
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        // The list position is taken from the enum ordinal, so list order must follow
        // ReportSetting; a missing entry throws IndexOutOfBoundsException.
        ReportSettingBean timeRulerBean = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (timeRulerBean.isValue()){
            // Receives column, 4 here, along with the forwarded deviationVal.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon,deviationVal);
        }

    }

    /**
     * Identical to the constructor above, except that bottomText reaches the result bitmap and the
     * ruler deviation is 0.
     */
    public AutoTemplate12Lead_3ch(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates, float maxAmp,
                                  long timeLen, int printSpeed, boolean resultShow, String bottomText) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        row = 3;
        column = 4;
        mTagNum = 3;
        mNoRhyNum = 3;
        this.printLeads = printLeads;

        nIndexBottomGet = 0;

        nTextScale = 125f / maxAmp;
        if (!resultShow){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        boolean isAIResult = (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String algorithmVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon, printLeads,mTagNum,mNoRhyNum,nResultBitmapH,resultVersion,actualSampleRates,maxAmp,timeLen,isAIResult,algorithmVersion);

        if (resultShow){
            resultBitmap = DrawECGData2Graph.createdResultBitmap(ctx, macureResultBean,
                    configBean, patientInfoBean, nTextScale,paintCommon,nResultBitmapW,nResultBitmapH,timeLen,bottomText);
        }
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        ReportSettingBean timeRulerBean = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (timeRulerBean.isValue()){
            // Fixed zero deviation, since no offset is supplied to this constructor.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon, 0);
        }

    }

}
