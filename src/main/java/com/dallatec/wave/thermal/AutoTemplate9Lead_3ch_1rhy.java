/*
 * Builds the 9-lead thermal auto-print layout with 3 rows and 3 columns, with mTagNum set one
 * above mNoRhyNum. The bitmaps are rendered for BaseThermalAutoPrintTemplate in a fixed order. The
 * shared bitmaps from setOtherBitmaps come first, then the result bitmap when needResult is true,
 * then the time ruler when the report setting is on.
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
 * 9导联3通道1条节律自动打印模板
 */
public class AutoTemplate9Lead_3ch_1rhy extends BaseThermalAutoPrintTemplate {

    public AutoTemplate9Lead_3ch_1rhy(Context context, ConfigBean configBean, List<LeadBean> leadBeans, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int index, float[] calibration,
                                  float printGain, long printTime, int printWidth, boolean needResult, float timeBarLen) {
        // configBean is read before any field is set, so it must not be null.
        super(configBean.getRecordSettingBean().getRecordOrderType(), printWidth);

        row = 3;
        column = 3;
        // This is one more than row: 3 + 1 = 4, while mNoRhyNum is 3.
        mTagNum = row+1;
        mNoRhyNum = row;

        this.printLeads = leadBeans;
        nIndexBottomGet = 0;
        // A printGain of 25 gives a scale of 5.
        nTextScale = 125f / printGain;
        // The zeroing has to happen before setOtherBitmaps, which receives nResultBitmapH.
        if (!needResult) {
            nResultBitmapW = 0;
            nResultBitmapH = 0;
        }

        // This is false for a null bean or a null type, and true only for the local or network AI
        // types.
        boolean showAi = macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null
                && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI
                || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String aiVersion = SettingManager.getAnalysisVersionName(macureResultBean);

        setOtherBitmaps(configBean, paintCommon,leadBeans, mTagNum, mNoRhyNum,
                nResultBitmapH, index, calibration, printGain, printTime,
                showAi, aiVersion);

        if (needResult) {
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, macureResultBean, configBean, patientInfoBean,
                    nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);

        }

        // The settings list is indexed by the TIME_RULER ordinal, so its entries must follow the
        // enum's order.
        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()) {
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,  nTextScale,printCollectWay.ordinal(), column, paintCommon, timeBarLen);
        }

    }

}
