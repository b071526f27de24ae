/*
 * Configures a single-column thermal auto-print layout of 18 lead rows with no separate rhythm
 * row. With no override, drawing is left to BaseThermalAutoPrintTemplate, which reads the fields
 * set here. The constructor sets the result area height itself before handing it to
 * setOtherBitmaps.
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

public class AutoTemplate18Lead_18ch extends BaseThermalAutoPrintTemplate {


    public AutoTemplate18Lead_18ch(Context context, ConfigBean config, List<LeadBean> leads, PatientInfoBean patient,
                                   MacureResultBean result, int collectMode, float[] amp, float scaleFactor,
                                   long logTime, int printRhythmMode, boolean isShowResult, float time_ruler) {
        super(config.getRecordSettingBean().getRecordOrderType(), printRhythmMode);

        row = 18;	//行数
        column = 1;	//列数
        mTagNum = 18;	//心电Lead数目
        mNoRhyNum = 18;	//无Rhy的信号数

        printLeads = leads;	//打印通道排序
        nIndexBottomGet = 0;

        nTextScale = 125.0F/scaleFactor;	//比例因子

        // Replaces the inherited height with 450, while the width stays inherited. Both are zeroed
        // when the result is hidden, and all of this must happen before setOtherBitmaps receives
        // the height.
        nResultBitmapH=450;
        if(!isShowResult){
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }

        // True only for a non-null result whose type is local AI or network AI.
        boolean isShowAiResult=(result!=null&&(result.getEcgMacureResultEnum()!=null)&&(result.getEcgMacureResultEnum()== EcgMacureResultEnum.TYPE_LOCAL_AI||result.getEcgMacureResultEnum()==EcgMacureResultEnum.TYPE_NET_AI))?true:false;
        String aiVersion= SettingManager.getAnalysisVersionName(result);

        setOtherBitmaps(config, paintCommon, leads, mTagNum, mNoRhyNum, nResultBitmapH, collectMode, amp,
                scaleFactor, logTime,isShowAiResult,aiVersion);

        if(isShowResult)
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, result, config,
                    patient, nTextScale, paintCommon, nResultBitmapW, nResultBitmapH,logTime,null);

        /*  时间标尺  */
        if(config.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()){
            // Built only when the TIME_RULER report setting is on; timeLen and the single column
            // count are passed.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,nTextScale,printCollectWay.ordinal(),column,paintCommon,time_ruler);
        }
    }
}
