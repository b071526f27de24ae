/*
 * Sets up a three-row, four-column automatic thermal print layout in which mTagNum is one higher
 * than mNoRhyNum, and builds the related bitmaps during construction. Each constructor calls the
 * base constructor, sets the layout fields, computes nTextScale, then calls setOtherBitmaps, then
 * creates resultBitmap if requested and timeScaleBitmap if the time-ruler setting is on. The two
 * constructors differ only in the last parameter. A float deviationVal goes to the ruler with null
 * bottom text, and a String bottomText goes to the result bitmap with a ruler deviation of 0.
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
 * 带1通道长节律自动打印--12导3*4+长节律打印
 *
 */
public class AutoTemplate12Lead_3ch_1rhy extends BaseThermalAutoPrintTemplate {

    
    /**
     * Forwards deviationVal to the ruler; the result bitmap receives null bottom text.
     */
    public AutoTemplate12Lead_3ch_1rhy(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                       MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates, float maxAmp,
                                       long timeLen, int printSpeed, boolean resultShow, float deviationVal) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);
        
        row = 3;
        column = 4;
        // mTagNum is 4 while mNoRhyNum stays 3, and both values are handed to setOtherBitmaps.
        mTagNum = 4;
        mNoRhyNum = 3;
        this.printLeads = printLeads;
        
        nIndexBottomGet = 0;

        // The scale is 125 divided by maxAmp, so a maxAmp of 125 gives exactly 1. A zero maxAmp
        // produces infinity, not an exception.
        nTextScale = 125f / maxAmp;
        // With no result shown, both result dimensions become 0 before setOtherBitmaps reads the
        // height; otherwise the height is left as the super call left it.
        if (!resultShow){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        // Evaluates to false for a null bean or null type; otherwise it is true only for the local
        // or network AI types.
        boolean isAIResult = (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String algorithmVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon, printLeads,mTagNum,mNoRhyNum,nResultBitmapH,resultVersion,actualSampleRates,maxAmp,timeLen,isAIResult,algorithmVersion);

        // Skipped entirely when resultShow is false, leaving resultBitmap unchanged.
        if (resultShow){
            resultBitmap = DrawECGData2Graph.createdResultBitmap(ctx, macureResultBean,
                    configBean, patientInfoBean, nTextScale,paintCommon,nResultBitmapW,nResultBitmapH,timeLen,null);
        }
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        // The lookup uses the TIME_RULER ordinal as a list index, so the list must follow
        // ReportSetting order and be long enough, or get throws.
        ReportSettingBean timeRulerBean = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (timeRulerBean.isValue()){
            // The ruler width depends on column, 4 here, and deviationVal is passed through.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon,deviationVal);
        }

    }

    /**
     * Mirrors the constructor above, except that bottomText is passed to the result bitmap and the
     * ruler deviation is fixed at 0.
     */
    public AutoTemplate12Lead_3ch_1rhy(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                       MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates,
                                       float maxAmp, long timeLen, int printSpeed, boolean resultShow, String bottomText) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        row = 3;
        column = 4;
        mTagNum = 4;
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
            // Zero deviation, since this constructor has no offset parameter.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon, 0);
        }

    }
}
