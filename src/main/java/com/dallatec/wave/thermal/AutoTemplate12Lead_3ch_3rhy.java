/*
 * Sets up a three-row, four-column automatic thermal print layout in which mTagNum is three higher
 * than mNoRhyNum, and renders its bitmaps in the constructors. The steps always run in this order:
 * base constructor, layout fields, nTextScale, setOtherBitmaps, then the optional result bitmap,
 * then the optional time ruler. setOtherBitmaps must see the final result height, so the
 * hidden-result zeroing comes first. The two constructors differ only in the last parameter:
 * deviationVal for the ruler with null bottom text, or bottomText for the result bitmap with zero
 * deviation.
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
 *  带3通道长节律自动打印--12导3*4+长节律打印
 *
 */
public class AutoTemplate12Lead_3ch_3rhy extends BaseThermalAutoPrintTemplate {

    /**
     * Uses deviationVal for the ruler, and gives no bottom text to the result bitmap.
     */
    public AutoTemplate12Lead_3ch_3rhy(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                       MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates, float maxAmp,
                                       long timeLen, int printSpeed, boolean resultShow, float deviationVal) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        row = 3;
        column = 4;
        // mTagNum is 6 against a mNoRhyNum of 3; both go to setOtherBitmaps.
        mTagNum = 6;
        mNoRhyNum = 3;
        this.printLeads = printLeads;

        nIndexBottomGet = 0;

        // For example, a maxAmp of 100 gives 1.25. Float division means a maxAmp of 0 gives
        // infinity.
        nTextScale = 125f / maxAmp;
        // Only the hidden case assigns the result dimensions, setting both to 0 so that
        // setOtherBitmaps and the skipped result step agree.
        if (!resultShow){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        // A null bean or null result type yields false; a non-null type yields true only for
        // TYPE_LOCAL_AI or TYPE_NET_AI.
        boolean isAIResult = (macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null) && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String algorithmVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon, printLeads,mTagNum,mNoRhyNum,nResultBitmapH,resultVersion,actualSampleRates,maxAmp,timeLen,isAIResult,algorithmVersion);

        // Built after setOtherBitmaps, with the same width and height fields; it is not built when
        // resultShow is false.
        if (resultShow){
            resultBitmap = DrawECGData2Graph.createdResultBitmap(ctx, macureResultBean,
                    configBean, patientInfoBean, nTextScale,paintCommon,nResultBitmapW,nResultBitmapH,timeLen,null);
        }
        List<ReportSettingBean> reportSettingBeanList = configBean.getRecordSettingBean().getReportSettingBeanList();
        // Relies on the settings list following ReportSetting enum order, since the TIME_RULER
        // ordinal is used as the index. A short list throws IndexOutOfBoundsException.
        ReportSettingBean timeRulerBean = reportSettingBeanList.get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (timeRulerBean.isValue()){
            // column is 4 for this layout; deviationVal passes through unchanged.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon,deviationVal);
        }

    }

    /**
     * Same sequence as the constructor above, with bottomText given to the result bitmap and a
     * zero ruler deviation.
     */
    public AutoTemplate12Lead_3ch_3rhy(Context ctx, ConfigBean configBean, List<LeadBean> printLeads, PatientInfoBean patientInfoBean,
                                       MacureResultBean macureResultBean, int resultVersion, float[] actualSampleRates, float maxAmp,
                                       long timeLen, int printSpeed, boolean resultShow, String bottomText) {
        super(configBean.getRecordSettingBean().getRecordOrderType(),printSpeed);

        row = 3;
        column = 4;
        mTagNum = 6;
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
            // The deviation is 0 because this constructor takes no offset.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(this.timeLen,nTextScale, printCollectWay.ordinal(), column, paintCommon, 0);
        }


    }
}
