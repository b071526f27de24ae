/*
 * Configures a three-lead manual thermal print layout at construction by passing leads, gain,
 * sensitivities, lead-off threshold, start time and the local traditional analysis version name to
 * the base class's setManualBitmaps.
 */
package com.dallatec.wave.thermal;

import com.dallatec.entity.LeadBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.List;

public class HighFrankTemplateEcg_3ch extends BaseThermalManualPrintTemplate {
  public HighFrankTemplateEcg_3ch(ConfigBean configBean, List<LeadBean> leadBeanList, int nGain, float[] leadSensitivity, float fLeadOff_XXUv, long startTime) {
        String analysisVersionName = SettingManager.getAnalysisVersionName(EcgMacureResultEnum.TYPE_LOCAL_TRADITIONAL_RESULT);
        setManualBitmaps(configBean,paintCommon,leadBeanList, 3, 3,
                nGain,  leadSensitivity,  fLeadOff_XXUv, startTime, analysisVersionName);
        // The time scale bitmap is built only when the time-ruler report switch is on; otherwise
        // timeScaleBitmap keeps the value the base class gave it.
        if (configBean.getRecordSettingBean().getReportSettingBeanList().get(RecordSettingConfigEnum.ReportSetting.TIME_RULER.ordinal()).isValue())
            timeScaleBitmap = DrawECGData2Graph.createTimeScaleBitmap(10, nTextScale, RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER.ordinal(), 1, paintCommon, 0f);
  }

}
