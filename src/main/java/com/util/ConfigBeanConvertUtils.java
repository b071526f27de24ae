/*
 * Builds a new-format ConfigBean from an older-format one, one section at a time: ECG, system,
 * patient info, sampling, recording and communication. Each section gets a fresh bean that copies
 * some fields from the matching old section, fixes others to constant defaults, and derives others
 * from device state. That state includes the config_lead value in AppConfig, the Const build
 * flags, the locally stored language and the Glasgow authorisation check. Settings held as lists
 * are rebuilt from their enum constants with default values, and the saved values are then merged
 * over them by matching type. Saved historical logins pass through convertLoginInfo, which copies
 * each account field by field into the new login type, and every old section is dereferenced
 * directly, so none may be null.
 */
package com.util;

import android.content.Context;

import com.lib.common.config.AppConfig;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.LanguageSettingUtil;
import com.login.entity.LoginInfoBean;
import com.login.manager.LoginManager;
import com.main.utils.Const;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.backentity.PatientInfoSettingBean;
import com.taltarex.backentity.RecordSettingBean;
import com.taltarex.backentity.SampleSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.SampleDrugTestTimePointBean;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; both methods are static and work only from their arguments and
 * app-wide settings.
 */
public class ConfigBeanConvertUtils {
    /**
     * mContext serves the AppConfig lookups, the stored language and the Glasgow authorisation
     * check, while configBean supplies the saved values. The system diagnostic mode must be set
     * before the patient must-field defaults are built, because that loop reads it from
     * systemSettingBean; the system bean itself is attached to the result last.
     */
    public static ConfigBean convertConfig(Context mContext,
                                           com.taltarex.entity.ConfigBean configBean) {

        ConfigBean newConfig = new ConfigBean();

        EcgSettingBean ecgSettingBean = new EcgSettingBean();

        // The old ECG section must be non-null, since its getters are called directly from the
        // next statement on.
        com.taltarex.entity.EcgSettingBean tempEcgSetting = configBean.getEcgSettingBean();

        //导联工作模式
        ecgSettingBean.setLeadWorkModeType(tempEcgSetting.getLeadWorkModeType());
        //导联类型
        if (AppConfig.getConfigInt(mContext, "config_lead",
                AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0) {
            // The old lead type is copied only when config_lead reads 0 or 1, with
            // SUPPORT_LEAD_12's ordinal as the lookup default; both branches copy the same value,
            // and any other reading leaves the new lead type unset.
            ecgSettingBean.setLeadType(tempEcgSetting.getLeadType());
        } else if (AppConfig.getConfigInt(mContext, "config_lead",
                AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1) {
            ecgSettingBean.setLeadType(tempEcgSetting.getLeadType());
        }

        //导联工作模式
        List<EcgWorkModeBean> mWorkModeTypeList = new ArrayList<>();

        // Work-mode entries come from walking LeadWorkModeType ordinals from WORK_MODE_MANUAL up
        // to WORK_MODE_DRUG_TEST inclusive; the end bound is WORK_MODE_DRUG_TEST whatever the app
        // type.
        EcgSettingConfigEnum.LeadWorkModeType leadWorkModeTypeStart =
                EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_MANUAL;
        EcgSettingConfigEnum.LeadWorkModeType leadWorkModeTypeEnd =
                (Const.appTypeEnum != AppTypeEnum.SUPPORT_LEAD_18) ?
                EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST :
                        EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_DRUG_TEST;

        // values()[i] depends on the enum's declaration order: each constant declared between the
        // two bounds gets one entry, and if the start ordinal were ever above the end ordinal the
        // list would come out empty.
        for (int i = leadWorkModeTypeStart.ordinal(); i <= leadWorkModeTypeEnd.ordinal(); i++) {
            EcgSettingConfigEnum.LeadWorkModeType temp = EcgSettingConfigEnum.LeadWorkModeType.values()[i];
            // WORK_MODE_MANUAL is added, with true, only on builds with SUPPORT_THERMAL_PRINT;
            // otherwise it is left out of the list entirely rather than added with false, and
            // continue skips the general rule below.
            if  (temp == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_MANUAL) {
                if (Const.SUPPORT_THERMAL_PRINT) {
                    mWorkModeTypeList.add(new EcgWorkModeBean(true, temp));
                }
                continue;
            }
            // Of the remaining modes only HRV and real-time sampling get true as the first
            // constructor argument; every other mode stays in the list with false, e.g.
            // WORK_MODE_DRUG_TEST becomes (false, WORK_MODE_DRUG_TEST).
            if (temp == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_HRV ||
                    temp == EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME) {
                mWorkModeTypeList.add(new EcgWorkModeBean(true, temp));
            } else {
                mWorkModeTypeList.add(new EcgWorkModeBean(false, temp));
            }
        }

        //18导版本屏蔽扩展12导模式界面
        if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
            // On 18-lead builds the built list is scanned and the WORK_MODE_EXTEND_LEAD12 entry,
            // if the ordinal walk produced one, is removed so that mode is not offered.
            for (int j = 0; j < mWorkModeTypeList.size(); j++) {
                if (mWorkModeTypeList.get(j).getLeadWorkModeType() ==
                        EcgSettingConfigEnum.LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    mWorkModeTypeList.remove(j);
                }
            }
        }

        // Set only after the 18-lead removal, so the stored list already reflects it.
        ecgSettingBean.setWorkModeList(mWorkModeTypeList);

        //导联显示样式
        if (AppConfig.getConfigInt(mContext, "config_lead",
                AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0) {
            ecgSettingBean.setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R);
        } else if (AppConfig.getConfigInt(mContext, "config_lead",
                AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1) {
            ecgSettingBean.setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_3_1R);
        }
        // The lead type decides the final display style, since every path of this chain sets one.
        // Examples: LEAD_6 gives FORMAT_6_6_1, LEAD_9 gives FORMAT_9_9_1, all three 15-lead
        // variants share FORMAT_15_6_6_3, and a null or unlisted lead type falls back to
        // FORMAT_12_6_2_1R.
        if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_6) {
            ecgSettingBean.setLeadShowStyleType(EcgSettingConfigEnum.LeadShowStyleType.FORMAT_6_6_1);
        } else if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_9) {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_9_9_1);
        } else if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_12) {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R);
        } else if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_CHILD) {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3);
        } else if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_AFTER) {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3);
        } else if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_15_STANDARD_RIGHT) {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_15_6_6_3);
        } else if (tempEcgSetting.getLeadType() != null &&
                tempEcgSetting.getLeadType() == EcgSettingConfigEnum.LeadType.LEAD_18) {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_18_6_3_1R);
        } else {
            ecgSettingBean.setLeadShowStyleType(
                    EcgSettingConfigEnum.LeadShowStyleType.FORMAT_12_6_2_1R);
        }

        //导联电极类型
        ecgSettingBean.setLeadElectrodeType(EcgSettingConfigEnum.LeadElectrodeType.TYPE_AHA);

        //导联模式
        ecgSettingBean.setLeadModeType(EcgSettingConfigEnum.LeadModeType.LEADMODE_STANDARD);

        //节律
        ecgSettingBean.setLeadRhythmType(EcgSettingConfigEnum.LeadRhythmType.RHYTHM_ONE);
        // The three rhythm leads are fixed to II, V1 and V5; the rhythm, electrode and lead-mode
        // settings are all set to constants, not read from the old ECG section.
        ecgSettingBean.setRhythmLead1(EcgSettingConfigEnum.LeadNameType.II);
        ecgSettingBean.setRhythmLead2(EcgSettingConfigEnum.LeadNameType.V1);
        ecgSettingBean.setRhythmLead3(EcgSettingConfigEnum.LeadNameType.V5);
        //导联滤波
        ecgSettingBean.setFilterBaseline(EcgSettingConfigEnum.LeadFilterType.FILTER_BASELINE_067);
        // All four filter settings are reset to fixed constants, so filter choices held in the old
        // ECG section are not carried into the new one.
        ecgSettingBean.setFilterEmg(EcgSettingConfigEnum.LeadFilterType.FILTER_EMG_CLOSE);
        ecgSettingBean.setFilterLowpass(EcgSettingConfigEnum.LeadFilterType.FILTER_LOWPASS_100);
        ecgSettingBean.setFilterAc(EcgSettingConfigEnum.LeadFilterType.FILTER_AC_OPEN);

        //打印心电速度
        ecgSettingBean.setLeadSpeedType(EcgSettingConfigEnum.LeadSpeedType.FORMFEED_25);

        //打印心电增益
        ecgSettingBean.setLeadGainType(EcgSettingConfigEnum.LeadGainType.GAIN_10);

        //其他
        ecgSettingBean.setBradycardiaValue(60);
        // The heart-rate thresholds are fixed at 60 and 100; like print speed and gain above, they
        // ignore whatever the old section held.
        ecgSettingBean.setTachycardiaValue(100);

        //自动保存
        ecgSettingBean.setAutoSave(tempEcgSetting.isAutoSave());

        //自动上传
        ecgSettingBean.setAutoUpload(tempEcgSetting.isAutoUpload());

        //实时预览
        ecgSettingBean.setPreview(tempEcgSetting.isPreview());

        // Apart from the work mode and lead type, only the auto-save, auto-upload and preview
        // flags carry the user's old choices into the ECG bean; everything else is a default or
        // derived.
        newConfig.setEcgSettingBean(ecgSettingBean);

        /**系统设置**/
        String currentLanguage = LanguageSettingUtil.getInstance(mContext).getLanguage();
        // The language mode comes from the locally stored language, not from the old system
        // section; getLanguageByNickName maps that stored string to a LanguageMode.
        KLog.d(String.format("当前的语言:%s", currentLanguage));
        SystemSettingBean systemSettingBean = new SystemSettingBean();

        //原配置
        com.taltarex.entity.SystemSettingBean systemSettingTemp =
                configBean.getSystemSettingBean();

        //语言模式切换（从本地去获取设置的语言模式）
        systemSettingBean.setLanguageMode(
                SystemSettingConfigEnum.LanguageMode.getLanguageByNickName(currentLanguage));
        //系统演示模式
        systemSettingBean.setDemoMode(systemSettingTemp.getDemoMode());

        //数据中心IP地址
        systemSettingBean.setCardioTServerIP(configBean.getSystemSettingBean().getCardioTServerIP());
        //数据中心端口
        systemSettingBean.setCardioTServerPort(configBean.getSystemSettingBean().getCardioTServerPort());

        //屏幕亮度
        systemSettingBean.setBrightness(systemSettingTemp.getBrightness());
        //音量
        systemSettingBean.setVolume(systemSettingTemp.getVolume());

        //操作按键提示音
        systemSettingBean.setKeyTone(systemSettingTemp.isKeyTone());
        //QRS波同步提示音
        systemSettingBean.setQRSSyncTone(systemSettingTemp.isQRSSyncTone());
        //低电提示音
        systemSettingBean.setLowBatteryTone(systemSettingTemp.isLowBatteryTone());
        //脱落提示音
        systemSettingBean.setLeadOffTone(systemSettingTemp.isLeadOffTone());
        //输出完毕提示音
        systemSettingBean.setPrintOverTone(systemSettingTemp.isPrintOverTone());

        //自动锁屏
        systemSettingBean.setAutoLockScreenMode(systemSettingTemp.getAutoLockScreenMode());

        //日期格式
        systemSettingBean.setDateFormatMode(systemSettingTemp.getDateFormatMode());
        //时间格式
        systemSettingBean.setTimeFormatMode(systemSettingTemp.getTimeFormatMode());
        //全局滤波(界面使用)
        systemSettingBean.setLeadFilterTypeAc(systemSettingTemp.getLeadFilterTypeAc());

        //联网打印
        systemSettingBean.setPrintOn(systemSettingTemp.isPrintOn());

        //技师（操作员）
        systemSettingBean.setSystemTechnician(systemSettingTemp.getSystemTechnician());
        //心电数据原始分包频率（界面使用）
        systemSettingBean.setLeadSampleDataFrequency(systemSettingTemp.getLeadSampleDataFrequency());

        // The three audio prompt flags are fixed: diagnosis-completed on, data-uploaded and
        // AI-analysis-completed off, whatever the old settings were.
        systemSettingBean.setOpenDiagnosisCompletedAudio(true);
        systemSettingBean.setOpenDataUploadedAudio(false);
        systemSettingBean.setOpenaiAnalysisCompletedAudio(false);
        //数据导出格式
        systemSettingBean.setmFormat(systemSettingTemp.getmFormat());

        //PC导出协议
        systemSettingBean.setLocalUpLoadMode(SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE);
        //机构名称
        systemSettingBean.setOrganizationName(systemSettingTemp.getOrganizationName());

        //历史记录账号
        HashMap<String, LoginInfoBean> historicalUsers = systemSettingTemp.getHistoricalUsers();
        // The new map keeps every old key and replaces each value with its converted login; a null
        // or empty old map yields an empty, non-null map. Each value must be non-null, because
        // convertLoginInfo reads its fields without a check.
        HashMap<String, com.login.newentity.LoginInfoBean> newHashMap = new HashMap<>();
        if (historicalUsers != null && historicalUsers.size() != 0) {
            for (Map.Entry<String, LoginInfoBean> entry:historicalUsers.entrySet()) {
                String key = entry.getKey();
                LoginInfoBean value = entry.getValue();
                com.login.newentity.LoginInfoBean loginInfoBean = convertLoginInfo(value);
                newHashMap.put(key, loginInfoBean);
            }
        }
        systemSettingBean.setHistoricalUsers(newHashMap);
        //QT计算方法
        systemSettingBean.setQtcFormulaName(SystemSettingConfigEnum.QtcFormula.HODGES);
        // Diagnostic mode and the Glasgow flag are set only for the three listed app versions; any
        // other version leaves both at the new bean's defaults, and the patient must-field loop
        // below then reads that default diagnostic mode.
        switch (Const.appVersion) {
            //全支持版本
            case VERSION_ALL:
                LoginManager.getInstance().checkLogin();
                //诊断模式(界面使用)
                systemSettingBean.setDiagnosticMode(systemSettingTemp.getDiagnosticMode());
                //格拉斯哥
                //检查Glasgo是否已经授权，如果没有的话强制设置系统设置为不需要Glasgo
                if (!SettingManager.isGlassgoAuth(mContext) && systemSettingTemp.isUseGlasgow()) {
                    //未授权的状态，不能使用
                    systemSettingBean.setUseGlasgow(false);
                    // Unauthorised and requested: the flag is forced to false and break leaves the
                    // switch before the copy. Traced: auth false with old true gives false; auth
                    // false with old false reaches the copy and also gives false; auth true copies
                    // the old value either way.
                    break;
                }
                systemSettingBean.setUseGlasgow(systemSettingTemp.isUseGlasgow());
                break;
            //AI无本地诊断版本
            case VERSION_AI_NO_LOACAL:
                //诊断模式(界面使用)
                systemSettingBean.setDiagnosticMode(systemSettingTemp.getDiagnosticMode());
                //格拉斯哥
                //检查Glasgo是否已经授权，如果没有的话强制设置系统设置为不需要Glasgo
                if (!SettingManager.isGlassgoAuth(mContext) && systemSettingTemp.isUseGlasgow()) {
                    //未授权的状态，不能使用
                    systemSettingBean.setUseGlasgow(false);
                    // Same authorisation rule as VERSION_ALL, minus the checkLogin call.
                    break;
                }
                systemSettingBean.setUseGlasgow(systemSettingTemp.isUseGlasgow());
                break;
            //全部英文版本
            case VERSION_ALL_ENGLISH_ONLY_GLASSGO:
                //诊断模式(界面使用)
                systemSettingBean.setDiagnosticMode(systemSettingTemp.getDiagnosticMode());
                //格拉斯哥
                //检查Glasgo是否已经授权，如果没有的话强制设置系统设置为不需要Glasgo
                if (!SettingManager.isGlassgoAuth(mContext) && systemSettingTemp.isUseGlasgow()) {
                    //未授权的状态，不能使用
                    systemSettingBean.setUseGlasgow(false);
                    // Same authorisation rule again for the English-only version.
                    break;
                }
                systemSettingBean.setUseGlasgow(systemSettingTemp.isUseGlasgow());
                break;
            default:
                break;
        }
        /**病人设定**/
        //初始化病人设置信息
        PatientInfoSettingBean patientInfoSettingBean = new PatientInfoSettingBean();

        //原配置
        com.taltarex.entity.PatientInfoSettingBean patientInfoSettingBeanTemp =
                configBean.getPatientInfoSettingBean();

        //唯一编号
        patientInfoSettingBean.setUniqueCodeType(patientInfoSettingBeanTemp.getUniqueCodeType());
        //身高 体重单位模式
        patientInfoSettingBean.setHeightWeightUnit(patientInfoSettingBeanTemp.getHeightWeightUnit());
        //血压单位模式
        patientInfoSettingBean.setBloodPressureUnit(patientInfoSettingBeanTemp.getBloodPressureUnit());
        //性别、年龄是否跟随ID
        patientInfoSettingBean.setIdMakeType(patientInfoSettingBeanTemp.getIdMakeType());
        newConfig.setPatientInfoSettingBean(patientInfoSettingBean);

        //病人信息设置默认值
        //1、必选
        List<PatientInfoConfigMustBean> patientInfoConfigBeanList = new ArrayList<>();
        // One must-field bean is built per PatientInfoConfigMustType constant in enum order, each
        // starting as true whatever the diagnostic mode; in LOCAL_MODE PATIENT_ID is created by
        // its own branch. The saved choices merged below replace these defaults.
        for (PatientSettingConfigEnum.PatientInfoConfigMustType temp : PatientSettingConfigEnum.PatientInfoConfigMustType.values()) {
            PatientInfoConfigMustBean bean = null;
            if (systemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                if (temp != PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                    bean = new PatientInfoConfigMustBean(true, temp);
                }
                //本地模式 ID固定必选
                if (temp == PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                    bean = new PatientInfoConfigMustBean(true, temp);
                }
            } else {
                bean = new PatientInfoConfigMustBean(true, temp);
            }
            patientInfoConfigBeanList.add(bean);
        }

        //2、Other选项
        List<PatientInfoConfigBean> othrtPatientInfoConfigBeanList = new ArrayList<>();
        // Among the other options only BED_NUMBER, PACEMAKER and INSPECT_ITEM default to true;
        // every other option type starts false.
        for (PatientSettingConfigEnum.PatientInfoConfigType temp : PatientSettingConfigEnum.PatientInfoConfigType.values()) {
            PatientInfoConfigBean bean = null;
            //默认床号、起搏器显示、检查明细
            if (temp == PatientSettingConfigEnum.PatientInfoConfigType.BED_NUMBER ||
                    temp == PatientSettingConfigEnum.PatientInfoConfigType.PACEMAKER ||
                    temp == PatientSettingConfigEnum.PatientInfoConfigType.INSPECT_ITEM) {
                bean = new PatientInfoConfigBean(true, temp);
            } else {
                bean = new PatientInfoConfigBean(false, temp);
            }
            othrtPatientInfoConfigBeanList.add(bean);
        }

        //修改病人信息显示以及必填信息
        List<PatientInfoConfigMustBean> tempConfigMustList =
                patientInfoSettingBeanTemp.getPatientInfoConfigMustBeanList();

        // Merges saved must-field values onto the defaults by type: each saved entry sets the
        // value of every default entry with the same PatientInfoConfigMustType. Unsaved types keep
        // true, a type saved twice takes its later value, and the saved list must be non-null.
        // Example: a saved (AGE, false) turns the default AGE entry from true to false.
        for (int i=0;i<tempConfigMustList.size();i++) {
            for (int j=0;j<patientInfoConfigBeanList.size();j++) {
                if (tempConfigMustList.get(i).getPatientInfoConfigMustType() ==
                        patientInfoConfigBeanList.get(j).getPatientInfoConfigMustType()) {
                    patientInfoConfigBeanList.get(j).setValue(tempConfigMustList.get(i).isValue());
                }
            }
        }

        List<PatientInfoConfigBean> tempOtherConfigMustList =
                patientInfoSettingBeanTemp.getPatientInfoConfigBeanList();
        // Same merge for the other options: a saved (PACEMAKER, false) turns its true default off,
        // while a BED_NUMBER absent from the saved list stays true.
        for (int i=0;i<tempOtherConfigMustList.size();i++) {
            for (int j=0;j<othrtPatientInfoConfigBeanList.size();j++) {
                if (tempOtherConfigMustList.get(i).getPatientInfoConfigType() ==
                        othrtPatientInfoConfigBeanList.get(j).getPatientInfoConfigType()) {
                    othrtPatientInfoConfigBeanList.get(j).setValue(tempOtherConfigMustList.get(i).isValue());
                }
            }
        }


        // patientInfoSettingBean was already attached to newConfig above. These setters still
        // reach the attached object because it is the same reference.
        patientInfoSettingBean.setPatientInfoConfigMustBeanList(patientInfoConfigBeanList);
        patientInfoSettingBean.setPatientInfoConfigBeanList(othrtPatientInfoConfigBeanList);


        // Most sampling timing modes copy across from the old section; manual sampling is fixed to
        // MINUTE_UNLIMITED and the drug-test points are rebuilt.
        SampleSettingBean sampleSettingBean = new SampleSettingBean();
        //原配置
        com.taltarex.entity.SampleSettingBean sampleSettingBeanTemp =
                configBean.getSampleSettingBean();

        //实时采集模式
        sampleSettingBean.setRealtimeSampleTimeMode(sampleSettingBeanTemp.getRealtimeSampleTimeMode());
        //手动采集模式（系统设置使用）
        sampleSettingBean.setManualSampleTimeMode(SampleSettingConfigEnum.ManualSampleTimeMode.MINUTE_UNLIMITED);
        //周期采集模式(间隔时长)
        sampleSettingBean.setCycleSampleInterval(sampleSettingBeanTemp.getCycleSampleInterval());
        //周期采集模式(采集时长)
        sampleSettingBean.setCycleSampleTime(sampleSettingBeanTemp.getCycleSampleTime());
        //HRV采样模式
        sampleSettingBean.setHrvSampleTimeMode(sampleSettingBeanTemp.getHrvSampleTimeMode());
        //RR采样模式
        sampleSettingBean.setRrSampleTimeMode(sampleSettingBeanTemp.getRrSampleTimeMode());
        //毒物检测采样点设置
        List<SampleDrugTestTimePointBean> sampleDrugTestTimePointBeanList = new ArrayList<>();
        // Drug-test points cover the ordinals from START through MINUTE_30 inclusive, all selected
        // except MINUTE_20 and MINUTE_30; no drug-test points are read from the old section here,
        // so this list is always the default.
        SampleSettingConfigEnum.DrugTestSamplePointsMode drugTestSamplePointsModeStart = SampleSettingConfigEnum.DrugTestSamplePointsMode.START;
        SampleSettingConfigEnum.DrugTestSamplePointsMode drugTestSamplePointsModeEnd = SampleSettingConfigEnum.DrugTestSamplePointsMode.MINUTE_30;
        for (int i = drugTestSamplePointsModeStart.ordinal(); i <= drugTestSamplePointsModeEnd.ordinal(); i++) {
            SampleSettingConfigEnum.DrugTestSamplePointsMode temp = SampleSettingConfigEnum.DrugTestSamplePointsMode.values()[i];
            boolean isSelected = true;
            if (temp == SampleSettingConfigEnum.DrugTestSamplePointsMode.MINUTE_20 ||
                    temp == SampleSettingConfigEnum.DrugTestSamplePointsMode.MINUTE_30) {
                isSelected = false;
            }
            sampleDrugTestTimePointBeanList.add(new SampleDrugTestTimePointBean(isSelected, temp));
        }
        sampleSettingBean.setDrugTestPointList(sampleDrugTestTimePointBeanList);

        newConfig.setSampleSettingBean(sampleSettingBean);


        // Recording settings (channel, mode, order, printer, grid, preview, output and network
        // printer address) copy straight across; only the report list is rebuilt.
        RecordSettingBean recordSettingBean = new RecordSettingBean();
        //原配置
        com.taltarex.entity.RecordSettingBean recordSettingBeanTemp =
                configBean.getRecordSettingBean();

        //打印导联
        recordSettingBean.setChannelType(recordSettingBeanTemp.getChannelType());
        //打印模式
        recordSettingBean.setRecordMode(recordSettingBeanTemp.getRecordMode());
        //打印顺序
        recordSettingBean.setRecordOrderType(recordSettingBeanTemp.getRecordOrderType());
        //打印机类型
        if (Const.BIG_SCRREN) {
            recordSettingBean.setPrintDeviceType(recordSettingBeanTemp.getPrintDeviceType());
        } else {
            recordSettingBean.setPrintDeviceType(recordSettingBeanTemp.getPrintDeviceType());
        }

        //网格
        recordSettingBean.setPrintGrid(recordSettingBeanTemp.isPrintGrid());
        //预览
        recordSettingBean.setPrintPreview(recordSettingBeanTemp.isPrintPreview());
        //打印（系统设置界面使用）
        recordSettingBean.setPrintOutput(recordSettingBeanTemp.isPrintOutput());
        //报告设置默认值
        List<ReportSettingBean> reportSettingBeanList = new ArrayList<>();
        // Each ReportSetting constant gets a bean constructed with true, then its value is reset:
        // MEASURE_RESULT, PRINT_TIME and DIAGNOSIS end true and every other constant ends false.
        for (RecordSettingConfigEnum.ReportSetting reportSetting : RecordSettingConfigEnum.ReportSetting.values()) {
            ReportSettingBean bean = new ReportSettingBean(true, reportSetting);
            if (bean.getReportSetting() == RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT) {
                bean.setValue(true);
            } else if (bean.getReportSetting() == RecordSettingConfigEnum.ReportSetting.PRINT_TIME) {
                bean.setValue(true);
            } else if (bean.getReportSetting() == RecordSettingConfigEnum.ReportSetting.DIAGNOSIS) {
                bean.setValue(true);
            } else {
                bean.setValue(false);
            }
            reportSettingBeanList.add(bean);
        }
        List<ReportSettingBean> tempReportSettingBeanList =
                recordSettingBeanTemp.getReportSettingBeanList();

        // Saved report choices override these defaults by matching ReportSetting, with the same
        // rules as the patient lists: unsaved entries keep their defaults, a repeated type takes
        // its last saved value, and the saved list must be non-null.
        for (int i=0;i<tempReportSettingBeanList.size();i++) {
            for (int j=0;j<reportSettingBeanList.size();j++) {
                if (tempReportSettingBeanList.get(i).getReportSetting() ==
                        reportSettingBeanList.get(j).getReportSetting()) {
                    reportSettingBeanList.get(j).setValue(tempReportSettingBeanList.get(i).isValue());
                }
            }
        }
        recordSettingBean.setReportSettingBeanList(reportSettingBeanList);

        //网络打印机的IP地址
        recordSettingBean.setNetWorkPrinterIP(recordSettingBeanTemp.getNetWorkPrinterIP());
        //网络打印机的IP端口
        recordSettingBean.setNetWorkPrinterPort(recordSettingBeanTemp.getNetWorkPrinterPort());
        newConfig.setRecordSettingBean(recordSettingBean);

        /**通信设置**/
        CommunSettingBean communSettingBean = new CommunSettingBean();
        //原配置
        com.taltarex.entity.CommunSettingBean communSettingBeanTemp =
                configBean.getCommunSettingBean();

        //IP设置
        communSettingBean.setIpConfig(communSettingBeanTemp.getIpConfig());
        //服务器IP
        communSettingBean.setServerIP(communSettingBeanTemp.getServerIP());
        //服务器IP端口
        communSettingBean.setServerPort(communSettingBeanTemp.getServerPort());
        //服务器接入点
        communSettingBean.setAiServer(communSettingBeanTemp.getAiServer());
        //FTP IP
        communSettingBean.setFtpServerIP(communSettingBeanTemp.getFtpServerIP());
        //FTP 端口
        communSettingBean.setFtpServerPort(communSettingBeanTemp.getFtpServerPort());
        //FTP 用户名
        communSettingBean.setFtpUserName(communSettingBeanTemp.getFtpUserName());
        //FTP 密码
        communSettingBean.setFtpPassword(communSettingBeanTemp.getFtpPassword());
        // Every communication field, including the FTP user name and password, is copied from the
        // old section as is, with no defaults applied.
        newConfig.setCommunSettingBean(communSettingBean);

        List<PatientQcNewSettingBean> patientQcNewSettingBeans = new ArrayList<>();
        List<PatientQrCodeSettingBean> patientQrCodeSettings = new ArrayList<>();

        // One QR-code bean per must-field type except LAST_NAME and ID_NUMBER, which continue
        // skips. Positions are stored as strings, and BIRTHDATE holds comma-separated lists of
        // three start and three end positions. Examples: PATIENT_ID spans 1 to 19, FIRST_NAME 20
        // to 25, SEX only 26.
        for (PatientSettingConfigEnum.PatientInfoConfigMustType mustType:
                PatientSettingConfigEnum.PatientInfoConfigMustType.values()) {
            PatientQrCodeSettingBean patientQrCodeSettingBean = new PatientQrCodeSettingBean();
            if (mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.BIRTHDATE) {
                patientQrCodeSettingBean.setStartPos("30,34,36");
                patientQrCodeSettingBean.setEndPos("33,35,37");
            } else if (mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.LAST_NAME || mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.ID_NUMBER) {
                continue;
            } else if (mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.PATIENT_ID) {
                patientQrCodeSettingBean.setStartPos("1");
                patientQrCodeSettingBean.setEndPos("19");
            } else if (mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.FIRST_NAME) {
                patientQrCodeSettingBean.setStartPos("20");
                patientQrCodeSettingBean.setEndPos("25");
            } else if (mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.SEX) {
                patientQrCodeSettingBean.setStartPos("26");
                patientQrCodeSettingBean.setEndPos("26");
            } else if (mustType == PatientSettingConfigEnum.PatientInfoConfigMustType.AGE) {
                patientQrCodeSettingBean.setStartPos("27");
                patientQrCodeSettingBean.setEndPos("29");
            }
                // Reached by every type not skipped above, so a type with no position branch still
                // gets a bean that carries only its type.
                patientQrCodeSettingBean.setPatientInfoConfigMustType(mustType);
            patientQrCodeSettings.add(patientQrCodeSettingBean);
        }
        // Each QC bean's serial number is the enum index of its type, so the first
        // PatientInfoConfigMustType gets 0, the second 1, and so on.
        for (int i = 0; i < PatientSettingConfigEnum.PatientInfoConfigMustType.values().length; i++) {
            PatientQcNewSettingBean patientQcNewSettingBean = new PatientQcNewSettingBean();
            patientQcNewSettingBean.setSerialNumber(i);
            patientQcNewSettingBean.setPatientInfoConfigMustType(PatientSettingConfigEnum.PatientInfoConfigMustType.values()
                    [i]);
            patientQcNewSettingBeans.add(patientQcNewSettingBean);
        }
        // The system section's QR-code and QC lists, scan type and sex codes are taken from the
        // old system settings.
        systemSettingBean.setPatientQrCodeSettings(systemSettingTemp
                .getPatientQrCodeSettings());

        systemSettingBean.setPatientQcNewSettingBeans(systemSettingTemp
                .getPatientQcNewSettingBeans());

        systemSettingBean.setQrScanType(systemSettingTemp.getQrScanType());

        systemSettingBean.setManCode(systemSettingTemp.getManCode());
        systemSettingBean.setWomanCode(systemSettingTemp.getWomanCode());
        // The system bean is attached only after its QR, scan-type and sex-code fields are set,
        // completing all six sections of the result.
        newConfig.setSystemSettingBean(systemSettingBean);
        return newConfig;
    }

    //旧版登录信息转换为新版登录信息
    private static com.login.newentity.LoginInfoBean convertLoginInfo(LoginInfoBean loginInfoBean) {
        // Copies an old login record into the new login type field by field; the argument must be
        // non-null because its getters are called without a check.
        com.login.newentity.LoginInfoBean newLoginInfoBean =
                new com.login.newentity.LoginInfoBean();

        newLoginInfoBean.setClusterID(loginInfoBean.getClusterID());
        newLoginInfoBean.setDeviceId(loginInfoBean.getDeviceId());
        newLoginInfoBean.setEmail(loginInfoBean.getEmail());
        newLoginInfoBean.setFname(loginInfoBean.getFname());
        List<LoginInfoBean.GroupId> groupIds = loginInfoBean.getGroupIds();

        // A null group list stays null in the new record; a non-null one, even when empty, becomes
        // a new list of new GroupId objects, each built from the matching old group's id.
        if (groupIds != null) {
            List<com.login.newentity.LoginInfoBean.GroupId> newGroupIds = new ArrayList<>();
            for (int i = 0 ;i<groupIds.size();i++) {
                com.login.newentity.LoginInfoBean.GroupId groupId =
                        new com.login.newentity.LoginInfoBean.GroupId(groupIds.get(i).getGroupId());
                newGroupIds.add(groupId);
            }
            newLoginInfoBean.setGroupIds(newGroupIds);
        } else {
            newLoginInfoBean.setGroupIds(null);
        }

        newLoginInfoBean.setInstituteId(loginInfoBean.getInstituteId());
        newLoginInfoBean.setIsPwdExpired(loginInfoBean.getIsPwdExpired());
        newLoginInfoBean.setIsSuperNurse(loginInfoBean.getIsSuperNurse());
        newLoginInfoBean.setLname(loginInfoBean.getLname());
        newLoginInfoBean.setLocked(loginInfoBean.getLocked());
        newLoginInfoBean.setOffice(loginInfoBean.getOffice());
        newLoginInfoBean.setOfficeId(loginInfoBean.getOfficeId());
        newLoginInfoBean.setOfficeName(loginInfoBean.getOfficeName());
        List<LoginInfoBean.Office> offices = loginInfoBean.getOffices();
        // Offices follow the same rule: null stays null, otherwise each old office is rebuilt with
        // its office id, institute id and office name.
        if (offices != null) {
            List<com.login.newentity.LoginInfoBean.Office> newOffices = new ArrayList<>();
            for (int i = 0; i<offices.size();i++) {
                com.login.newentity.LoginInfoBean.Office office =
                        new com.login.newentity.LoginInfoBean.Office();
                office.setOfficeId(offices.get(i).getOfficeId());
                office.setInstituteId(offices.get(i).getInstituteId());
                office.setOfficeName(offices.get(i).getOfficeName());
                newOffices.add(office);
            }
            newLoginInfoBean.setOffices(newOffices);
        } else {
            newLoginInfoBean.setOffices(null);
        }

        // Password, salt and token are copied unchanged, so the converted record carries the same
        // stored credentials as the old one.
        newLoginInfoBean.setPassword(loginInfoBean.getPassword());
        newLoginInfoBean.setPhone(loginInfoBean.getPhone());
        newLoginInfoBean.setRealName(loginInfoBean.getRealName());
        newLoginInfoBean.setReason(loginInfoBean.getReason());
        newLoginInfoBean.setRecordPassword(loginInfoBean.isRecordPassword());
        newLoginInfoBean.setRole(loginInfoBean.getRole());
        newLoginInfoBean.setRoleId(loginInfoBean.getRoleId());
        newLoginInfoBean.setSalt(loginInfoBean.getSalt());
        newLoginInfoBean.setStatus(loginInfoBean.getStatus());
        newLoginInfoBean.setToken(loginInfoBean.getToken());
        newLoginInfoBean.setUserCode(loginInfoBean.getUserCode());
        // The old getter is getUserID while the new setter is setUserId; the value passes through
        // as is.
        newLoginInfoBean.setUserId(loginInfoBean.getUserID());
        newLoginInfoBean.setUserName(loginInfoBean.getUserName());

        return newLoginInfoBean;
    }
}
