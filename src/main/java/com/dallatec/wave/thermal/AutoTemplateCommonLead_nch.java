/*
 * Sets up a one-channel automatic thermal layout whose row and tag counts equal the number of
 * leads passed in. It reserves a 450-pixel result block only when results are printed. It then
 * builds the side images, the result image and the optional time ruler into inherited fields, in
 * that order, after the layout fields are set.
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
 * 通用模板，
 * n行1通道
 */
public class AutoTemplateCommonLead_nch extends BaseThermalAutoPrintTemplate {

    public AutoTemplateCommonLead_nch(Context context, ConfigBean configBean, List<LeadBean> lstLead, PatientInfoBean patientInfo, MacureResultBean result, int waveWidth, float[] paper_len, float lead_speed, long printTime, int nPrintCollectWay, boolean bPrintResult, float extra_len) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), nPrintCollectWay);
        // Row count follows the list: five leads give five rows. An empty list gives zero rows and
        // zero tags, and a null list throws here.
        row = lstLead.size(); //行数
        column = 1;
        mTagNum = lstLead.size(); // ecg标签图片数
        mNoRhyNum = lstLead.size(); //去节律条ecg标签图片数
        printLeads = lstLead;
        nIndexBottomGet = 0;
        nTextScale = 125f / lead_speed;
        // The fixed 450 becomes 0 below when bPrintResult is false, so no result area is laid out.
        nResultBitmapH = 450;
        if (!bPrintResult) {
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        boolean isAIResult = false;
        if(result != null && result.getEcgMacureResultEnum() != null &&(result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI)){
            isAIResult = true;
        }
        String analysisVersion = SettingManager.getAnalysisVersionName(result);
        // Called only after row, column, tag counts and result height are final, because it
        // receives them as arguments or reads them as fields.
        setOtherBitmaps(configBean, paintCommon, lstLead, mTagNum, mNoRhyNum, nResultBitmapH, waveWidth, paper_len, lead_speed, printTime,isAIResult,analysisVersion);
        if (bPrintResult) {
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, result, configBean, patientInfo, nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);
        }
        ReportSettingBean item = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (item.isValue()) {
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale, printCollectWay.ordinal(),column, paintCommon,extra_len);
        }
    }

}
