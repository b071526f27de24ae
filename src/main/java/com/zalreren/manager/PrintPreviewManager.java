/*
 * Manages the settings and data behind the ECG print-preview page, holding one shared ConfigBean
 * and the current two-value gain array. Callers first seed the config with initConfigBean or
 * setConfigBean, then adjust show style, speed and gain; reloadReport later exports a PDF using
 * those values. jumpPrintPreview packs every preview parameter into a Bundle and opens the preview
 * page. The static helpers build a report's data from an ECG file and write report settings into a
 * given ConfigBean, independent of the shared instance.
 */
package com.zalreren.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvanor.manager.AppStartManager;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.utils.Lead12ExtendUtils;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.EcgDataInfoBean;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.manager.EcgDataManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.SerializableUtils;
import com.main.manager.MainEcgManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.tencent.mmkv.MMKV;

import java.io.File;

public class PrintPreviewManager {
    /**
     * Lazily created by getInstance and cleared by destroy, so the next getInstance starts over
     * with default gains and a null configBean.
     */
    private static PrintPreviewManager instance;
    /**
     * Null until initConfigBean or setConfigBean runs; every update method and reloadReport
     * dereference it.
     */
    private ConfigBean configBean;

    /**
     * Gain used for the PDF export; starts at 1.0 for both values and is replaced by reference,
     * never copied, in the update and set methods.
     */
    private float[] gainArray = new float[]{1.0f, 1.0f};

    /**
     * Last auto-gain values handed to setGainAutoArray; updateGain only uses auto gain while both
     * entries are positive.
     */
    private float[] gainAutoDefault = new float[]{1.0f, 1.0f};

    private PrintPreviewManager() {

    }

    public static PrintPreviewManager getInstance() {
        if (instance == null) {
            instance = new PrintPreviewManager();
        }
        return instance;
    }

    public void init() {

    }

    public void destroy() {
        instance = null;
    }

    public void jumpPrintPreview(Activity activity, PreviewPageEnum pageEnum,
                                 PatientInfoBean patientInfoBean,
                                 MacureResultBean macureResultBean,
                                 LeadWorkModeType leadWorkModeType,
                                 LeadType leadType,
                                 LeadShowStyleType leadShowStyleType,
                                 short[][] ecgDataArray,
                                 String previewEcgDataFilePath,
                                 String drugTestPointsString,
                                 LeadNameType leadRhythmList1,
                                 LeadNameType leadRhythmList2,
                                 LeadNameType leadRhythmList3,
                                 long checkTimeStamp,
                                 String analysisResultPath,
                                 LeadSpeedType leadSpeedType,
                                 LeadGainType leadGainType,
                                 LeadFilterType leadFilterTypeEmg,
                                 LeadFilterType leadFilterTypeLowPass,
                                 LeadFilterType leadFilterTypeBaseline,
                                 LeadFilterType leadFilterTypeAcOpenState,
                                 @Nullable float[] gainAutoArrayBefore,
                                 LeadFilterType leadFilterTypeAc,
                                 PatientCaseBean patientCaseBean) {
        Bundle bundleData = new Bundle();
        // Enums travel as ordinals, so the receiving page must map them back with values()[index];
        // reordering any of these enum constants changes what a stored number means, and a null
        // enum argument throws NullPointerException here.
        bundleData.putInt("previewPageEnum", pageEnum.ordinal());
        bundleData.putParcelable("patientInfoBean", patientInfoBean);
        bundleData.putParcelable("macureResultBean", macureResultBean);
        bundleData.putInt("leadWorkModeType", leadWorkModeType.ordinal());
        bundleData.putInt("leadType", leadType.ordinal());
        bundleData.putInt("leadShowStyleType", leadShowStyleType.ordinal());
        bundleData.putString("drugTestPoints", drugTestPointsString);
        bundleData.putInt("leadNameType1", leadRhythmList1.ordinal());
        bundleData.putInt("leadNameType2", leadRhythmList2.ordinal());
        bundleData.putInt("leadNameType3", leadRhythmList3.ordinal());
        // The preview page gets only the file path, while every other page gets the whole sample
        // array serialized into the Bundle.
        if (pageEnum == PreviewPageEnum.PAGE_PREVIEW) {
            bundleData.putString("previewEcgDataFilePath", previewEcgDataFilePath);
        } else {
            bundleData.putSerializable("ecgDataArray", ecgDataArray);
        }
        bundleData.putLong("checkTimeStamp", checkTimeStamp);
        bundleData.putString("analysisResultPath", analysisResultPath);
        bundleData.putInt("leadSpeedType", leadSpeedType.ordinal());
        bundleData.putInt("leadGainType", leadGainType.ordinal());
        bundleData.putInt("leadFilterTypeEmg", leadFilterTypeEmg.ordinal());
        bundleData.putInt("leadFilterTypeLowPass", leadFilterTypeLowPass.ordinal());
        bundleData.putInt("leadFilterTypeBaseline", leadFilterTypeBaseline.ordinal());
        bundleData.putInt("leadFilterTypeAc", leadFilterTypeAc.ordinal());
        // May be null, as the annotation allows; the receiver must handle a missing array.
        bundleData.putFloatArray("gainAutoArrayBefore", gainAutoArrayBefore);
        bundleData.putInt("leadFilterTypeAcOpenState", leadFilterTypeAcOpenState.ordinal());
        bundleData.putParcelable("patientCaseBean", patientCaseBean);

        CommonActivity.startCommonActivity(activity, PageEnum.PRINT_PREVIEW, bundleData);
    }

    public String reloadReport(Context context,
                               short[][] ecgDataArray,
                               PatientCaseBean patientCaseBean,
                               MacureResultBean macureResultBean,
                               long checkTimeStamp,
                               String analysisPath) {
        // Exports unless the case is a drug test with no drug-test heart JSON; in that case, or
        // when the export yields no existing file, the empty string is returned.
        if (!(TextUtils.isEmpty(patientCaseBean.getDrugTestHeartJson())
                && patientCaseBean.getCheckCaseWorkMode() == LeadWorkModeType.WORK_MODE_DRUG_TEST)) {
            // Uses the shared gainArray and configBean, so earlier updateGain, updateSpeed and
            // updateEcgShowStyle calls shape the exported report.
            EcgDataInfoBean ecgDataInfoBean = EcgDataInfoBean.makeEcgDataInfoBean(ecgDataArray, gainArray, configBean);
            File file = EcgDataManager.getInstance().exportPdf(context, true, configBean,
                    patientCaseBean, macureResultBean, ecgDataInfoBean, checkTimeStamp, false, analysisPath, false);
            if (file != null && file.exists()) {
                return file.getPath();
            }
        }

        return "";
    }

    /**
     * 更改波形显示类型
     *
     * @param ecgShowTypeIndex 显示类型
     */
    public void updateEcgShowStyle(int ecgShowTypeIndex) {
        // An index outside the enum's range throws ArrayIndexOutOfBoundsException.
        LeadShowStyleType showStyleType = LeadShowStyleType.values()[ecgShowTypeIndex];
        configBean.getEcgSettingBean().setLeadShowStyleType(showStyleType);
    }

    /**
     * 更改增益
     *
     * @param gainTypeIndex 当前的的增益类型下标
     * @param gainAutoBean  当选增益为AUTO的Gain数据
     */
    public void updateGain(int gainTypeIndex, float[] gainAutoBean) {
        // The gain type is stored before the branch, so initGain reads back the type just set.
        configBean.getEcgSettingBean().setLeadGainType(LeadGainType.values()[gainTypeIndex]);
        if (gainTypeIndex == LeadGainType.GAIN_AUTO.ordinal()) {
            // The check tests gainAutoDefault, not the passed array; when it passes, gainAutoBean
            // becomes the gain and is also handed to AppStartManager.
            if (gainAutoDefault != null && gainAutoDefault.length == 2 && gainAutoDefault[0] > 0 && gainAutoDefault[1] > 0) {
                gainArray = gainAutoBean;
                AppStartManager.setGain_Array(gainArray);
            } else {
                gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
            }
        } else {
            gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
        }
    }

    public void updateGain(int gainTypeIndex) {
        configBean.getEcgSettingBean().setLeadGainType(LeadGainType.values()[gainTypeIndex]);
        if (gainTypeIndex == LeadGainType.GAIN_AUTO.ordinal()) {
            // For auto gain with a valid stored default (for example {0.5, 0.5}) that array is
            // reused; otherwise, as with any non-auto type, initGain supplies the gain.
            if (gainAutoDefault != null && gainAutoDefault.length == 2 && gainAutoDefault[0] > 0 && gainAutoDefault[1] > 0) {
                gainArray = gainAutoDefault;
            } else {
                gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
            }
        } else {
            gainArray = MainEcgManager.initGain(configBean.getEcgSettingBean().getLeadGainType());
        }
    }

    public void updateSpeed(int speedTypeIndex) {
        LeadSpeedType speedType = LeadSpeedType.values()[speedTypeIndex];
        configBean.getEcgSettingBean().setLeadSpeedType(speedType);
    }

    /**
     * Returns the 2000 samples per lead that precede the final sample, or null when lead 0 holds
     * fewer than 2001 samples. Example: 5001 samples give calculateLength 5000, so samples 3000 to
     * 4999 are copied and sample 5000 is left out. Every lead must be at least as long as lead 0.
     */
    public short[][] getCalculateAutoSensitivityData(short ecgDataArray[][]) {
        int calculateLength = ecgDataArray[0].length - 1;
        if (calculateLength < 2000) {
            return null;
        }
        short[][] calculateAutoEcgData = new short[ecgDataArray.length][2000];
        for (int i = 0; i < calculateAutoEcgData.length; i++) {
            System.arraycopy(ecgDataArray[i], calculateLength - 2000, calculateAutoEcgData[i], 0, calculateAutoEcgData[i].length);
        }
        return calculateAutoEcgData;
    }

    public float[] getGainArray() {
        return gainArray;
    }

    public void setGainArray(float[] gainArray) {
        this.gainArray = gainArray;
    }

    public void setGainAutoArray(@NonNull float[] gainAutoArray, boolean featchDefaultGain) {
        // Stores the caller's array itself, so later changes to it also change the stored default.
        gainAutoDefault = gainAutoArray;
        if (featchDefaultGain) {
            gainArray = gainAutoArray;
        }
    }

    public void initConfigBean(ConfigBean configBeanParam) {
        // Works on a deep copy, so edits made through this manager do not reach the caller's
        // ConfigBean; setConfigBean, by contrast, keeps the given reference.
        configBean = (ConfigBean) SerializableUtils.copy(configBeanParam);
    }

    /**
     * Parses the file into a bean, then replaces its sample array with either the full data or a
     * trimmed tail, depending on the work mode.
     */
    public static EcgDataInfoBean getReportEcgDataArray(Context context, String ecgFilePath, LeadWorkModeType workModeType) {
        KLog.d("工作模式+++" + workModeType.getName());
        EcgDataInfoBean ecgDataInfoBean = EcgDataManager.parseEcgDataFile(context, ecgFilePath, false);
        short[][] ecgDataFileArray;
        // Extended 12-lead mode rebuilds the data from the file path; the parsed bean is still
        // used to carry the result.
        if (workModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
            ecgDataFileArray = Lead12ExtendUtils.getMerge12EcgData(ecgFilePath);
        } else {
            ecgDataFileArray = ecgDataInfoBean.getEcgDataArray();
        }

        if (workModeType == LeadWorkModeType.WORK_MODE_RR ||
                workModeType == LeadWorkModeType.WORK_MODE_HRV ||
                workModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST ||
                workModeType == LeadWorkModeType.WORK_MODE_ECG_EVENT ||
                workModeType == LeadWorkModeType.WORK_MODE_FRANK ||
                workModeType == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
            // these modes keep the whole data
        } else {
            // keep only the last 10000 samples of each lead
            short[][] bufferDrawArray = new short[ecgDataFileArray.length][Math.min(10000, ecgDataFileArray[0].length)];
            // A file shorter than 10000 samples gives offset 0 and keeps every sample;
            // 12000 samples gives offset 2000, keeping samples 2000 to 11999.
            int differentValue = ecgDataFileArray[0].length - bufferDrawArray[0].length;
            // Each lead is copied with lead 0's offset and length, so every lead must have at
            // least as many samples as lead 0.
            for (int i = 0; i < bufferDrawArray.length; i++) {
                System.arraycopy(ecgDataFileArray[i], differentValue, bufferDrawArray[i], 0, bufferDrawArray[0].length);

            }
            ecgDataFileArray = bufferDrawArray;
        }
        ecgDataInfoBean.setEcgDataArray(ecgDataFileArray);

        return ecgDataInfoBean;
    }

    /**
     * Writes the given settings into configBeanTemp in place and returns that same object, so the
     * caller's bean is changed.
     */
    public static ConfigBean updateConfigBean(ConfigBean configBeanTemp, LeadType leadType,
                                              LeadWorkModeType workModeType,
                                              LeadShowStyleType leadShowStyleType,
                                              String drugPointData,
                                              LeadNameType leadNameType1,
                                              LeadNameType leadNameType2,
                                              LeadNameType leadNameType3,
                                              LeadSpeedType leadSpeedType,
                                              LeadGainType leadGainType,
                                              LeadFilterType leadFilterTypeEmg,
                                              LeadFilterType leadFilterTypeLowPass,
                                              LeadFilterType leadFilterTypeBaseline,
                                              LeadFilterType leadFilterTypeAc,
                                              LeadFilterType leadFilterTypeSystemAc) {
        configBeanTemp.getEcgSettingBean().setLeadType(leadType);
        configBeanTemp.getEcgSettingBean().setLeadWorkModeType(workModeType);
        configBeanTemp.getEcgSettingBean().setLeadShowStyleType(leadShowStyleType);
        configBeanTemp.getEcgSettingBean().setRhythmLead1(leadNameType1);
        configBeanTemp.getEcgSettingBean().setRhythmLead2(leadNameType2);
        configBeanTemp.getEcgSettingBean().setRhythmLead3(leadNameType3);
        configBeanTemp.getEcgSettingBean().setLeadSpeedType(leadSpeedType);
        configBeanTemp.getEcgSettingBean().setLeadGainType(leadGainType);
        configBeanTemp.getEcgSettingBean().setFilterEmg(leadFilterTypeEmg);
        configBeanTemp.getEcgSettingBean().setFilterLowpass(leadFilterTypeLowPass);
        configBeanTemp.getEcgSettingBean().setFilterBaseline(leadFilterTypeBaseline);
        configBeanTemp.getEcgSettingBean().setFilterAc(leadFilterTypeAc);
        configBeanTemp.getSystemSettingBean().setLeadFilterTypeAc(leadFilterTypeSystemAc);

        // The drug-test point string is saved to the default MMKV store only when it is non-empty;
        // an empty value keeps whatever was saved before.
        if (!TextUtils.isEmpty(drugPointData)) {
            KLog.d("drugTestPoints", drugPointData);
            MMKV.defaultMMKV().encode("SAMPLE_DRUGTEST_POINT_STR", drugPointData);
        }
        return configBeanTemp;
    }

    public void setConfigBean(ConfigBean callBackConfigBean) {
        configBean = callBackConfigBean;
    }

    public ConfigBean getConfigBean() {
        return configBean;
    }
}
