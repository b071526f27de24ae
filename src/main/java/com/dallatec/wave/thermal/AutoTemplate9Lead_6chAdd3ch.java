/*
 * Sets up an automatic thermal print layout with six rows and two columns, then builds its extra
 * images in order. setOtherBitmaps gets the tag counts and the result height. The result image is
 * drawn only when bPrintResult is set, and the time ruler only when its report setting is enabled.
 * All state is held in inherited fields, so the assignments above the calls must come first.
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

public class AutoTemplate9Lead_6chAdd3ch extends BaseThermalAutoPrintTemplate {
    public AutoTemplate9Lead_6chAdd3ch(Context context, ConfigBean configBean, List<LeadBean> lstLead, PatientInfoBean patientInfo, MacureResultBean result, int waveWidth, float[] paper_len, float lead_speed, long printTime, int nPrintCollectWay, boolean bPrintResult, float extra_len) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), nPrintCollectWay);
        // Six rows times two columns gives twelve wave slots; both tag counts are six, one per
        // row.
        row = 6; //行数
        column = 2;
        mTagNum = 6;// ecg标签图片数
        mNoRhyNum = 6; //去节律条ecg标签图片数
        printLeads = lstLead;
        nIndexBottomGet = 0;
        nTextScale = 125f / lead_speed;
        // Clearing the result size before setOtherBitmaps keeps a result area out of the layout
        // when results are not printed.
        if (!bPrintResult) {
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        boolean isAIResult = false;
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
            // The ruler is built from the inherited timeLen as it stands after setOtherBitmaps,
            // and from this template's two-column count.
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale, printCollectWay.ordinal(), column, paintCommon, extra_len);
        }

    }
}
