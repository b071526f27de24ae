/*
 * Sets up a six-row, two-column automatic thermal print layout and creates its supporting bitmaps
 * in the constructors. Each constructor calls the base constructor, writes the layout fields,
 * derives nTextScale from maxAmp, calls setOtherBitmaps, then builds resultBitmap when resultShow
 * is true and timeScaleBitmap when the time-ruler setting is on. The two constructors differ only
 * in the last parameter. The float version forwards deviationVal to the ruler and passes null
 * bottom text, and the String version forwards bottomText and passes a deviation of 0.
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
 * 6 * 2（6通道）自动打印
 *
 */
public class AutoTemplate12Lead_6ch extends BaseThermalAutoPrintTemplate {


    /**
     * The result bitmap gets null bottom text, and deviationVal is reserved for the time ruler.
     */
    public AutoTemplate12Lead_6ch(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates, float maxAmp,
                                  long timeLen, int printSpeed, boolean resultShow, float deviationVal) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        // mTagNum and mNoRhyNum both equal row, 6, so there is no extra tag count as in the rhythm
        // variants.
        row = 6;
        column = 2;
        mTagNum = 6;
        mNoRhyNum = 6;
        this.printLeads = printLeads;

        nIndexBottomGet = 0;

        // A maxAmp of 50 gives 2.5. A maxAmp of 0 gives infinity, since this is float division.
        nTextScale = 125f / maxAmp;
        // When the result is shown, the height keeps the value the field holds after the super
        // call. When it is hidden, both dimensions are zeroed before setOtherBitmaps reads the
        // height.
        if (!resultShow){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        // Short-circuits to false on a null bean or null type, and is true only for the two AI
        // result types.
        boolean isAIResult = (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String algorithmVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon, printLeads,mTagNum,mNoRhyNum,nResultBitmapH,resultVersion,actualSampleRates,maxAmp,timeLen,isAIResult,algorithmVersion);

        // resultBitmap stays untouched when resultShow is false.
        if (resultShow){
            resultBitmap = DrawECGData2Graph.createdResultBitmap(ctx, macureResultBean,
                    configBean, patientInfoBean, nTextScale,paintCommon,nResultBitmapW,nResultBitmapH,timeLen,null);
        }
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        // The list is indexed by enum ordinal, so its order must match ReportSetting; too short a
        // list throws on get.
        ReportSettingBean timeRulerBean = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (timeRulerBean.isValue()){
            // column is 2 here, so the ruler is sized for two columns; deviationVal is forwarded.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon,deviationVal);
        }

    }


    /**
     * Follows the same steps as the constructor above, but passes bottomText to the result bitmap
     * and uses a zero ruler deviation.
     */
    public AutoTemplate12Lead_6ch(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates, float maxAmp,
                                  long timeLen, int printSpeed, boolean resultShow, String bottomText) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        row = 6;
        column = 2;
        mTagNum = 6;
        mNoRhyNum = 6;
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
            // Deviation is 0, since no offset is supplied here.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon, 0);
        }

    }

}
