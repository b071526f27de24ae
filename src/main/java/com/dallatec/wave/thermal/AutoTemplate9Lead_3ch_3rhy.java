/*
 * Sets up an automatic thermal print layout with three rows and three columns, then builds its
 * extra images from inherited fields. The layout fields are assigned first because
 * setOtherBitmaps, the result image and the time ruler all read them. The result image is built
 * only when results are printed, and the ruler only when its report setting is on.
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

public class AutoTemplate9Lead_3ch_3rhy extends BaseThermalAutoPrintTemplate {
    public AutoTemplate9Lead_3ch_3rhy(Context context, ConfigBean configBean, List<LeadBean> lstLead, PatientInfoBean patientInfo, MacureResultBean result, int waveWidth, float[] paper_len, float lead_speed, long printTime, int nPrintCollectWay, boolean bPrintResult, float extra_len) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), nPrintCollectWay);
        row = 3; //行数
        column = 3;
        mTagNum = 6; // ecg标签图片数
        mNoRhyNum = 3; //去节律条ecg标签图片数
        printLeads = lstLead;
        nIndexBottomGet = 0;
        // Text scale is 125 divided by paper speed, so 25 gives 5 and 50 gives 2.5. A zero speed
        // gives float infinity instead of throwing.
        nTextScale = 125f / lead_speed;
        // Zeroing the result size here, before setOtherBitmaps, means the layout reserves no
        // height for a result block.
        if (!bPrintResult) {
            nResultBitmapH = 0;
            nResultBitmapW = 0;
        }
        boolean isAIResult = false;
        // The flag is true only for a result typed as local or network AI, and stays false when
        // the result or its type is null.
        if (result != null && result.getEcgMacureResultEnum() != null && (result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI || result.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI)) {
            isAIResult = true;
        }
        String analysisVersion = SettingManager.getAnalysisVersionName(result);
        setOtherBitmaps(configBean, paintCommon, lstLead, mTagNum, mNoRhyNum, nResultBitmapH, waveWidth, paper_len, lead_speed, printTime, isAIResult, analysisVersion);
        if (bPrintResult) {
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, result, configBean, patientInfo, nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);
        }
        // The setting is fetched by the ordinal of TIME_RULER, so the list's order must match the
        // enum or the wrong item, or an index error, comes back.
        ReportSettingBean item = configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal());
        if (item.isValue()) {
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen, nTextScale, printCollectWay.ordinal(), column, paintCommon, extra_len);

        }
    }
}
