/*
 * Lays out an 18-lead ECG for thermal auto-printing as 3 rows by 6 columns and prerenders the
 * bitmaps that BaseThermalAutoPrintTemplate draws. Both constructors follow the same fixed order:
 * the base setup, then the grid and scale fields, then the shared bitmaps through setOtherBitmaps,
 * then the optional result bitmap, and last the optional time ruler. Each later step reads fields
 * that an earlier step set. The two constructors differ only in their last argument. One sends a
 * time bar length to the ruler. The other sends a suggestion text to the result bitmap and a bar
 * length of 0 to the ruler.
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
 * 18导联三通道自动打印模板
 */
public class AutoTemplate18Lead_3ch extends BaseThermalAutoPrintTemplate{

    public AutoTemplate18Lead_3ch(Context context, ConfigBean configBean, List<LeadBean> leadBeans, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int index, float[] calibration,
                                  float printGain, long printTime, int printWidth, boolean needResult, float timeBarLen) {
        // configBean and its record setting bean are dereferenced here before any other work, so a
        // null config fails at once with a NullPointerException.
        super(configBean.getRecordSettingBean().getRecordOrderType(), printWidth);

        row = 3;
        column = 6;
        // This is integer division, so 6 / 2 gives 3 tags.
        mTagNum = column/2;
        mNoRhyNum = 3;

        this.printLeads = leadBeans;
        nIndexBottomGet = 0;
        // The text scale falls as gain rises: a printGain of 12.5 gives 10, and a gain of 250
        // gives 0.5.
        nTextScale = 125f / printGain;
        // The result area must be zeroed before setOtherBitmaps runs, because that call receives
        // nResultBitmapH as an argument.
        if (!needResult) {
            nResultBitmapW = 0;
            nResultBitmapH = 0;
        }

        // This is true only when the result type is local or network AI; a null bean or a null
        // type short-circuits to false without throwing.
        boolean showAi = macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null
                && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI
                    || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        // The version name is fetched even when showAi is false; both values go to setOtherBitmaps
        // together.
        String aiVersion = SettingManager.getAnalysisVersionName(macureResultBean);

        setOtherBitmaps(configBean, paintCommon,leadBeans, mTagNum, mNoRhyNum,
                nResultBitmapH, index, calibration, printGain, printTime,
                showAi, aiVersion);

        if (needResult) {
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, macureResultBean, configBean, patientInfoBean,
                    nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, null);
        }

        // The settings list is indexed by the TIME_RULER ordinal, so its entries must stay in the
        // enum's declaration order. When the flag is off, timeScaleBitmap is not assigned here.
        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()) {
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,  nTextScale,printCollectWay.ordinal(), column, paintCommon, timeBarLen);
        }

    }

    /**
     * This works the same as the first constructor, except that suggest is passed to the result
     * bitmap and the time ruler gets a bar length of 0.
     */
    public AutoTemplate18Lead_3ch(Context context, ConfigBean configBean, List<LeadBean> leadBeans, PatientInfoBean patientInfoBean,
                                  MacureResultBean macureResultBean, int index, float[] calibration,
                                  float printGain, long printTime, int printWidth, boolean needResult, String suggest) {
        super(configBean.getRecordSettingBean().getRecordOrderType(), printWidth);

        row = 3;
        column = 6;
        mTagNum = column/2;
        mNoRhyNum = 3;

        this.printLeads = leadBeans;
        nIndexBottomGet = 0;
        nTextScale = 125f / printGain;
        if (!needResult) {
            nResultBitmapW = 0;
            nResultBitmapH = 0;
        }

        boolean showAi = macureResultBean != null && macureResultBean.getEcgMacureResultEnum() != null
                && (macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_LOCAL_AI
                || macureResultBean.getEcgMacureResultEnum() == EcgMacureResultEnum.TYPE_NET_AI);
        String aiVersion = SettingManager.getAnalysisVersionName(macureResultBean);

        setOtherBitmaps(configBean, paintCommon,leadBeans, mTagNum, mNoRhyNum,
                nResultBitmapH, index, calibration, printGain, printTime,
                showAi, aiVersion);

        // Unlike the first constructor, this call passes suggest instead of null.
        if (needResult) {
            resultBitmap = DrawECGData2Graph.createdResultBitmap(context, macureResultBean, configBean, patientInfoBean,
                    nTextScale, paintCommon, nResultBitmapW, nResultBitmapH, printTime, suggest);
        }

        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue()) {
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(timeLen,  nTextScale,printCollectWay.ordinal(), column, paintCommon,0);
        }

    }

}
