/*
 * Sets up a twelve-row, one-column automatic thermal print layout and builds every bitmap it needs
 * inside the constructors. Each constructor calls the base constructor, fills the inherited layout
 * fields, derives nTextScale from maxAmp, then calls setOtherBitmaps, then optionally builds
 * resultBitmap, then optionally builds timeScaleBitmap, in that order. The two constructors differ
 * only in their last argument. One forwards deviationVal to the time ruler and gives the result
 * bitmap a null bottom text; the other forwards bottomText and uses a zero deviation.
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
 * 12导同步打印
 *
 */
public class AutoTemplate12Lead_12ch extends BaseThermalAutoPrintTemplate{



    /**
     * Takes a deviation offset for the time ruler; the result bitmap gets no bottom text.
     */
    public AutoTemplate12Lead_12ch(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                   MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates,
                                   float maxAmp,long timeLen, int printSpeed, boolean resultShow, float deviationVal) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        // mTagNum equals mNoRhyNum here, unlike the rhythm-strip templates where mTagNum is
        // larger.
        row = 12;
        column = 1;
        mTagNum = 12;
        mNoRhyNum = 12;
        this.printLeads = printLeads;

        nIndexBottomGet = 0;

        // Inverse of maxAmp: a maxAmp of 250 gives 0.5, and 62.5 gives 2. This is float division,
        // so a maxAmp of 0 yields infinity rather than an exception.
        nTextScale = 125f / maxAmp;
        // Of the templates in this package, only this one fixes the result height at 450. Zeroing
        // for a hidden result must come before setOtherBitmaps, because that call receives
        // nResultBitmapH.
        nResultBitmapH = 450;
        if (!resultShow){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        // True only when the bean and its result type are non-null and the type is TYPE_LOCAL_AI
        // or TYPE_NET_AI. A null bean gives false without throwing.
        boolean isAIResult = (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String algorithmVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon, printLeads,mTagNum,mNoRhyNum,nResultBitmapH,resultVersion,actualSampleRates,maxAmp,timeLen,isAIResult,algorithmVersion);

        // When resultShow is false, resultBitmap is left as it was.
        if (resultShow){
            resultBitmap = DrawECGData2Graph.createdResultBitmap(ctx, macureResultBean,
                    configBean, patientInfoBean, nTextScale,paintCommon,nResultBitmapW,nResultBitmapH,timeLen,null);
        }
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        // Indexed by the TIME_RULER ordinal, so the settings list must hold its entries in
        // ReportSetting enum order. A shorter list makes get throw IndexOutOfBoundsException.
        ReportSettingBean timeRulerBean = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (timeRulerBean.isValue()){
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon,deviationVal);
        }

    }

    /**
     * Same steps as above, but bottomText goes to the result bitmap and the ruler gets a deviation
     * of 0.
     */
    public AutoTemplate12Lead_12ch(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                   MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates,
                                   float maxAmp,long timeLen, int printSpeed, boolean resultShow, String bottomText) {

        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);
        
        row = 12;
        column = 1;
        mTagNum = 12;
        mNoRhyNum = 12;
        this.printLeads = printLeads;
        
        nIndexBottomGet = 0;

        nTextScale = 125f / maxAmp;
        nResultBitmapH = 450;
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
            // This constructor takes no offset, so the deviation is fixed at 0.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon, 0);
        }

    }

}
