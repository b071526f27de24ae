/*
 * Sets up an automatic thermal print layout with nine rows of one channel each, and a tag image
 * and a no-rhythm tag image for every row. Unlike the multi-column layouts, it sets an explicit
 * result height before building images. Images are produced in this order: the setOtherBitmaps
 * output, an optional result image and an optional time ruler, all stored in inherited fields.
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
 * Desc: 9行1通道
 */
public class AutoTemplate9Lead_9ch extends BaseThermalAutoPrintTemplate {

    public AutoTemplate9Lead_9ch(Context context, ConfigBean configBean, List<LeadBean> lstLead, PatientInfoBean patientInfo, MacureResultBean result, int waveWidth, float[] paper_len, float lead_speed, long printTime, int nPrintCollectWay, boolean bPrintResult, float extra_len) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), nPrintCollectWay);
        row = 9; //行数
        column = 1;
        mTagNum = 9;// ecg标签图片数
        mNoRhyNum = 9; //去节律条ecg标签图片数
        printLeads = lstLead;
        nIndexBottomGet = 0;
        nTextScale = 125f / lead_speed;
        // A result block 450 pixels high is requested, and the next check drops it to zero when
        // results are not printed. The call below therefore receives either 450 or 0.
        nResultBitmapH = 450;
        if (!bPrintResult) {
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        boolean isAIResult = false;
        // Only the local and network AI result types set this flag; a null result leaves it false.
        if (result != null && result.getEcgMacureResultEnum() != null && (result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI)) {
            isAIResult = true;
        }
        String analysisVersion = SettingManager.getAnalysisVersionName(result);
        setOtherBitmaps(configBean, paintCommon, lstLead, mTagNum, mNoRhyNum, nResultBitmapH, waveWidth, paper_len, lead_speed, printTime, isAIResult, analysisVersion);
        if (bPrintResult) {
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, result, configBean, patientInfo, nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);
        }
        ReportSettingBean item = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (item.isValue()) {
            // With column set to 1, the ruler is built for a single full-width strip.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale, printCollectWay.ordinal(), column, paintCommon, extra_len);
        }
    }
}
