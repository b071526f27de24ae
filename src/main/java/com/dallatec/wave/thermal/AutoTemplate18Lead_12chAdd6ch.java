/*
 * Configures a thermal auto-print layout of 12 lead rows by 2 columns with no separate rhythm row.
 * It overrides no drawing method, so drawEcg comes from BaseThermalAutoPrintTemplate and reads the
 * grid, tag counts and bitmaps set here. The constructor zeroes the result area when the result is
 * hidden, before setOtherBitmaps sizes the other bitmaps, so no space is reserved for it.
 */
package com.dallatec.wave.thermal;

import android.content.Context;

import com.beldenex.entity.PatientInfoBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class AutoTemplate18Lead_12chAdd6ch extends BaseThermalAutoPrintTemplate {


    /**
     * The result area keeps its inherited size unless the result is hidden.
     */
    public AutoTemplate18Lead_12chAdd6ch(Context context, ConfigBean config, List<LeadBean> leads, PatientInfoBean patient,
                                         MacureResultBean result, int collectMode, float[] amp, float scaleFactor,
                                         long logTime, int printRhythmMode, boolean isShowResult, float time_ruler) {
        super(config.getRecordSettingBean().getRecordOrderType(), printRhythmMode);

        row = 12;	//行数
        column = 2;	//列数
        mTagNum = 12;	//心电Lead数目
        mNoRhyNum = 12;	//无Rhy的信号数

        printLeads = leads;	//打印通道排序
        nIndexBottomGet = 0;

        // Example: a scaleFactor of 2.5 gives 50.
        nTextScale = 125.0F/scaleFactor;	//比例因子

        if(!isShowResult){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }

        // True only when the result is non-null and its type is local AI or network AI.
        boolean isShowAiResult=(result!=null&&(result.getEcgMacureResultEnum()!=null)&&(result.getEcgMacureResultEnum()== EcgMacureResultEnum.TYPE_LOCAL_AI||result.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI))?true:false;
        String aiVersion= SettingManager.getAnalysisVersionName(result);

        setOtherBitmaps(config, paintCommon, leads, mTagNum, mNoRhyNum, nResultBitmapH, collectMode, amp,
                scaleFactor, logTime,isShowAiResult,aiVersion);

        if(isShowResult)
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, result, config,
                    patient, nTextScale, paintCommon, nResultBitmapW, nResultBitmapH,logTime,null);

        /*  时间标尺  */
        if(config.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()){
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,nTextScale,printCollectWay.ordinal(),column,paintCommon,time_ruler);
        }
    }
}
