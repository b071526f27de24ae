/*
 * Sets up a thermal auto-print layout of 6 rows by 2 columns for the 18-lead template on top of
 * BaseThermalAutoPrintTemplate. The constructor fills the inherited grid and scale fields and then
 * prerenders bitmaps in a fixed order. First come the shared bitmaps from setOtherBitmaps, then
 * the result bitmap when needResult is true, and last the time ruler when the report setting turns
 * it on.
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

/**
 * 18导联6通道自动打印模板
 */
public class AutoTemplate18Lead_6ch extends BaseThermalAutoPrintTemplate {

    public AutoTemplate18Lead_6ch(Context context, ConfigBean configBean, List<LeadBean> leadBeans, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int index, float[] calibration,
                                float printGain, long printTime, int printWidth, boolean needResult, float timeBarLen) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), printWidth);

        row = 6;
        column = 2;
        // mTagNum and mNoRhyNum both equal row, which is 6 here.
        mTagNum = row;
        mNoRhyNum = row;

        this.printLeads = leadBeans;
        nIndexBottomGet = 0;
        // A printGain of 10 gives a scale of 12.5; the result bitmap and the ruler bitmap both use
        // this value.
        nTextScale = 125f / printGain;
        // Zeroing must come before setOtherBitmaps, which takes nResultBitmapH as an argument.
        if (!needResult) {
            nResultBitmapW = 0;
            nResultBitmapH = 0;
        }

        // This is false when the bean or its type is null, and true only for the local or network
        // AI types.
        boolean showAi = macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null
                && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI
                || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String aiVersion = SettingManager.getAnalysisVersionName(macureResultBean);
        setOtherBitmaps(configBean, paintCommon,leadBeans, mTagNum, mNoRhyNum,
                nResultBitmapH, index, calibration, printGain, printTime,
                showAi, aiVersion);

        if (needResult) {

            // No suggestion text is given in this layout, so the last argument is null.
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, macureResultBean, configBean, patientInfoBean,
                    nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);
        }

        // The lookup uses the TIME_RULER ordinal as a list index, so the settings list must follow
        // the enum's order.
        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()) {
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,  nTextScale,printCollectWay.ordinal(), column, paintCommon, timeBarLen);
        }

    }

}
