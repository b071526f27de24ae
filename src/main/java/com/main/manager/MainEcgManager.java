/*
 * Keeps the main ECG screen's working settings in one singleton and turns them into option lists,
 * gain factors, waveform templates and print-lead lists. init stores the configuration and
 * patient, starts the detect, data and exception-tip managers, derives the gain pair and
 * calibration pulse, and tries to reconnect a printer over Bluetooth. getMainData builds the main
 * screen's option lists from configBeanTemp and corrects any stored setting the current mode does
 * not offer; the updateMain methods write a user's pick back into the same configuration.
 * getBaseEcgPreviewTemplate maps the lead type and display format to a waveform template with a
 * matching lead-name layout, and addEcgData feeds live samples into the template held by
 * drawEcgRealView. The manual-print methods move a group cursor in ManualPrintConfigBean and
 * rebuild the lead lists the printer reads.
 */
package com.main.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import cn.com.heaton.blelibrary.spp.BtManager;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.zalvanor.manager.AppStartManager;
import com.beldenex.entity.PatientCaseBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.utils.ChineseTextUtils;
import com.common.activity.BaseSimpleActivity;
import com.common.activity.CommonActivity;
import com.common.entity.dictionary.PageEnum;
import com.dallatec.entity.DrugTestSaveBean;
import com.dallatec.entity.LeadBean;
import com.dallatec.entity.ManualPrintConfigBean;
import com.dallatec.entity.ScaleBean;
import com.dallatec.entity.dictionary.LeadOffStateEnum.LeadOffStateEnumAHA;
import com.dallatec.entity.dictionary.LeadOffStateEnum.LeadOffStateEnumIEC;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.EcgDataManager;
import com.dallatec.manager.PrintManager;
import com.dallatec.print.thermal.ThermalPrintUtil;
import com.dallatec.utils.Lead12ExtendNameUtils;
import com.dallatec.utils.LeadBeanHelper;
import com.dallatec.wave.preview.BaseEcgPreviewTemplate;
import com.dallatec.wave.preview.DrawEcgRealTureView;
import com.dallatec.wave.preview.EcgPreViewSmartTemplate6Lead3X2;
import com.dallatec.wave.preview.EcgPreViewTemplate6Lead3X2;
import com.dallatec.wave.preview.EcgPreViewTemplate6Lead6X1;
import com.dallatec.wave.preview.EcgPreviewSmartTemplate12Lead3X4;
import com.dallatec.wave.preview.EcgPreviewSmartTemplate9lead3X3;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead12X1;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead3X4;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead3X4Add1R;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead3X4Add3R;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead6X2;
import com.dallatec.wave.preview.EcgPreviewTemplate12Lead6X2Add1R;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead15X1;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead3X5;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead3X5Add1R;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead3X5Add3R;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add6Add3;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add6Add3Add1R;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add6Add3_3;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add6Add3_6_1;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add6Add3_6_2;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add9;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add9_6;
import com.dallatec.wave.preview.EcgPreviewTemplate15lead6Add9_9;
import com.dallatec.wave.preview.EcgPreviewTemplate18Lead3X6;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead12Add6;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead12Add6_12;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead12Add6_6;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead18X1;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead6X2Add6X1;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead6X2Add6X1Add2R;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead6X2Add6X1_6X1;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead6X2Add6X1_6X2;
import com.dallatec.wave.preview.EcgPreviewTemplate18lead6X3Add1R;
import com.dallatec.wave.preview.EcgPreviewTemplate1R;
import com.dallatec.wave.preview.EcgPreviewTemplate3R;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead3X3;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead3X3Add1R;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead3X3Add3R;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead6Add3;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead6Add3_3;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead6Add3_6;
import com.dallatec.wave.preview.EcgPreviewTemplate9lead9X1;
import com.dallatec.wave.preview.EcgPreviewTemplateFrank;
import com.dallatec.wave.preview.EcgPreviewTemplateHrv3R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.entity.MainDataBean;
import com.main.entity.PopItemBean;
import com.main.entity.dictionary.LeadExtendEnum;
import com.main.entity.dictionary.MainMenuEnum;
import com.main.utils.Const;
import com.elmeno.ble.NlsBleManager;
import com.zalreren.entity.dictionary.PreviewPageEnum;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadRhythmType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * All state lives in one instance that is reached through getInstance, including from the static
 * helpers. A change any caller makes to configBeanTemp, gainArray or the manual-print lists is
 * therefore seen by every other caller.
 */
public class MainEcgManager {

    /**
     * Created lazily by getInstance without locking and kept for the life of the process. destroy
     * does not clear it, so a later init reuses the same object and overwrites its configuration
     * and patient fields.
     */
    private static MainEcgManager instance;
    private Context context;
    /**
     * Live waveform view supplied through setDrawEcgRealView. While it is null, isFreezeWave
     * returns true and addEcgData counts skipped batches. clearEcgData and resetDrawEcg do
     * nothing, and the auto-gain paths fall back to initGain.
     */
    private DrawEcgRealTureView drawEcgRealView;
    /**
     * Working configuration edited from the main screen. SettingManager holds a separate
     * configuration copy. Several methods here read that copy (display format, lead type, lead
     * mode) or write into it (work mode, rhythm leads), so the two copies can differ.
     */
    private ConfigBean configBeanTemp;
    /**
     * Patient passed to init; only the getter and setter below read or replace it.
     */
    private PatientInfoBean patientInfoBeanTemp;

    /**
     * True only while resetDrawEcg or resetDrawEcgByLeadExtend is inside the view's reset call. An
     * addEcgData call that sees it set drops its batch and counts it as a skipped draw.
     */
    private boolean resetDrawEcg;

    /**
     * 首页数据
     */
    private MainDataBean mainDataBean;
    /**
     * 上传失败的病例
     */
    private PatientCaseBean upLoadFailPatientCaseBean;
    /**
     * 低电量提示弹框
     */
    private boolean ifShowLowPowerDialog = true;
    /**
     * 增益系数
     */
    private float[] gainArray = new float[]{1, 1};
    /**
     * 标定信息
     */
    ScaleBean scaleBean;
    /**
     * 是否关机跳转标识
     */
    private boolean ifJumpCloseDevice = true;
    /**
     * 是否跳转预览页面
     */
    private boolean isJumpPreview = true;
    /**
     * 是否加急
     */
    private boolean addBusyMode;

    /**
     * Manual-print cursor. clickSwitchPrint advances its leadGroupInd and clearManualPrintTabCount
     * resets it. updateManualPrint reads leadGroupInd, groupLeadCount, fromIndexCount and
     * rhythmLeadCount from it to rebuild the three collections below.
     */
    private ManualPrintConfigBean manualPrintConfig = new ManualPrintConfigBean();
    /**
     * Print lead indexes of the current manual group, each mapped to itself, in insertion order.
     * updateManualPrint clears it first and refills it only in manual mode, so outside that mode
     * it is empty after any update.
     */
    private Map<Integer, Integer> manualPrintIndexMap = new LinkedHashMap<>();
    /**
     * updateManualPrint assigns a new list here instead of editing this one. A caller still
     * holding the list it got from getManualPrintLeads therefore keeps the previous group.
     */
    private List<LeadBean> manualPrintLeads = new ArrayList<>();
    private List<LeadBean> manualPrintRhythmLeads = new ArrayList<>();
    /**
     * Counts consecutive addEcgData calls that could not draw. More than 20 in a row trigger
     * resetDrawEcg and restart the count; one successful draw sets it back to zero.
     */
    private int stopDrawTimeCount = 0;

    private MainEcgManager() {
    }

    public MainDataBean getMainDataBean() {
        return mainDataBean;
    }

    public void setMainDataBean(MainDataBean mainDataBean) {
        this.mainDataBean = mainDataBean;
    }

    public PatientCaseBean getUpLoadFailPatientCaseBean() {
        return upLoadFailPatientCaseBean;
    }

    public void setUpLoadFailPatientCaseBean(PatientCaseBean upLoadFailPatientCaseBean) {
        this.upLoadFailPatientCaseBean = upLoadFailPatientCaseBean;
    }

    /**
     * The first call builds the instance and later calls return the same one. Static helpers such
     * as getBaseEcgPreviewTemplate also come through here to read configBeanTemp, so init must
     * have run before they are used.
     */
    public static MainEcgManager getInstance() {
        if (instance == null) {
            instance = new MainEcgManager();
        }
        return instance;
    }

    /**
     * Stores the configuration and patient, then starts the data, exception-tip and detect
     * managers. It derives gainArray from the configured gain, builds the calibration pulse and
     * tries to reconnect a printer. configBean must carry an EcgSettingBean, because its gain type
     * is read straight away.
     */
    public void init(Context context, ConfigBean configBean, PatientInfoBean patientInfoBean) {
        this.context = context;
        this.configBeanTemp = configBean;
        this.patientInfoBeanTemp = patientInfoBean;

        // The three managers are started before gainArray is set. DetectManager owns the sample
        // cache that getCalculateAutoSensitivityDataReal reads later.
        EcgDataManager.getInstance().init(context);
        ExceptionTipManager.getInstance().init(context);
        DetectManager.getInstance().init(context);

        // With GAIN_AUTO this starts at 1, 1. The live automatic pair is computed only later, once
        // a view and at least 1000 cached samples exist (see updateMainGain).
        gainArray = initGain(configBean.getEcgSettingBean().getLeadGainType());
        makeScaleBean();

        boolean isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
        // Printer address stored by an earlier connection. The empty default means none has been
        // stored yet.
        String savedMac = MMKV.defaultMMKV().getString("bluetooth_device_address", "");
        //初始化连接-连接上次连接的打印机
        BtManager.init(context, null);
        // Nothing is scanned while Bluetooth is off, but BtManager has already been initialised
        // above.
        if (isEnabled) {
            //上次连接过该蓝牙设备，则连接到该蓝牙设备
            if (!TextUtils.isEmpty(savedMac)) {
                // The saved address is given to BtManager before discovery starts, so it is
                // already set while the scan runs.
                BtManager.getBtManager().setAutoConnectAddress(savedMac);
                BtManager.getBtManager().startDiscovery();
            } else {
                //没上次连接信息，自动连接周围可用设备
                NlsBleManager.getInstance().startFineScanToConnect();
            }
        }
    }

    /**
     * Tears down listeners, pending handler work, the detect manager and printing.
     * removeCallbacksAndMessages(null) on the shared commonHandler drops every pending message and
     * callback on it, including ones posted by other classes. Fields such as configBeanTemp and
     * drawEcgRealView keep their values.
     */
    public void destroy() {
        NlsBleManager.getInstance().unregisterBleEventObserver(SettingManager.getInstance().getCustomBleEventObserver());
        BaseApplication.commonHandler.removeCallbacksAndMessages(null);
        DetectManager.getInstance().destroy();
        ThermalPrintUtil.sendStop();
        PrintManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);// 解监听
    }

    public ConfigBean getConfigBeanTemp() {
        return configBeanTemp;
    }

    public void setConfigBeanTemp(ConfigBean configBeanTemp) {
        this.configBeanTemp = configBeanTemp;
    }

    public DrawEcgRealTureView getDrawEcgRealView() {
        return drawEcgRealView;
    }

    /**
     * Passing null puts the manager into the frozen state that isFreezeWave reports and that
     * addEcgData counts as skipped draws.
     */
    public void setDrawEcgRealView(DrawEcgRealTureView drawEcgRealView) {
        this.drawEcgRealView = drawEcgRealView;
    }

    /**
     * Wraps the view's reset in the resetDrawEcg flag so addEcgData drops batches during the
     * rebuild. With no view attached nothing happens and the flag stays false.
     */
    public void resetDrawEcg() {
        if (drawEcgRealView != null) {
            resetDrawEcg = true;
            drawEcgRealView.resetDrawEcg();
            resetDrawEcg = false;
        }
    }

    /**
     * Same flag handling as resetDrawEcg, around the reset for a lead-extension change.
     */
    public void resetDrawEcgByLeadExtend(LeadExtendEnum leadExtendEnum) {
        if (drawEcgRealView != null) {
            resetDrawEcg = true;
            drawEcgRealView.resetDrawEcgByLeadExtend(leadExtendEnum);
            resetDrawEcg = false;
        }
    }

    public void setGainArray(float[] gainArray) {
        this.gainArray = gainArray;
    }

    /**
     * Shows the low-power tip and sound at most once. Without a current activity the method
     * returns before clearing ifShowLowPowerDialog, so a later call can still show the tip. The
     * first call that finds an activity clears the flag, and no method here sets it back to true.
     */
    public void showLowPowerDialog() {
        Activity activity = ActivityManager.getInstance().currentActivity();
        if (activity == null) {
            return;
        }

        if (ifShowLowPowerDialog) {
            DialogSystemUtil.alertTipSimple(activity, R.string.app_tip_low_power);
            SettingManager.getInstance().playLowPowerTip();
        }

        ifShowLowPowerDialog = false;
    }

    /**
     * Builds the six option lists for the main screen from configBeanTemp and picks the selected
     * entry in each. If the stored work mode, gain or speed is not among the offered entries, the
     * configuration itself is corrected to a default, so calling this changes configBeanTemp. The
     * result is also stored in mainDataBean, which getLeadStateLeadNames reads.
     */
    public MainDataBean getMainData() {
        List<PopItemBean> modeList = new ArrayList<>();
        List<PopItemBean> lowpassList = new ArrayList<>();
        List<PopItemBean> gainList = new ArrayList<>();
        List<PopItemBean> speedList = new ArrayList<>();
        List<PopItemBean> styleList = new ArrayList<>();
        List<PopItemBean> leadList = new ArrayList<>();
        // Emergency use offers real-time sampling only. It forces the configuration to that mode
        // and resets the display format to the lead-type default for the live page.
        if (LoginManager.getInstance().isEmergencyUseMode()) {
            LeadWorkModeType wmt = LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME;
            modeList.add(new PopItemBean(wmt.getName(), wmt.getValue(), wmt.ordinal()));
            configBeanTemp.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);
            configBeanTemp.getEcgSettingBean().setLeadShowStyleType(getLeadShowStyleTypeDefaultValue(PreviewPageEnum.PAGE_REAL_DRAW, configBeanTemp.getEcgSettingBean()));
        } else {
            List<EcgWorkModeBean> workModeList = configBeanTemp.getEcgSettingBean().getWorkModeList();
            // With the Bluetooth thermal printer, only the four sampling modes listed below are
            // offered, even if other modes are enabled in workModeList. Without that printer every
            // enabled mode is offered.
            boolean isTermalPrinter = configBeanTemp.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH;
            for (int i = 0; i < workModeList.size(); i++) {
                EcgWorkModeBean ecgWorkModeBean = workModeList.get(i);
                if (ecgWorkModeBean.isValue()) {
                    LeadWorkModeType wmt = ecgWorkModeBean.getLeadWorkModeType();
                    if (isTermalPrinter) {
                        if (LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME.equals(wmt)
                                || LeadWorkModeType.WORK_MODE_SAMPLE_PRE.equals(wmt)
                                || LeadWorkModeType.WORK_MODE_SAMPLE_PERIODIC.equals(wmt)
                                || LeadWorkModeType.WORK_MODE_SAMPLE_TRIGGER.equals(wmt)) {
                            modeList.add(new PopItemBean(wmt.getName(), wmt.getValue(), wmt.ordinal()));
                        }
                    } else {
                        if (SettingManager.getInstance().isNetDiagnosisMode() && wmt == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                            modeList.add(new PopItemBean(wmt.getName(), wmt.getValue(), wmt.ordinal()));
                        } else {
                            modeList.add(new PopItemBean(wmt.getName(), wmt.getValue(), wmt.ordinal()));
                        }
                    }
                }
            }
        }
        // Position of the configured work mode inside modeList, or -1 if that mode is not offered.
        int modeIndex = -1;
        for (int i = 0; i < modeList.size(); i++) {
            PopItemBean popItemBean = modeList.get(i);
            if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadWorkModeType().ordinal()) {
                modeIndex = i;
                break;
            }
        }
        // The configured mode is not offered, so the first offered mode is adopted along with its
        // default display format. Example: configured RR with modeList [real-time, pre-sampling]
        // becomes real-time at index 0. At least one mode must be offered, because get(0) on an
        // empty list throws.
        if (modeIndex < 0) {
            configBeanTemp.getEcgSettingBean().setLeadWorkModeType(LeadWorkModeType.values()[modeList.get(0).getEnumType()]);
            configBeanTemp.getEcgSettingBean().setLeadShowStyleType(getLeadShowStyleTypeDefaultValue(PreviewPageEnum.PAGE_REAL_DRAW, configBeanTemp.getEcgSettingBean()));
            for (int i = 0; i < modeList.size(); i++) {
                PopItemBean popItemBean = modeList.get(i);
                if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadWorkModeType().ordinal()) {
                    modeIndex = i;
                    break;
                }
            }
        }


        // 滤波列表
        lowpassList = getLowPassList();
        // Also sets both filters to closed when neither configured filter appears in the list.
        int filterLowPassIndex = getFilterLowPassIndex(configBeanTemp, lowpassList);
        // 增益列表
        LeadWorkModeType leadWorkModeType = configBeanTemp.getEcgSettingBean().getLeadWorkModeType();
        // Gains are chosen by ordinal range, so this depends on the declaration order of
        // LeadGainType. RR and manual modes start at GAIN_2_P_5 and leave out the two split gains;
        // other modes start at GAIN_AUTO. Both ranges end at GAIN_40.
        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR || leadWorkModeType == LeadWorkModeType.WORK_MODE_MANUAL) {
            for (int i = LeadGainType.GAIN_2_P_5.ordinal(); i <= LeadGainType.GAIN_40.ordinal(); i++) {
                LeadGainType leadGainType = LeadGainType.values()[i];
                if (leadGainType == LeadGainType.GAIN_10_D_5 || leadGainType == LeadGainType.GAIN_20_D_10) {
                    continue;
                }
                gainList.add(new PopItemBean(leadGainType.getName(), leadGainType.getValue(), leadGainType.ordinal()));
            }
        } else {
            for (int i = LeadGainType.GAIN_AUTO.ordinal(); i <= LeadGainType.GAIN_40.ordinal(); i++) {
                LeadGainType leadGainType = LeadGainType.values()[i];
                gainList.add(new PopItemBean(leadGainType.getName(), leadGainType.getValue(), leadGainType.ordinal()));
            }
        }

        // Unlike the other indexes, this holds the enum ordinal of the matched gain rather than
        // its list position, which matches setSensitivityEnumType below.
        int gainIndex = -1;
        for (int i = 0; i < gainList.size(); i++) {
            PopItemBean popItemBean = gainList.get(i);
            if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadGainType().ordinal()) {
                gainIndex = popItemBean.getEnumType();
                break;
            }
        }
        // An unlisted gain, such as GAIN_AUTO in manual mode, is replaced by GAIN_10 and the
        // search runs again. If GAIN_10 were outside the range, the index would stay -1.
        if (gainIndex < 0) {
            configBeanTemp.getEcgSettingBean().setLeadGainType(LeadGainType.GAIN_10);
            for (int i = 0; i < gainList.size(); i++) {
                PopItemBean popItemBean = gainList.get(i);
                if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadGainType().ordinal()) {
                    gainIndex = popItemBean.getEnumType();
                    break;
                }
            }
        }

        // 走纸速度列表
        boolean isThermalPrinter = SettingManager.getInstance().isThermalPrintMode();
        // Speed range by ordinal. With a thermal printer, manual, HRV and event modes get
        // FORMFEED_5 to FORMFEED_50, RR gets FORMFEED_12_P_5 to FORMFEED_25, and other modes get
        // FORMFEED_25 to FORMFEED_50. Without one, RR gets FORMFEED_12_P_5 to FORMFEED_25 and the
        // rest FORMFEED_5 to FORMFEED_50. This printer test uses
        // SettingManager.isThermalPrintMode, not the print-device type checked for work modes
        // above.
        int start = 0, end = 0;
        if (isThermalPrinter) {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_MANUAL || leadWorkModeType == LeadWorkModeType.WORK_MODE_HRV || leadWorkModeType == LeadWorkModeType.WORK_MODE_ECG_EVENT) {
                start = LeadSpeedType.FORMFEED_5.ordinal();
                end = LeadSpeedType.FORMFEED_50.ordinal();
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
                start = LeadSpeedType.FORMFEED_12_P_5.ordinal();
                end = LeadSpeedType.FORMFEED_25.ordinal();
            } else {
                start = LeadSpeedType.FORMFEED_25.ordinal();
                end = LeadSpeedType.FORMFEED_50.ordinal();
            }
        } else {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
                start = LeadSpeedType.FORMFEED_12_P_5.ordinal();
                end = LeadSpeedType.FORMFEED_25.ordinal();
            } else {
                start = LeadSpeedType.FORMFEED_5.ordinal();
                end = LeadSpeedType.FORMFEED_50.ordinal();
            }
        }

        for (int i = start; i <= end; i++) {
            LeadSpeedType leadSpeedType = LeadSpeedType.values()[i];
            speedList.add(new PopItemBean(leadSpeedType.getName(), leadSpeedType.getValue(), leadSpeedType.ordinal()));
        }

        int speedIndex = -1;
        for (int i = 0; i < speedList.size(); i++) {
            PopItemBean popItemBean = speedList.get(i);
            if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadSpeedType().ordinal()) {
                speedIndex = i;
                break;
            }
        }
        // An unlisted speed falls back to FORMFEED_25 and the search is repeated.
        if (speedIndex < 0) {
            configBeanTemp.getEcgSettingBean().setLeadSpeedType(LeadSpeedType.FORMFEED_25);
            for (int i = 0; i < speedList.size(); i++) {
                PopItemBean popItemBean = speedList.get(i);
                if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadSpeedType().ordinal()) {
                    speedIndex = i;
                    break;
                }
            }
        }
        // 波形导联格式列表
        int start1 = 0;
        int end1 = 0;
        // Display formats for the lead type, again chosen as an ordinal range of
        // LeadShowStyleType. A lead type without its own case uses the 12-lead range.
        switch (configBeanTemp.getEcgSettingBean().getLeadType()) {
            case LEAD_6:
                start1 = LeadShowStyleType.FORMAT_6_6_1.ordinal();
                end1 = LeadShowStyleType.FORMAT_6_3_2.ordinal();
                break;
            case LEAD_9:
                start1 = LeadShowStyleType.FORMAT_9_9_1.ordinal();
                end1 = LeadShowStyleType.FORMAT_9_6_3.ordinal();
                break;
            case LEAD_15_STANDARD_RIGHT:
            case LEAD_15_STANDARD_AFTER:
            case LEAD_15_CHILD:
                start1 = LeadShowStyleType.FORMAT_15_6_9.ordinal();
                end1 = LeadShowStyleType.FORMAT_15_3_5_3R.ordinal();
                break;
            case LEAD_18:
                start1 = LeadShowStyleType.FORMAT_18_12_1_6_1.ordinal();
                end1 = LeadShowStyleType.FORMAT_18_3_6.ordinal();
                break;
            case LEAD_12:
            default:
                start1 = LeadShowStyleType.FORMAT_12_12_1.ordinal();
                end1 = LeadShowStyleType.FORMAT_12_3_4_3R.ordinal();
                break;
        }
        // Drug test lists the 12-lead formats whatever the lead type. This matches
        // updateMainWorkMode, which forces 12 leads in that mode unless the thermal printer is
        // set.
        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            start1 = LeadShowStyleType.FORMAT_12_12_1.ordinal();
            end1 = LeadShowStyleType.FORMAT_12_3_4_3R.ordinal();

        }


        // RR and Frank modes get none of the lead-type formats; only their own entries are added
        // below.
        if (leadWorkModeType != LeadWorkModeType.WORK_MODE_RR && leadWorkModeType != LeadWorkModeType.WORK_MODE_FRANK) {
            for (int i = start1; i <= end1; i++) {
                LeadShowStyleType leadShowType = LeadShowStyleType.values()[i];
                styleList.add(new PopItemBean(leadShowType.getName(), leadShowType.getValue(), leadShowType.ordinal()));
            }
        }
        // Fallback selection before the search below: drug test points at its appended rhythm
        // entry, RR uses the rhythm type's ordinal as a list position, and Frank and other modes
        // use 0. The following loop replaces it when the configured format is in the list. Unlike
        // mode, gain and speed, the configuration is not corrected here.
        int styleIndex;
        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            styleList.add(new PopItemBean(LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST.getName(), LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST.getValue(), LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST.ordinal()));
            styleIndex = styleList.size() - 1;
        } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
            int start2 = LeadShowStyleType.FORMAT_RHYTHM_ONE_RR.ordinal();
            int end2 = LeadShowStyleType.FORMAT_RHYTHM_THREE_RR.ordinal();
            for (int i = start2; i <= end2; i++) {
                LeadShowStyleType styleType = LeadShowStyleType.values()[i];
                styleList.add(new PopItemBean(styleType.getName(), styleType.getValue(), styleType.ordinal()));
            }
            styleIndex = configBeanTemp.getEcgSettingBean().getLeadRhythmType().ordinal();
        } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
            styleList.add(new PopItemBean(LeadShowStyleType.FORMAT_FRANK.getName(), LeadShowStyleType.FORMAT_FRANK.getValue(), LeadShowStyleType.FORMAT_FRANK.ordinal()));
            styleIndex = 0;
        } else {
            styleIndex = 0;
        }
        // 找出当前值
        for (int i = 0; i < styleList.size(); i++) {
            PopItemBean popItemBean = styleList.get(i);
            if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadShowStyleType().ordinal()) {
                styleIndex = i;
                break;
            }
        }

        // 导联列表
        int start2 = LeadType.LEAD_9.ordinal();
        // Lead types are listed over the ordinal range LEAD_9 to LEAD_6. Unless
        // Const.SUPPORT_ALL_LEAD is set, ordinals from LEAD_15_STANDARD_RIGHT to LEAD_18 are left
        // out. A configured lead type that is missing leaves leadIndex at 0 and does not change
        // the configuration.
        int end2 = LeadType.LEAD_6.ordinal();
        for (int i = start2; i <= end2; i++) {
            LeadType leadType = LeadType.values()[i];
            if (Const.SUPPORT_ALL_LEAD) {
                leadList.add(new PopItemBean(leadType.getName(), leadType.getValue(), leadType.ordinal()));
            } else {
                if (!(((i >= LeadType.LEAD_15_STANDARD_RIGHT.ordinal() && i <= LeadType.LEAD_18.ordinal())))) {
                    leadList.add(new PopItemBean(leadType.getName(), leadType.getValue(), leadType.ordinal()));
                }
            }

        }
        int leadIndex = 0;
        for (int i = 0; i < leadList.size(); i++) {
            PopItemBean popItemBean = leadList.get(i);
            if (popItemBean.getEnumType() == configBeanTemp.getEcgSettingBean().getLeadType().ordinal()) {
                leadIndex = i;
                break;
            }
        }


        // This local shadows the field, and setMainDataBean below makes it the stored copy. The
        // menu selection starts at entry 0.
        MainDataBean mainDataBean = new MainDataBean();
        mainDataBean.setMenuList(updateMenuList());
        mainDataBean.setMenuIndex(0);
        mainDataBean.setWorkModeList(modeList);
        mainDataBean.setWorkModeIndex(modeIndex);
        mainDataBean.setLowpassList(lowpassList);
        mainDataBean.setLowpassIndex(filterLowPassIndex);
        mainDataBean.setSensitivityList(gainList);
        mainDataBean.setSensitivityEnumType(gainIndex);
        mainDataBean.setSpeedList(speedList);
        mainDataBean.setSpeedIndex(speedIndex);
        mainDataBean.setEcgShowStyleList(styleList);
        mainDataBean.setEcgShowStyleIndex(styleIndex);
        mainDataBean.setLeadList(leadList);
        mainDataBean.setLeadIndex(leadIndex);
        setMainDataBean(mainDataBean);

        return mainDataBean;
    }

    /**
     * Joins two ordinal ranges of LeadFilterType: the EMG filters from FILTER_EMG_25 to
     * FILTER_EMG_45, then the low-pass filters from FILTER_LOWPASS_75 to FILTER_LOWPASS_CLOSE.
     * Anything declared between them is skipped. List positions therefore differ from ordinals,
     * and the last entry is FILTER_LOWPASS_CLOSE.
     */
    public List<PopItemBean> getLowPassList() {
        List<PopItemBean> lowpassList = new ArrayList<>();
        int start = LeadFilterType.FILTER_EMG_25.ordinal();
        int end = LeadFilterType.FILTER_EMG_45.ordinal();
        for (int i = start; i <= end; i++) {
            LeadFilterType leadFilterType = LeadFilterType.values()[i];
            lowpassList.add(new PopItemBean(leadFilterType.getName(), leadFilterType.getValue(), leadFilterType.ordinal()));
        }
        start = LeadFilterType.FILTER_LOWPASS_75.ordinal();
        end = LeadFilterType.FILTER_LOWPASS_CLOSE.ordinal();
        for (int i = start; i <= end; i++) {
            LeadFilterType leadFilterType = LeadFilterType.values()[i];
            lowpassList.add(new PopItemBean(leadFilterType.getName(), leadFilterType.getValue(), leadFilterType.ordinal()));
        }
        return lowpassList;
    }

    /**
     * Returns the list position of the first entry that matches either the EMG setting or the
     * low-pass setting. EMG entries come first, so a listed EMG filter wins over a listed low-pass
     * one. When neither matches, the last position is returned and both filters in configBean are
     * set to closed.
     */
    public int getFilterLowPassIndex(ConfigBean configBean, List<PopItemBean> lowpassList) {
        int filterLowPassIndex = -1;
        for (int i = 0; i < lowpassList.size(); i++) {
            PopItemBean popItemBean = lowpassList.get(i);
            if (popItemBean.getEnumType() == configBean.getEcgSettingBean().getFilterEmg().ordinal()
                    || popItemBean.getEnumType() == configBean.getEcgSettingBean().getFilterLowpass().ordinal()) {
                filterLowPassIndex = i;
                break;
            }
        }
        if (filterLowPassIndex < 0) {
            filterLowPassIndex = lowpassList.size() - 1;
            configBean.getEcgSettingBean().setFilterEmg(LeadFilterType.FILTER_EMG_CLOSE);
            configBean.getEcgSettingBean().setFilterLowpass(LeadFilterType.FILTER_LOWPASS_CLOSE);
        }
        return filterLowPassIndex;
    }

    /**
     * Manual mode puts scale and lead switch first; copy, the urgent toggle and setting follow in
     * every mode. The urgent entry is MENU_ADD_BUSY_CANCEL while addBusyMode is set. Example:
     * manual mode while urgent gives five entries: scale, lead switch, copy, cancel urgent,
     * setting.
     */
    public List<PopItemBean> updateMenuList() {
        LeadWorkModeType leadWorkModeType = configBeanTemp.getEcgSettingBean().getLeadWorkModeType();
        List<PopItemBean> menuList = new ArrayList<>();
        if (leadWorkModeType == LeadWorkModeType.WORK_MODE_MANUAL) {
            MainMenuEnum mme = MainMenuEnum.MENU_SCALE;
            menuList.add(new PopItemBean(mme.getName(), mme.getValue(), mme.ordinal(), mme.getIconResId()));
            mme = MainMenuEnum.MENU_LEAD_SWITCH;
            menuList.add(new PopItemBean(mme.getName(), mme.getValue(), mme.ordinal(), mme.getIconResId()));
        }
        MainMenuEnum mme = MainMenuEnum.MENU_COPY;
        menuList.add(new PopItemBean(mme.getName(), mme.getValue(), mme.ordinal(), mme.getIconResId()));
        MainMenuEnum mainMenuEnum;
        if (MainEcgManager.getInstance().isAddBusyMode()) {
            mainMenuEnum = MainMenuEnum.MENU_ADD_BUSY_CANCEL;
        } else {
            mainMenuEnum = MainMenuEnum.MENU_ADD_BUSY;
        }
        menuList.add(new PopItemBean(mainMenuEnum.getName(), mainMenuEnum.getValue(), mainMenuEnum.ordinal(), mainMenuEnum.getIconResId()));
        mme = MainMenuEnum.MENU_SETTING;
        menuList.add(new PopItemBean(mme.getName(), mme.getValue(), mme.ordinal(), mme.getIconResId()));

        return menuList;
    }

    /**
     * 主界面修改滤波
     *
     * @param index
     */
    public void updateMainFilterLowpass(int index) {
        // Treats index as a LeadFilterType ordinal (the entry's enum type), not a list position.
        // Ordinals up to FILTER_EMG_45 change only the EMG filter and leave the low-pass setting
        // as it was. Higher ordinals close the EMG filter and set the low-pass filter.
        if (index <= LeadFilterType.FILTER_EMG_45.ordinal()) {
            configBeanTemp.getEcgSettingBean().setFilterEmg(LeadFilterType.values()[index]);
        } else {
            configBeanTemp.getEcgSettingBean().setFilterEmg(LeadFilterType.FILTER_EMG_CLOSE);
            configBeanTemp.getEcgSettingBean().setFilterLowpass(LeadFilterType.values()[index]);
        }
    }

    /**
     * 主界面修改工作模式
     *
     * @param index
     */
    public void updateMainWorkMode(int index) {
        // index is a LeadWorkModeType ordinal. The display format comes from
        // getSystemLeadShowTypeDefaultValue, which reads SettingManager's format for ordinary
        // modes. The work mode is also copied into SettingManager's configuration. The format is
        // written to the main copy again after the lead-type handling below.
        LeadWorkModeType leadWorkModeType = LeadWorkModeType.values()[index];
        configBeanTemp.getEcgSettingBean().setLeadWorkModeType(leadWorkModeType);
        LeadShowStyleType leadShowStyleType = MainEcgManager.getSystemLeadShowTypeDefaultValue(PreviewPageEnum.PAGE_REAL_DRAW, configBeanTemp.getEcgSettingBean());
        configBeanTemp.getEcgSettingBean().setLeadShowStyleType(leadShowStyleType);
        SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadWorkModeType(leadWorkModeType);

        // Drug test without a thermal printer forces 12 leads in the main copy only (the settings
        // copy keeps the user's lead type and format for the restore below), and resets the rhythm
        // leads to II, V1 and V5 in both copies when any of them lies beyond V6, since 12 leads
        // only carry up to V6.
        if (getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST && getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintDeviceType() != RecordSettingConfigEnum.PrintDeviceType.THERMAL_BLUETOOTH) {
            MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadType(LeadType.LEAD_12);
            if (getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead1().ordinal() > LeadNameType.V6.ordinal() || getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead2().ordinal() > LeadNameType.V6.ordinal() || getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead3().ordinal() > LeadNameType.V6.ordinal()) {
                getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead1(LeadNameType.II);
                getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead2(LeadNameType.V1);
                getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead3(LeadNameType.V5);
            }
            if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead1().ordinal() > LeadNameType.V6.ordinal() || SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead2().ordinal() > LeadNameType.V6.ordinal() || SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead3().ordinal() > LeadNameType.V6.ordinal()) {
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead1(LeadNameType.II);
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead2(LeadNameType.V1);
                SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead3(LeadNameType.V5);
            }
        } else {
            // Outside drug test, or with the thermal printer, the lead type is restored from
            // SettingManager's copy, undoing any earlier forced 12 leads.
            MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setLeadType(SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType());

        }

        configBeanTemp.getEcgSettingBean().setLeadShowStyleType(leadShowStyleType);

    }

    /**
     * 主界面修改波形导联
     *
     * @param index
     */
    public void updateMainEcgShowStyle(int index) {
        // Unlike the other update methods, index is range-checked against LeadShowStyleType and
        // ignored when out of range. With automatic gain, the pair is recomputed from the last
        // 1000 cached samples and pushed to AppStartManager. The line count used is the new
        // format's original count, not the current template's.
        LeadShowStyleType[] types = LeadShowStyleType.values();
        if (index >= 0 && index < types.length) {
            LeadShowStyleType leadShowStyleType = types[index];
            configBeanTemp.getEcgSettingBean().setLeadShowStyleType(leadShowStyleType);
            if (configBeanTemp.getEcgSettingBean().getLeadGainType() == LeadGainType.GAIN_AUTO) {
                //临时增益自动计算
                int leadLines = leadShowStyleType.getOriginalLeadLines();
                gainArray = calculateAutoSensitivity(getCalculateAutoSensitivityDataReal(), leadLines);
                //更新到底层
                AppStartManager.setGain_Array(gainArray);
            }
        }


    }

    /**
     * 主界面修改导联
     *
     * @param index
     */
    public void updateMainEcgLead(int index) {
        // index is a LeadType ordinal. The display format is reset to the live-page default for
        // the new configuration, which for ordinary modes is SettingManager's format.
        LeadType leadType = LeadType.values()[index];
        configBeanTemp.getEcgSettingBean().setLeadType(leadType);
        configBeanTemp.getEcgSettingBean().setLeadShowStyleType(getSystemLeadShowTypeDefaultValue(PreviewPageEnum.PAGE_REAL_DRAW, configBeanTemp.getEcgSettingBean()));

    }

    /**
     * Picks a display format for a page. RR, Frank, HRV and drug test get fixed formats as shown,
     * and the freeze page gives RR the lead-type default. For ordinary modes the format comes from
     * SettingManager's configuration, not from ecgSettingBean. Example: live page, RR with
     * RHYTHM_THREE gives FORMAT_RHYTHM_THREE_RR.
     */
    public static LeadShowStyleType getSystemLeadShowTypeDefaultValue(PreviewPageEnum previewPageEnum, EcgSettingBean ecgSettingBean) {
        LeadShowStyleType lst;
        LeadWorkModeType leadWorkModeType = ecgSettingBean.getLeadWorkModeType();
        if (previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
                lst = LeadShowStyleType.FORMAT_FRANK;
            } else if (ecgSettingBean.getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR) {
                KLog.d("ccccc1_getSystemLeadShowTypeDefaultValue", ecgSettingBean.getLeadShowStyleType());
                lst = getLeadShowStyleTypeDefaultValue(ecgSettingBean.getLeadType());
            } else {
                lst = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadShowStyleType();
            }
        } else if (previewPageEnum == PreviewPageEnum.PAGE_REAL_DRAW) {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
                lst = ecgSettingBean.getLeadRhythmType() == LeadRhythmType.RHYTHM_THREE ? LeadShowStyleType.FORMAT_RHYTHM_THREE_RR : LeadShowStyleType.FORMAT_RHYTHM_ONE_RR;
            } else if (ecgSettingBean.getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                lst = LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST;
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
                lst = LeadShowStyleType.FORMAT_FRANK;
            } else {
                lst = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadShowStyleType();
            }
        } else {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
                lst = ecgSettingBean.getLeadRhythmType() == LeadRhythmType.RHYTHM_THREE ? LeadShowStyleType.FORMAT_RHYTHM_THREE_RR : LeadShowStyleType.FORMAT_RHYTHM_ONE_RR;
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_HRV) {
                lst = LeadShowStyleType.FORMAT_HRV_3R;
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
                lst = LeadShowStyleType.FORMAT_FRANK;
            } else {
                lst = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadShowStyleType();
            }
        }
        return lst;
    }

    /**
     * Same page and mode branches as getSystemLeadShowTypeDefaultValue, with two differences.
     * There is no drug-test case, and ordinary modes fall back to the lead-type default instead of
     * SettingManager's format (on the freeze page, to ecgSettingBean's own format). Drug test on
     * the live page therefore gets the lead-type default here.
     */
    public static LeadShowStyleType getLeadShowStyleTypeDefaultValue(PreviewPageEnum previewPageEnum, EcgSettingBean ecgSettingBean) {
        LeadShowStyleType lst;
        LeadWorkModeType leadWorkModeType = ecgSettingBean.getLeadWorkModeType();
        if (previewPageEnum == PreviewPageEnum.PAGE_FREEZE) {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
                lst = LeadShowStyleType.FORMAT_FRANK;
            } else if (ecgSettingBean.getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_RR) {
                lst = getLeadShowStyleTypeDefaultValue(ecgSettingBean.getLeadType());
            } else {
                lst = ecgSettingBean.getLeadShowStyleType();
            }
        } else if (previewPageEnum == PreviewPageEnum.PAGE_REAL_DRAW) {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
                lst = ecgSettingBean.getLeadRhythmType() == LeadRhythmType.RHYTHM_THREE ? LeadShowStyleType.FORMAT_RHYTHM_THREE_RR : LeadShowStyleType.FORMAT_RHYTHM_ONE_RR;
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
                lst = LeadShowStyleType.FORMAT_FRANK;
            } else {
                lst = getLeadShowStyleTypeDefaultValue(ecgSettingBean.getLeadType());
            }
        } else {
            if (leadWorkModeType == LeadWorkModeType.WORK_MODE_RR) {
                lst = ecgSettingBean.getLeadRhythmType() == LeadRhythmType.RHYTHM_THREE ? LeadShowStyleType.FORMAT_RHYTHM_THREE_RR : LeadShowStyleType.FORMAT_RHYTHM_ONE_RR;
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_HRV) {
                lst = LeadShowStyleType.FORMAT_HRV_3R;
            } else if (leadWorkModeType == LeadWorkModeType.WORK_MODE_FRANK) {
                lst = LeadShowStyleType.FORMAT_FRANK;
            } else {
                lst = getLeadShowStyleTypeDefaultValue(ecgSettingBean.getLeadType());
            }
        }
        return lst;
    }

    /**
     * Default format per lead type: the 1R variant for 9, 12, 15 and 18 leads, and FORMAT_6_6_1
     * for 6 leads. LEAD_12 and any type without a case map to FORMAT_12_6_2_1R.
     */
    public static LeadShowStyleType getLeadShowStyleTypeDefaultValue(LeadType leadType) {
        LeadShowStyleType lst = null;
        switch (leadType) {
            case LEAD_6:
                lst = LeadShowStyleType.FORMAT_6_6_1;
                break;
            case LEAD_9:
                lst = LeadShowStyleType.FORMAT_9_3_3_1R;
                break;
            case LEAD_15_STANDARD_RIGHT:
            case LEAD_15_STANDARD_AFTER:
            case LEAD_15_CHILD:
                lst = LeadShowStyleType.FORMAT_15_6_6_3_1R;
                break;
            case LEAD_18:
                lst = LeadShowStyleType.FORMAT_18_6_3_1R;
                break;
            case LEAD_12:
            default:
                lst = LeadShowStyleType.FORMAT_12_6_2_1R;
                break;
        }
        return lst;
    }

    /**
     * 将标定信号设置到当前波形模板
     */
    public void addScaleBean() {
        // Hands the current scaleBean object to the live template. A later makeScaleBean creates a
        // new object that this template does not get until addScaleBean runs again.
        if (drawEcgRealView != null) {
            drawEcgRealView.getBaseEcgPreviewTemplate().setScaleBean(scaleBean);
        }
    }


    /**
     * 主界面修改走纸速度
     *
     * @param index
     */
    public void updateMainSpeed(int index) {
        // index is a LeadSpeedType ordinal. The configuration is updated even without a live
        // template; the template's speed changes only when a template exists.
        LeadSpeedType leadSpeedType = LeadSpeedType.values()[index];
        configBeanTemp.getEcgSettingBean().setLeadSpeedType(leadSpeedType);
        if (drawEcgRealView == null || drawEcgRealView.getBaseEcgPreviewTemplate() == null) {
            return;
        }
        drawEcgRealView.getBaseEcgPreviewTemplate().setSpeed(leadSpeedType);
    }

    /**
     * 主界面修改增益
     *
     * @param index
     */
    public void updateMainGain(int index) {
        // index is a LeadGainType ordinal. GAIN_AUTO with a live view recomputes the pair from
        // recent samples using the template's line count, then pushes it to AppStartManager.
        // Without a view it falls back to initGain, giving 1, 1. Fixed gains only replace
        // gainArray here.
        configBeanTemp.getEcgSettingBean().setLeadGainType(LeadGainType.values()[index]);
        if (index == LeadGainType.GAIN_AUTO.ordinal()) {
            if (drawEcgRealView != null) {
                int leadLines = drawEcgRealView.getBaseEcgPreviewTemplate().getLeadLines();
                gainArray = calculateAutoSensitivity(getCalculateAutoSensitivityDataReal(), leadLines);
                //更新到底层
                AppStartManager.setGain_Array(gainArray);
            } else {
                gainArray = initGain(configBeanTemp.getEcgSettingBean().getLeadGainType());
            }
        } else {
            // In manual mode the two split gains are drawn as GAIN_10 (1, 1), while the
            // configuration keeps the chosen split type. Example: GAIN_20_D_10 in manual mode
            // gives 1, 1 instead of 2, 1.
            if (configBeanTemp.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_MANUAL
                    && (configBeanTemp.getEcgSettingBean().getLeadGainType() == LeadGainType.GAIN_10_D_5
                    || configBeanTemp.getEcgSettingBean().getLeadGainType() == LeadGainType.GAIN_20_D_10)) {
                gainArray = initGain(LeadGainType.GAIN_10);
            } else {
                gainArray = initGain(configBeanTemp.getEcgSettingBean().getLeadGainType());
            }
        }
    }

    /**
     * 实时计算自动增益
     */
    public void realCalculateAutoSensitivity() {
        // Recomputes the automatic pair for the current template without pushing it to
        // AppStartManager. Without a view it falls back to the fixed pair of the configured gain,
        // even when that gain is not GAIN_AUTO.
        if (drawEcgRealView != null) {
            int leadLines = drawEcgRealView.getBaseEcgPreviewTemplate().getLeadLines();
            gainArray = calculateAutoSensitivity(getCalculateAutoSensitivityDataReal(), leadLines);
        } else {
            gainArray = initGain(configBeanTemp.getEcgSettingBean().getLeadGainType());
        }

    }

    /**
     * 获取计算自动标定所需数据
     *
     * @return
     */
    public short[][] getCalculateAutoSensitivityDataReal() {
        // Copies, per channel, the 1000 samples that end just before ecgDataArrayCacheBeginPos.
        // With fewer than 1000 samples before that position it returns null, which
        // calculateAutoSensitivity turns into 1, 1. Example: channel length 5000 and position 3000
        // give length 3000, so samples 2000 to 2999 are copied.
        short[][] ecgDataArrayCache = DetectManager.getInstance().getEcgDataArrayCache();
        int ecgDataArrayCacheBeginPos = DetectManager.getInstance().getEcgDataArrayCacheBeginPos();
        short[][] dataArrays = null;
        if (ecgDataArrayCacheBeginPos >= 1000) {
            dataArrays = new short[ecgDataArrayCache.length][1000];
            for (int i = 0; i < dataArrays.length; i++) {
                short[] ecgChannelCacheArray = ecgDataArrayCache[i];
                int length = ecgChannelCacheArray.length - (ecgDataArrayCacheBeginPos - 1000);
                // If the channel cannot hold the full window starting at position − 1000, its last
                // 1000 samples are taken instead. Example: length 1500 and position 1800 give 700,
                // so samples 500 to 1499 are copied. A channel shorter than 1000 copies only
                // length samples and leaves the rest zero.
                if (length >= 1000) {
                    System.arraycopy(ecgChannelCacheArray, ecgDataArrayCacheBeginPos - 1000, dataArrays[i], 0, 1000);
                } else {
                    int j = ecgChannelCacheArray.length - 1000;
                    if (j >= 0) {
                        System.arraycopy(ecgChannelCacheArray, j, dataArrays[i], 0, 1000);
                    } else {
                        System.arraycopy(ecgChannelCacheArray, ecgDataArrayCacheBeginPos - 1000, dataArrays[i], 0, length);
                    }
                }
            }
        }
        return dataArrays;
    }

    /**
     * 计算自动增益
     *
     * @param shorts
     * @param leadLines 导联行数
     * @return
     */
    public float[] calculateAutoSensitivity(short[][] shorts, int leadLines) {
        // Returns one gain factor for channels 0 and 1 and another for channel 2 onward. Each
        // sample is multiplied by a fixed factor, and its magnitude is compared with a limit of 32
        // / leadLines / 2 × 0.5. A group peak at or below the limit gives 1, up to twice the limit
        // gives 0.5, and beyond that 0.25. A null array gives 1, 1.
        float[] data = new float[]{1, 1};
        if (shorts == null) {
            return data;
        }
        // Example: leadLines 4 gives 32 / 4 / 2 = 4, halved to 2. A leadLines of zero makes the
        // float limit infinite, so both factors stay 1.
        float highVon = 32f / leadLines / 2f;
        highVon = highVon * 0.5f;
        float highVon_1 = highVon;
        float highVon_2 = highVon;
        // Both peaks start at the limit, so they rise only when a sample exceeds it. Example with
        // limit 2: a sample of 3000 scales to about 2.86, half of which is 1.43, giving 0.5. A
        // sample of 5000 scales to about 4.77, half being 2.38, giving 0.25.
        for (int i = 0; i < shorts.length; i++) {
            for (int j = 0; j < shorts[i].length; j++) {
                float renderData = shorts[i][j] * 0.0009536f;
                float renderDataTemp = Math.abs(renderData);
                if (i < 2) {
                    if (renderDataTemp > highVon_1) {
                        highVon_1 = renderDataTemp;
                    }
                } else {
                    if (renderDataTemp > highVon_2) {
                        highVon_2 = renderDataTemp;
                    }
                }

            }
        }

        if (highVon_1 > highVon) {
            if (highVon_1 / 2 > highVon)
                data[0] = 0.25f;
            else
                data[0] = 0.5f;
        } else {
            data[0] = 1f;
        }
        if (highVon_2 > highVon) {
            if (highVon_2 / 2 > highVon)
                data[1] = 0.25f;
            else
                data[1] = 0.5f;
        } else {
            data[1] = 1f;
        }
        return data;
    }

    /**
     * 获取增益系数
     *
     * @param leadGainType
     * @return
     */
    public static float[] initGain(LeadGainType leadGainType) {
        // The two values differ only for the split gains: GAIN_10_D_5 gives 1, 0.5 and
        // GAIN_20_D_10 gives 2, 1. GAIN_AUTO gives 1, 1, as does any type without a case. A new
        // array is returned on every call.
        float[] gainArray = new float[]{1, 1};
        switch (leadGainType) {
            case GAIN_AUTO:
                gainArray[0] = 1;
                gainArray[1] = 1;
                break;
            case GAIN_10:
                gainArray[0] = 1;
                gainArray[1] = 1;
                break;
            case GAIN_20:
                gainArray[0] = 2;
                gainArray[1] = 2;
                break;
            case GAIN_40:
                gainArray[0] = 4;
                gainArray[1] = 4;
                break;
            case GAIN_10_D_5:
                gainArray[0] = 1;
                gainArray[1] = 0.5f;
                break;
            case GAIN_20_D_10:
                gainArray[0] = 2;
                gainArray[1] = 1;
                break;
            case GAIN_2_P_5:
                gainArray[0] = 0.25f;
                gainArray[1] = 0.25f;
                break;
            case GAIN_5:
                gainArray[0] = 0.5f;
                gainArray[1] = 0.5f;
                break;
        }
        return gainArray;
    }

    public float[] getGainArray() {
        return gainArray;
    }

    /**
     * Feeds one batch of samples to the live template. A batch is dropped when there is no view or
     * template, when the template's lead list is missing or empty, or while a reset is in
     * progress. Each drop increments stopDrawTimeCount, and the 21st consecutive drop calls
     * resetDrawEcg and restarts the count.
     */
    public void addEcgData(short[][] dataList) {
        if (drawEcgRealView == null || drawEcgRealView.getBaseEcgPreviewTemplate() == null) {
            stopDrawTimeCount += 1;
            if (stopDrawTimeCount > 20) {
                stopDrawTimeCount = 0;
                // With no view attached this reset does nothing, so only the counter restarts.
                resetDrawEcg();
            }
            return;
        }
        if (drawEcgRealView.getBaseEcgPreviewTemplate().getLeadManager() == null
                || drawEcgRealView.getBaseEcgPreviewTemplate().getLeadManager().getleadList().size() == 0) {
            stopDrawTimeCount += 1;
            if (stopDrawTimeCount > 20) {
                stopDrawTimeCount = 0;
                resetDrawEcg();
            }
            return;
        }
        if (resetDrawEcg) {
            stopDrawTimeCount += 1;
            if (stopDrawTimeCount > 20) {
                stopDrawTimeCount = 0;
                resetDrawEcg();
            }
            return;
        }

        // A drawn batch ends any run of drops.
        stopDrawTimeCount = 0;
        drawEcgRealView.getBaseEcgPreviewTemplate().addEcgData(dataList);
    }

    /**
     * Clears the live template's data. It does nothing without a view or template and leaves
     * stopDrawTimeCount unchanged.
     */
    public void clearEcgData() {
        if (drawEcgRealView == null || drawEcgRealView.getBaseEcgPreviewTemplate() == null) {
            return;
        }
        drawEcgRealView.getBaseEcgPreviewTemplate().clearData();
    }

    /**
     * Checks only whether a live view is attached; the work mode and template state play no part.
     */
    public boolean isFreezeWave() {
        return drawEcgRealView == null;
    }

    public boolean isAddBusyMode() {
        return addBusyMode;
    }

    public void setAddBusyMode(boolean addBusyMode) {
        this.addBusyMode = addBusyMode;
    }

    public boolean getAddBusyMode() {
        return addBusyMode;
    }

    public ScaleBean getScaleBean() {
        return scaleBean;
    }

    public void setScaleBean(ScaleBean scaleBean) {
        this.scaleBean = scaleBean;
    }

    /**
     * Builds a new 300-sample calibration waveform: 100 zeros, 100 samples of 1048, then 100
     * zeros, so the step covers indices 100 to 199. The new ScaleBean replaces the field, while
     * templates given the earlier one through addScaleBean keep it.
     */
    public void makeScaleBean() {
        scaleBean = new ScaleBean();
        short[] leadingZeros = new short[100];
        short[] pulse = new short[100];
        short[] trailingZeros = new short[100];
        for (int i = 0; i < pulse.length; i++) {
            pulse[i] = 1048;
        }
        short[] scaleArray = new short[leadingZeros.length + pulse.length + trailingZeros.length];
        System.arraycopy(leadingZeros, 0, scaleArray, 0, leadingZeros.length);
        System.arraycopy(pulse, 0, scaleArray, leadingZeros.length, pulse.length);
        System.arraycopy(trailingZeros, 0, scaleArray, leadingZeros.length + pulse.length, trailingZeros.length);
        scaleBean.setDataArray(scaleArray);
    }



    /**
     * Builds a single-strip template for drug-test playback. Only when isNeedCrossCabrera is true
     * are the lead names replaced by the drug-test point names saved in MMKV and an
     * EcgPreviewTemplate1R created and initialised. Otherwise null is returned. The page, voltage
     * and isRecord go straight to init.
     */
    public static BaseEcgPreviewTemplate getBaseEcgPreviewTemplateDrugTest(Context context, PreviewPageEnum previewPageEnum, float positive_voltage_uv, int width, int height, ConfigBean configBean, float[] gain_array, boolean isDarkBackground, boolean isIncludeV2R, LeadExtendEnum leadExtendEnum, boolean isRecord, boolean isNeedCrossCabrera) {
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        LinkedList<String> leadNameArray = getLeadNameArrayCurrentLeadModeList(context, ecgSettingBean.getLeadType(), SettingManager.getInstance().checkLeadSortCabrera(), leadExtendEnum);
        LeadSpeedType leadSpeedType = ecgSettingBean.getLeadSpeedType();
        LeadNameType rhythmLead1 = ecgSettingBean.getRhythmLead1();
        String leadDrugString = MMKV.defaultMMKV().getString("SAMPLE_DRUGTEST_POINT_STR", "");
        List<DrugTestSaveBean> drugTestSaveStrList = new ArrayList<>();
        // An empty saved string leaves the list empty. The null check below also covers a parse
        // result of null.
        if (!TextUtils.isEmpty(leadDrugString)) {
            Gson gson = new Gson();
            drugTestSaveStrList = gson.fromJson(leadDrugString, new TypeToken<List<DrugTestSaveBean>>() {
            }.getType());
        }
        BaseEcgPreviewTemplate baseEcgPreviewTemplate = null;
        if (isNeedCrossCabrera) {
            leadNameArray.clear();
            if (drugTestSaveStrList != null) {
                for (DrugTestSaveBean drugTestItemBean1 : drugTestSaveStrList) {
                    leadNameArray.add(SampleSettingConfigEnum.DrugTestSamplePointsMode.getValueof(drugTestItemBean1.getDrugTestStateId()));
                }
            }
            baseEcgPreviewTemplate = new EcgPreviewTemplate1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1);
            baseEcgPreviewTemplate.init(previewPageEnum, positive_voltage_uv, configBean, baseEcgPreviewTemplate.getLeadColumes(), isRecord);
        }
        return baseEcgPreviewTemplate;
    }
    /**
     * Builds and initialises the waveform template for configBean's display format. Lead names
     * start as the lead type's list and are rewritten for the rhythm, HRV and drug-test formats;
     * drug-test mode then replaces them with the 12-lead list. Rhythm names and blank strings are
     * inserted so each format's list matches its grid. isRecord selects one of three smart
     * templates by lead count instead of the per-format templates.
     */
    public static BaseEcgPreviewTemplate getBaseEcgPreviewTemplate(Context context, PreviewPageEnum previewPageEnum, float positive_voltage_uv, int width, int height, ConfigBean configBean, float[] gain_array, boolean isDarkBackground, boolean isIncludeV2R, LeadExtendEnum leadExtendEnum, boolean isRecord) {
        EcgSettingBean ecgSettingBean = configBean.getEcgSettingBean();
        LeadSpeedType leadSpeedType = ecgSettingBean.getLeadSpeedType();
        LeadNameType rhythmLead1 = ecgSettingBean.getRhythmLead1();
        LeadNameType rhythmLead2 = ecgSettingBean.getRhythmLead2();
        LeadNameType rhythmLead3 = ecgSettingBean.getRhythmLead3();

        // Cabrera ordering comes from SettingManager, not from configBean.
        LinkedList<String> leadNameArray = getLeadNameArrayCurrentLeadModeList(context, ecgSettingBean.getLeadType(), SettingManager.getInstance().checkLeadSortCabrera(), leadExtendEnum);

        // Saved drug-test points are read on every call, though only the
        // FORMAT_RHYTHM_ONE_DRUG_TEST case below puts them into the names.
        String leadDrugString = MMKV.defaultMMKV().getString("SAMPLE_DRUGTEST_POINT_STR", "");
        List<DrugTestSaveBean> drugTestSaveStrList = new ArrayList<>();
        if (!TextUtils.isEmpty(leadDrugString)) {
            Gson gson = new Gson();
            drugTestSaveStrList = gson.fromJson(leadDrugString, new TypeToken<List<DrugTestSaveBean>>() {
            }.getType());
        }

        switch (ecgSettingBean.getLeadShowStyleType()) {
            case FORMAT_RHYTHM_ONE_DRUG_TEST:
                leadNameArray.clear();
                if (drugTestSaveStrList != null) {
                    for (DrugTestSaveBean drugTestItemBean1 : drugTestSaveStrList) {
                        leadNameArray.add(SampleSettingConfigEnum.DrugTestSamplePointsMode.getValueof(drugTestItemBean1.getDrugTestStateId()));
                    }
                }
                break;
            // RR single rhythm: six copies of rhythm lead 1's display name under the configured
            // lead mode.
            case FORMAT_RHYTHM_ONE_RR: {
                leadNameArray.clear();
                int count = 6;
                String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                for (int i = 0; i < count; i++) {
                    leadNameArray.add(rhythmLead1Name);
                }
            }
            break;
            // RR three rhythms: the three names twice, in the order r1, r2, r3, r1, r2, r3.
            case FORMAT_RHYTHM_THREE_RR: {
                leadNameArray.clear();
                int count = 2;
                String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                String rhythmLead3Name = (String) rhythmLead3.getVariableValue(ecgSettingBean.getLeadModeType());
                for (int i = 0; i < count; i++) {
                    leadNameArray.add(rhythmLead1Name);
                    leadNameArray.add(rhythmLead2Name);
                    leadNameArray.add(rhythmLead3Name);
                }
            }
            break;
            // HRV: the three rhythm names only, replacing the lead type's list.
            case FORMAT_HRV_3R: {
                leadNameArray.clear();
                String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                String rhythmLead3Name = (String) rhythmLead3.getVariableValue(ecgSettingBean.getLeadModeType());
                leadNameArray.add(rhythmLead1Name);
                leadNameArray.add(rhythmLead2Name);
                leadNameArray.add(rhythmLead3Name);
            }
            default:
                break;
        }


        //药敏模式下使用12导联名称
        if (ecgSettingBean.getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
            // Runs after the format switch, so in drug-test mode it also replaces the point names
            // set by the FORMAT_RHYTHM_ONE_DRUG_TEST case with the 12-lead names.
            leadNameArray.clear();
            leadNameArray.addAll(getLeadNameArrayCurrentLeadModeList(context, LeadType.LEAD_12, SettingManager.getInstance().checkLeadSortCabrera(), leadExtendEnum));
        }

        BaseEcgPreviewTemplate baseEcgPreviewTemplate = null;
        // Record mode ignores the column layout: each listed 6-lead format uses the 3×2 smart
        // template, each 9-lead format the 3×3, and each 12-lead format the 3×4. This branch
        // creates no template for formats not listed.
        if (isRecord) {
            switch (ecgSettingBean.getLeadShowStyleType()) {
                case FORMAT_6_6_1:
                case FORMAT_6_3_2:
                    baseEcgPreviewTemplate = new EcgPreViewSmartTemplate6Lead3X2(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                case FORMAT_9_9_1:
                case FORMAT_9_6_3:
                case FORMAT_9_3_3:
                case FORMAT_9_3_3_1R:
                case FORMAT_9_3_3_3R:
                case FORMAT_REPORT_9_6_3__6:
                case FORMAT_REPORT_9_6_3__3:
                    baseEcgPreviewTemplate = new EcgPreviewSmartTemplate9lead3X3(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                case FORMAT_12_12_1:
                case FORMAT_12_6_2:
                case FORMAT_12_6_2_1R:
                case FORMAT_12_3_4:
                case FORMAT_12_3_4_1R:
                case FORMAT_12_3_4_3R:
                    baseEcgPreviewTemplate = new EcgPreviewSmartTemplate12Lead3X4(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
            }
        } else {
            switch (ecgSettingBean.getLeadShowStyleType()) {
                case FORMAT_6_6_1:
                    baseEcgPreviewTemplate = new EcgPreViewTemplate6Lead6X1(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                case FORMAT_6_3_2:
                    baseEcgPreviewTemplate = new EcgPreViewTemplate6Lead3X2(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                case FORMAT_9_9_1:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead9X1(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                case FORMAT_9_3_3:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead3X3(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Inserts rhythm lead 1 at position 3 and blanks at 7 and 11. Nine names n0..n8
                // become n0 n1 n2 R | n3 n4 n5 blank | n6 n7 n8 blank: three groups of four, with
                // the rhythm name only in the first group.
                case FORMAT_9_3_3_1R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(3, rhythmLead1Name);
                    for (int i = 0; i < 2; i++) {
                        leadNameArray.add(7 + 4 * i, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead3X3Add1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, ecgSettingBean.getLeadType());
                }
                break;
                // The rhythm names go to positions 3 to 5, and three blanks close each later row.
                // The result is n0 n1 n2 R1 R2 R3 | n3 n4 n5 blank blank blank | n6 n7 n8 blank
                // blank blank: 18 entries in groups of six.
                case FORMAT_9_3_3_3R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(3, rhythmLead1Name);
                    String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(4, rhythmLead2Name);
                    String rhythmLead3Name = (String) rhythmLead3.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(5, rhythmLead3Name);
                    for (int i = 0; i < 2; i++) {
                        leadNameArray.add(6 + 6 * i + 3, "");
                        leadNameArray.add(6 + 6 * i + 3 + 1, "");
                        leadNameArray.add(6 + 6 * i + 3 + 2, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead3X3Add3R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, rhythmLead2, rhythmLead3, ecgSettingBean.getLeadType());
                }
                break;
                // Three blanks at the end make 12 entries: six names, then the last three names
                // and three blanks.
                case FORMAT_9_6_3: {
                    for (int i = 0; i < 3; i++) {
                        leadNameArray.addLast("");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead6Add3(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                }
                break;
                // Report part: the first six names only. The next case takes everything from
                // position 6 on, which is three names for 9 leads.
                case FORMAT_REPORT_9_6_3__6: {
                    List<String> leadNameArray6 = new ArrayList<>(6);
                    for (int i = 0; i < 6; i++) {
                        leadNameArray6.add(leadNameArray.get(i));
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead6Add3_6(context, width, height, isDarkBackground, leadNameArray6, gain_array, leadSpeedType);
                }
                break;
                case FORMAT_REPORT_9_6_3__3: {
                    List<String> leadNameArray3 = new ArrayList<>(3);
                    for (int i = 6; i < leadNameArray.size(); i++) {
                        leadNameArray3.add(leadNameArray.get(i));
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate9lead6Add3_3(context, width, height, isDarkBackground, leadNameArray3, gain_array, leadSpeedType);
                }
                break;
                case FORMAT_12_12_1:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate12Lead12X1(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                case FORMAT_12_6_2:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate12Lead6X2(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Rhythm lead 1 goes to position 6 and a blank to the end. The result is n0..n5 R
                // | n6..n11 blank: 14 entries in two groups of seven.
                case FORMAT_12_6_2_1R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(6, rhythmLead1Name);
                    leadNameArray.addLast("");
                    baseEcgPreviewTemplate = new EcgPreviewTemplate12Lead6X2Add1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, ecgSettingBean.getLeadType());
                }
                break;
                case FORMAT_12_3_4:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate12Lead3X4(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Same pattern as the 9-lead 1R case with one more row. R at 3 and blanks at 7, 11
                // and 15 give four groups of four, 16 entries.
                case FORMAT_12_3_4_1R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(3, rhythmLead1Name);
                    for (int i = 0; i < 3; i++) {
                        leadNameArray.add(7 + 4 * i, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate12Lead3X4Add1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, ecgSettingBean.getLeadType());
                }
                break;
                // Same pattern as the 9-lead 3R case over four rows: 24 entries in groups of six.
                // The rhythm names are in the first group, and three blanks close each later
                // group.
                case FORMAT_12_3_4_3R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(3, rhythmLead1Name);
                    String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(4, rhythmLead2Name);
                    String rhythmLead3Name = (String) rhythmLead3.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(5, rhythmLead3Name);
                    for (int i = 0; i < 3; i++) {
                        leadNameArray.add(6 + 6 * i + 3, "");
                        leadNameArray.add(6 + 6 * i + 3 + 1, "");
                        leadNameArray.add(6 + 6 * i + 3 + 2, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate12Lead3X4Add3R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, rhythmLead2, rhythmLead3, ecgSettingBean.getLeadType());
                }
                break;
                case FORMAT_15_15_1:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead15X1(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Three blanks at positions 6 to 8 give n0..n5 blank blank blank n6..n14, 18
                // entries.
                case FORMAT_15_6_9:
                    leadNameArray.add(6, "");
                    leadNameArray.add(7, "");
                    leadNameArray.add(8, "");
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add9(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Report parts: the first six names here, and everything from position 6 in the
                // next case.
                case FORMAT_REPORT_15_6_9__6: {
                    List<String> leadNameArray6 = new ArrayList<>(6);
                    for (int i = 0; i < 6; i++) {
                        leadNameArray6.add(leadNameArray.get(i));
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add9_6(context, width, height, isDarkBackground, leadNameArray6, gain_array, leadSpeedType);
                }
                break;
                case FORMAT_REPORT_15_6_9__9: {
                    List<String> leadNameArray9 = new ArrayList<>(9);
                    for (int i = 6; i < leadNameArray.size(); i++) {
                        leadNameArray9.add(leadNameArray.get(i));
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add9_9(context, width, height, isDarkBackground, leadNameArray9, gain_array, leadSpeedType);
                }
                break;
                // Three blanks at the end give 18 entries; the last six hold three names and three
                // blanks.
                case FORMAT_15_6_6_3: {
                    for (int i = 0; i < 3; i++) {
                        leadNameArray.addLast("");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add6Add3(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                }
                break;
                // Report part one: the first six names, plus rhythm lead 1 when isIncludeV2R is
                // set (seven entries). The next two cases take names 6 to 11 and names from 12 on
                // in the same way.
                case FORMAT_REPORT_15_6_6_3__6_1: {
                    // 左侧6导联
                    List<String> leftleadNameArray = new ArrayList<>(6);
                    for (int i = 0; i < 6; i++) {
                        leftleadNameArray.add(leadNameArray.get(i));
                    }
                    if (isIncludeV2R) {
                        String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                        leftleadNameArray.add(rhythmLead1Name);
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add6Add3_6_1(context, width, height, isDarkBackground, leftleadNameArray, gain_array, leadSpeedType, isIncludeV2R, rhythmLead1);
                }
                break;
                case FORMAT_REPORT_15_6_6_3__6_2: {
                    // 右侧6导联
                    List<String> rightleadNameArray = new ArrayList<>(6);
                    for (int i = 6; i < 12; i++) {
                        rightleadNameArray.add(leadNameArray.get(i));
                    }
                    if (isIncludeV2R) {
                        String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                        rightleadNameArray.add(rhythmLead1Name);
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add6Add3_6_2(context, width, height, isDarkBackground, rightleadNameArray, gain_array, leadSpeedType, isIncludeV2R, rhythmLead1);
                }
                break;
                case FORMAT_REPORT_15_6_6_3__3: {
                    List<String> leadNameArray3 = new ArrayList<>(3);
                    for (int i = 12; i < leadNameArray.size(); i++) {
                        leadNameArray3.add(leadNameArray.get(i));
                    }
                    if (isIncludeV2R) {
                        String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                        leadNameArray3.add(rhythmLead1Name);
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add6Add3_3(context, width, height, isDarkBackground, leadNameArray3, gain_array, leadSpeedType, isIncludeV2R, rhythmLead1);
                }
                break;
                // Blanks are appended first, then R is inserted at 6, so the later blanks land at
                // 13 and 20. The result is n0..n5 R | n6..n11 blank | n12 n13 n14 and four blanks:
                // 21 entries in groups of seven. Swapping the two steps would shift every later
                // position.
                case FORMAT_15_6_6_3_1R: {
                    for (int i = 0; i < 3; i++) {
                        leadNameArray.addLast("");
                    }
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(6, rhythmLead1Name);
                    for (int i = 0; i < 2; i++) {
                        leadNameArray.add(13 + 7 * i, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead6Add6Add3Add1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, ecgSettingBean.getLeadType());
                }
                break;
                case FORMAT_15_3_5:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead3X5(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Five groups of four: R at 3 and blanks at 7, 11, 15 and 19, 20 entries.
                case FORMAT_15_3_5_1R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(3, rhythmLead1Name);
                    for (int i = 0; i < 4; i++) {
                        leadNameArray.add(7 + 4 * i, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead3X5Add1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, ecgSettingBean.getLeadType());
                }
                break;
                // Five groups of six, 30 entries, with rhythm names only in the first group.
                case FORMAT_15_3_5_3R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(3, rhythmLead1Name);
                    String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(4, rhythmLead2Name);
                    String rhythmLead3Name = (String) rhythmLead3.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(5, rhythmLead3Name);
                    for (int i = 0; i < 4; i++) {
                        leadNameArray.add(6 + 6 * i + 3, "");
                        leadNameArray.add(6 + 6 * i + 3 + 1, "");
                        leadNameArray.add(6 + 6 * i + 3 + 2, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate15lead3X5Add3R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, rhythmLead2, rhythmLead3, ecgSettingBean.getLeadType());
                }
                break;
                case FORMAT_18_18_1:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead18X1(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Six blanks at the end: 12 names, then 6 names and 6 blanks, 24 entries.
                case FORMAT_18_12_1_6_1: {
                    for (int i = 0; i < 6; i++) {
                        leadNameArray.addLast("");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead12Add6(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                }
                break;
                // Report parts: the first 12 names here, and everything from 12 on in the next
                // case.
                case FORMAT_REPORT_18_12_6__12:
                    List<String> leadNameArray12 = new ArrayList<>(12);
                    for (int i = 0; i < 12; i++) {
                        leadNameArray12.add(leadNameArray.get(i));
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead12Add6_12(context, width, height, isDarkBackground, leadNameArray12, gain_array, leadSpeedType);
                    break;
                case FORMAT_REPORT_18_12_6__6:
                    List<String> leadNameArray6Add = new ArrayList<>(6);
                    for (int i = 12; i < leadNameArray.size(); i++) {
                        leadNameArray6Add.add(leadNameArray.get(i));
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead12Add6_6(context, width, height, isDarkBackground, leadNameArray6Add, gain_array, leadSpeedType);
                    break;
                // R at 6 and blanks at 13 and 20 give n0..n5 R | n6..n11 blank | n12..n17 blank:
                // 21 entries in groups of seven.
                case FORMAT_18_6_3_1R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(6, rhythmLead1Name);
                    for (int i = 0; i < 2; i++) {
                        leadNameArray.add(13 + 7 * i, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead6X3Add1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, ecgSettingBean.getLeadType());
                }
                break;
                case FORMAT_18_6_2_6_1:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead6X2Add6X1(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Names from position 12 on, with rhythm leads 1 and 2 appended when isIncludeV2R
                // is set.
                case FORMAT_REPORT_18_6_2_6_1__6_1:
                    // 第12个之后的导联
                    List<String> leftleadNameArray = new ArrayList<>(6);
                    for (int i = 12; i < leadNameArray.size(); i++) {
                        leftleadNameArray.add(leadNameArray.get(i));
                    }
                    if (isIncludeV2R) {
                        String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                        String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                        leftleadNameArray.add(rhythmLead1Name);
                        leftleadNameArray.add(rhythmLead2Name);
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead6X2Add6X1_6X1(context, width, height, isDarkBackground, leftleadNameArray, gain_array, leadSpeedType, isIncludeV2R, rhythmLead1, rhythmLead2);
                    break;
                // The inner loop runs once. With isIncludeV2R, R1 and R2 go to 6 and 7 and blanks
                // to 14 and 15, giving n0..n5 R1 R2 | n6..n11 blank blank: two groups of eight.
                // Without it, the 12 names are passed unchanged.
                case FORMAT_REPORT_18_6_2_6_1__6_2: {
                    List<String> rightleadNameArray = new ArrayList<>(12);
                    for (int i = 0; i < 12; i++) {
                        rightleadNameArray.add(leadNameArray.get(i));
                    }

                    if (isIncludeV2R) {
                        String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                        rightleadNameArray.add(6, rhythmLead1Name);
                        String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                        rightleadNameArray.add(7, rhythmLead2Name);
                        for (int i = 0; i < 1; i++) {
                            rightleadNameArray.add(8 * i + 14, "");
                            rightleadNameArray.add(8 * i + 15, "");
                        }
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead6X2Add6X1_6X2(context, width, height, isDarkBackground, rightleadNameArray, gain_array, leadSpeedType, isIncludeV2R, rhythmLead1, rhythmLead2);
                }
                break;
                // R1 and R2 go to 6 and 7, then two blanks close each later row. The result is
                // n0..n5 R1 R2 | n6..n11 blank blank | n12..n17 blank blank: 24 entries in groups
                // of eight.
                case FORMAT_18_6_2_6_1_2R: {
                    String rhythmLead1Name = (String) rhythmLead1.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(6, rhythmLead1Name);
                    String rhythmLead2Name = (String) rhythmLead2.getVariableValue(ecgSettingBean.getLeadModeType());
                    leadNameArray.add(7, rhythmLead2Name);
                    for (int i = 0; i < 2; i++) {
                        leadNameArray.add(8 * i + 14, "");
                        leadNameArray.add(8 * i + 15, "");
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18lead6X2Add6X1Add2R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, rhythmLead2, ecgSettingBean.getLeadType());
                }
                break;
                case FORMAT_18_3_6:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate18Lead3X6(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                    break;
                // Frank ignores the lead type and uses the fixed names X, Y and Z.
                case FORMAT_FRANK: {
                    leadNameArray.clear();
                    leadNameArray.add("X");
                    leadNameArray.add("Y");
                    leadNameArray.add("Z");
                    baseEcgPreviewTemplate = new EcgPreviewTemplateFrank(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType);
                }
                break;
                // Both configuration copies have their rhythm leads reset to II, V1 and V5 when
                // any lies beyond V6. The template is then built with the main copy's rhythm lead
                // 1, read after that reset, not with the rhythmLead1 taken from configBean at the
                // top.
                case FORMAT_RHYTHM_ONE_RR:
                case FORMAT_RHYTHM_ONE_DRUG_TEST:
                    if (getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead1().ordinal() > LeadNameType.V6.ordinal() ||
                            getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead2().ordinal() > LeadNameType.V6.ordinal() ||
                            getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead3().ordinal() > LeadNameType.V6.ordinal()) {
                        getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead1(LeadNameType.II);
                        getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead2(LeadNameType.V1);
                        getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead3(LeadNameType.V5);
                    }
                    if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead1().ordinal() > LeadNameType.V6.ordinal() ||
                            SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead2().ordinal() > LeadNameType.V6.ordinal() ||
                            SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead3().ordinal() > LeadNameType.V6.ordinal()) {
                        SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead1(LeadNameType.II);
                        SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead2(LeadNameType.V1);
                        SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().setRhythmLead3(LeadNameType.V5);
                    }
                    baseEcgPreviewTemplate = new EcgPreviewTemplate1R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, getInstance().getConfigBeanTemp().getEcgSettingBean().getRhythmLead1());
                    break;
                case FORMAT_RHYTHM_THREE_RR:
                    baseEcgPreviewTemplate = new EcgPreviewTemplate3R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, rhythmLead2, rhythmLead3, ecgSettingBean.getLeadType());
                    break;
                case FORMAT_HRV_3R:
                    baseEcgPreviewTemplate = new EcgPreviewTemplateHrv3R(context, width, height, isDarkBackground, leadNameArray, gain_array, leadSpeedType, rhythmLead1, rhythmLead2, rhythmLead3, ecgSettingBean.getLeadType());
                    break;
            }
        }
        // The chosen template is initialised with the page, voltage and configuration, plus the
        // column count the template reports itself.
        baseEcgPreviewTemplate.init(previewPageEnum, positive_voltage_uv, configBean, baseEcgPreviewTemplate.getLeadColumes(), isRecord);
        return baseEcgPreviewTemplate;
    }

    /**
     * 根据导联名称计算当前导联数据所在RTH发送的数据的索引位置
     *
     * @param leadNameType
     * @return
     */
    public int getRthDataIndex(LeadNameType leadNameType) {
        // Uses the main configuration's lead type; the limb-lead reordering inside reads
        // SettingManager's lead mode.
        return getRthDataIndex(leadNameType, configBeanTemp.getEcgSettingBean().getLeadType());
    }

    /**
     * Which leads are flagged depends on SettingManager's lead mode. With LEADMODE_CABREREA it is
     * I, III, aVF and aVL; otherwise III, aVR, aVF and aVL. Any other name returns false.
     */
    public boolean isCalculationLead(LeadNameType leadNameType) {
        boolean ifCalculationLead = false;
        if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA) {
            if (leadNameType == LeadNameType.I || leadNameType == LeadNameType.III || leadNameType == LeadNameType.aVF || leadNameType == LeadNameType.aVL) {
                ifCalculationLead = true;
            }
        } else {
            if (leadNameType == LeadNameType.III || leadNameType == LeadNameType.aVR || leadNameType == LeadNameType.aVF || leadNameType == LeadNameType.aVL) {
                ifCalculationLead = true;
            }
        }
        return ifCalculationLead;
    }

    /**
     * Starts from the name's ordinal and adjusts it per lead type. For LEAD_9, V3 maps to 7 and V5
     * to 8. For LEAD_15_STANDARD_AFTER, names from V7 on move down by 3; for LEAD_15_CHILD, V7
     * moves down by 1. Unlike the static getRthDataIndex, there is no limb-lead reordering, and
     * uncovered names keep their ordinal.
     */
    public int getRthDataIndex_(LeadNameType leadNameType, LeadType leadType) {
        int index = leadNameType.ordinal();
        switch (leadType) {
            case LEAD_12:
                index = leadNameType.ordinal();
                break;
            case LEAD_9:
                if (leadNameType.ordinal() == LeadNameType.V3.ordinal()) {
                    index = 8 - 1;
                } else if (leadNameType.ordinal() == LeadNameType.V5.ordinal()) {
                    index = 10 - 2;
                }
                break;
            case LEAD_15_STANDARD_RIGHT:
                index = leadNameType.ordinal();
                break;
            case LEAD_15_STANDARD_AFTER:
                if (leadNameType.ordinal() >= LeadNameType.V7.ordinal()) {
                    index = leadNameType.ordinal() - 3;
                }
                break;
            case LEAD_15_CHILD:
                if (leadNameType.ordinal() <= LeadNameType.V4R.ordinal()) {
                    index = leadNameType.ordinal();
                } else if (leadNameType.ordinal() == LeadNameType.V7.ordinal()) {
                    index = leadNameType.ordinal() - 1;
                }
                break;
            case LEAD_18:
                index = leadNameType.ordinal();
                break;
        }
        return index;
    }

    /**
     * Uses the main lead type, without limb-lead reordering. The manual and automatic rhythm-print
     * lists get their indexes from here.
     */
    public int getRthDataIndex1(LeadNameType leadNameType) {
        return getRthDataIndex1(leadNameType, configBeanTemp.getEcgSettingBean().getLeadType());
    }

    /**
     * Ordinals up to V1 are returned directly, reordered under LEADMODE_CABREREA: aVL 0, I 1, aVR
     * 2, II 3, aVF 4, III 5, while V1 keeps its ordinal. Later names are mapped per lead type, but
     * the index starts at 0. A name no branch covers therefore returns 0, for example any name
     * past V1 in LEAD_6, or a LEAD_9 name other than V3 and V5.
     */
    public static int getRthDataIndex(LeadNameType leadNameType, LeadType leadType) {
        int index = 0;
        if (leadNameType.ordinal() <= LeadNameType.V1.ordinal()) {
            index = leadNameType.ordinal();
            if (SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA) {
                switch (leadNameType) {
                    case I:
                        index = 1;
                        break;
                    case II:
                        index = 3;
                        break;
                    case III:
                        index = 5;
                        break;
                    case aVR:
                        index = 2;
                        break;
                    case aVL:
                        index = 0;
                        break;
                    case aVF:
                        index = 4;
                        break;
                }
            }
            return index;
        }
        switch (leadType) {
            case LEAD_12:
                index = leadNameType.ordinal();
                break;
            case LEAD_9:
                if (leadNameType.ordinal() == LeadNameType.V3.ordinal()) {
                    index = 8 - 1;
                } else if (leadNameType.ordinal() == LeadNameType.V5.ordinal()) {
                    index = 10 - 2;
                }
                break;
            case LEAD_15_STANDARD_RIGHT:
                index = leadNameType.ordinal();
                break;
            case LEAD_15_STANDARD_AFTER:
                if (leadNameType.ordinal() >= LeadNameType.V7.ordinal()) {
                    index = leadNameType.ordinal() - 3;
                } else if (leadNameType.ordinal() <= LeadNameType.V6.ordinal()) {
                    index = leadNameType.ordinal();
                }
                break;
            case LEAD_15_CHILD:
                if (leadNameType.ordinal() <= LeadNameType.V4R.ordinal()) {
                    index = leadNameType.ordinal();
                } else if (leadNameType.ordinal() == LeadNameType.V7.ordinal()) {
                    index = leadNameType.ordinal() - 1;
                }
                break;
            case LEAD_18:
                index = leadNameType.ordinal();
                break;
        }
        return index;
    }

    /**
     * Maps names to indexes without limb-lead reordering. LEAD_12, LEAD_15_STANDARD_RIGHT and
     * LEAD_18 use the ordinal, and LEAD_9 ends up with the ordinal in all three branches.
     * LEAD_15_STANDARD_AFTER moves names from V7 down by 3; LEAD_15_CHILD keeps names up to V4R
     * and moves V7 down by 1. Any case no branch covers, including every LEAD_6 name, returns 0.
     */
    public static int getRthDataIndex1(LeadNameType leadNameType, LeadType leadType) {
        int indexRealTure = 0;
        switch (leadType) {
            case LEAD_12:
                indexRealTure = leadNameType.ordinal();
                break;
            case LEAD_9:
                if (leadNameType.ordinal() == LeadNameType.V3.ordinal()) {
                    indexRealTure = LeadNameType.V3.ordinal();
                } else if (leadNameType.ordinal() == LeadNameType.V5.ordinal()) {
                    indexRealTure = LeadNameType.V5.ordinal();
                } else
                    indexRealTure = leadNameType.ordinal();
                break;
            case LEAD_15_STANDARD_RIGHT:
                indexRealTure = leadNameType.ordinal();
                break;
            case LEAD_15_STANDARD_AFTER:
                if (leadNameType.ordinal() >= LeadNameType.V7.ordinal()) {
                    indexRealTure = leadNameType.ordinal() - 3;
                } else if (leadNameType.ordinal() <= LeadNameType.V6.ordinal()) {
                    indexRealTure = leadNameType.ordinal();
                }
                break;
            case LEAD_15_CHILD:
                if (leadNameType.ordinal() <= LeadNameType.V4R.ordinal()) {
                    indexRealTure = leadNameType.ordinal();
                } else if (leadNameType.ordinal() == LeadNameType.V7.ordinal()) {
                    indexRealTure = leadNameType.ordinal() - 1;
                }
                break;
            case LEAD_18:
                indexRealTure = leadNameType.ordinal();
                break;
        }
        return indexRealTure;
    }

    /**
     * 更新主界面的扫码结果
     *
     * @param context
     * @param content
     */
    public void updateMainScanContent(Context context, String content) {
        // Turns a scanned code into a patient ID. Empty content is ignored, content past 20
        // characters is cut, the listed punctuation and spaces are stripped, and Chinese
        // characters are filtered out. The patient is marked as ID input and the archive serial
        // number is updated. Observers of notify_main_archives_update then receive the returned
        // patient.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 超过20个字符不用在解析了
        if (content.length() > 20) {
            // Cutting happens before stripping, so removed characters still count toward the 20.
            StringBuilder temSB = new StringBuilder(content);
            temSB.delete(20, content.length());
            content = temSB.toString();
        }
        // The character class covers ASCII punctuation, its full-width counterparts and the space.
        // A hyphen is not in it, so AB-12 34 becomes AB-1234.
        String patientId = content.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]", "");
        patientId = ChineseTextUtils.filterChinese(patientId);
        PatientInfoManager.getInstance().getPatientInfoBeanCurrent().setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().updateArchivesSerialNumber(context, patientId);
        ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
    }

    /**
     * 更新主界面的扫码结果
     *
     * @param context
     * @param content
     */
    public void updateMainScanContentAndPatientInfo(Context context, String content) {
        // NEW_QR parses into the current patient object; other scan types parse into a fresh
        // PatientInfoBean. Either result becomes the current patient and is sent to
        // notify_main_archives_update observers.
        PatientInfoBean patientInfoBeanCurrent = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        PatientInfoBean patientInfoBean = null;
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getQrScanType() == EcgSettingConfigEnum.QrScanType.NEW_QR) {
            patientInfoBean = PatientInfoManager.getInstance().resoloteCodeContentByNewQr(content, patientInfoBeanCurrent, null);
        } else {
            PatientInfoBean patientInfoBeanTemp = new PatientInfoBean();
            patientInfoBean = PatientInfoManager.getInstance().resoluteCodeContent(content, patientInfoBeanTemp, null);
        }
        PatientInfoManager.getInstance().updatePatientInfoBeanCurrent(context, patientInfoBean);
        ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBean);
    }

    /**
     * Lists the electrode names shown for lead-off state: the limb entries first, then the chest
     * entries filtered by lead type. The lead type comes from SettingManager's copy, switched to
     * LEAD_12 when mainDataBean's selected work mode is drug test. AHA or IEC naming follows
     * checkLeadNameAHA.
     */
    public List<String> getLeadStateLeadNames() {
        List<String> dataList = new ArrayList<>();
        LeadType leadType = SettingManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadType();
        // When mainDataBean is set, its work-mode index must be a valid position in its work-mode
        // list, because the list is read at that index.
        if (mainDataBean != null && mainDataBean.getWorkModeList().get(mainDataBean.getWorkModeIndex()).getEnumType() == LeadWorkModeType.WORK_MODE_DRUG_TEST.ordinal()) {
            leadType = LeadType.LEAD_12;
        }
        int extend = 0;
        // 18-lead builds extend the chest range past V6 (C6) up to V5R (C5R). The lead-type
        // filters below then drop the entries each type lacks.
        if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
            extend = 1;
        }
        if (SettingManager.getInstance().checkLeadNameAHA()) {
            LeadOffStateEnumAHA[] leadOffStateEnumAHAS = LeadOffStateEnumAHA.values();
            for (int i = LeadOffStateEnumAHA.LA.ordinal(); i <= LeadOffStateEnumAHA.RL.ordinal(); i++) {
                dataList.add(leadOffStateEnumAHAS[i].getName());
            }
            int start = LeadOffStateEnumAHA.V1.ordinal(), end = LeadOffStateEnumAHA.V6.ordinal();
            if (extend == 1) {
                end = LeadOffStateEnumAHA.V5R.ordinal();
            }
            // Filters by lead type. LEAD_12 skips entries past V6, and LEAD_6 returns at the first
            // chest entry, leaving only limb names. LEAD_9 keeps V1, V3 and V5.
            // LEAD_15_STANDARD_RIGHT drops V7, V8 and V9; LEAD_15_STANDARD_AFTER drops V3R, V4R
            // and V5R; LEAD_15_CHILD drops V5R, V8 and V9. Other types keep the whole range.
            for (int i = start; i <= end; i++) {
                switch (leadType) {
                    case LEAD_12:
                        if (i > LeadOffStateEnumAHA.V6.ordinal()) {
                            continue;
                        }
                        break;
                    case LEAD_6:
                        return dataList;
                    case LEAD_9:
                        if (leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V2
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V4
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V6
                                || i > LeadOffStateEnumAHA.V6.ordinal()) {
                            continue;
                        }
                        break;
                    case LEAD_15_STANDARD_RIGHT:
                        if (leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V7
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V8
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V9) {
                            continue;
                        }
                        break;
                    case LEAD_15_STANDARD_AFTER:
                        if (leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V3R
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V4R
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V5R) {
                            continue;
                        }
                        break;
                    case LEAD_15_CHILD:
                        if (leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V5R
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V8
                                || leadOffStateEnumAHAS[i] == LeadOffStateEnumAHA.V9) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                dataList.add(leadOffStateEnumAHAS[i].getName());
            }
        } else {
            LeadOffStateEnumIEC[] leadOffStateEnumIECS = LeadOffStateEnumIEC.values();
            for (int i = LeadOffStateEnumIEC.L.ordinal(); i <= LeadOffStateEnumIEC.RL.ordinal(); i++) {
                dataList.add(leadOffStateEnumIECS[i].getName());
            }
            int start = LeadOffStateEnumIEC.C1.ordinal(), end = LeadOffStateEnumIEC.C6.ordinal();
            if (extend == 1) {
                end = LeadOffStateEnumIEC.C5R.ordinal();
            }
            // Same filters as the AHA branch, applied to the C names.
            for (int i = start; i <= end; i++) {
                switch (leadType) {
                    case LEAD_12:
                        if (i > LeadOffStateEnumIEC.C6.ordinal()) {
                            continue;
                        } else
                            break;
                    case LEAD_6:
                        return dataList;
                    case LEAD_9:
                        if (leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C2
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C4
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C6
                                || i > LeadOffStateEnumIEC.C6.ordinal()) {
                            continue;
                        } else
                            break;
                    case LEAD_15_STANDARD_RIGHT:
                        if (leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C7
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C8
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C9) {
                            continue;
                        } else
                            break;
                    case LEAD_15_STANDARD_AFTER:
                        if (leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C3R
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C4R
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C5R) {
                            continue;
                        } else
                            break;
                    case LEAD_15_CHILD:
                        if (leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C5R
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C8
                                || leadOffStateEnumIECS[i] == LeadOffStateEnumIEC.C9) {
                            continue;
                        }
                        break;
                    default:
                        break;
                }
                dataList.add(leadOffStateEnumIECS[i].getName());
            }
        }

        return dataList;
    }

    /**
     * Asks before shutting down. Both buttons set ifJumpCloseDevice back to true, and the
     * assignment after alertTip clears it once the dialog call returns. Confirming stops thermal
     * printing, sleeps one second on the thread running the click handler, then starts
     * closeDevice.
     */
    public void closeDeviceDialog() {
        Activity activity = ActivityManager.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        KLog.d("alertTip" + " closeDeviceDialog");
        DialogSystemUtil.alertTip(activity, R.string.app_tip, R.string.app_close_device_message, R.string.usercenter_text_patientinfo_cancel, view -> {
            ifJumpCloseDevice = true;
        }, R.string.app_ok, view -> {
            ifJumpCloseDevice = true;
            ThermalPrintUtil.sendStop();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            closeDevice(activity);
        });
        ifJumpCloseDevice = false;
    }

    /**
     * Same shutdown as confirming closeDeviceDialog, but without asking: stop printing, wait one
     * second on the calling thread, then closeDevice. Nothing happens without a current activity.
     */
    public void closeLongPressDevise() {
        Activity activity = ActivityManager.getInstance().currentActivity();
        if (activity == null) {
            return;
        }
        ifJumpCloseDevice = true;
        ThermalPrintUtil.sendStop();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        closeDevice(activity);

    }

    /**
     * Runs on a ThreadManager worker. Sampling is stopped first, then the device is closed through
     * Util.
     */
    public void closeDevice(Activity activity) {
        ThreadManager.execute(() -> {
            JniSample.getInstance().sampleStop();
            Util.closeDeviceByReflect();
        });
    }

    public boolean isIfJumpCloseDevice() {
        return ifJumpCloseDevice;
    }

    public void setIfJumpCloseDevice(boolean ifJumpCloseDevice) {
        this.ifJumpCloseDevice = ifJumpCloseDevice;
    }

    /**
     * 根据导联类型获取当前需要展示或打印的导联名称
     *
     * @param isCabrera 是否卡布瑞拉模式
     * @return
     */
    public static LinkedList<String> getLeadNameArrayCurrentLeadModeList(Context context, LeadType leadType, boolean isCabrera, LeadExtendEnum leadExtendEnum) {
        // Builds lead names from one of two string-array resources, Cabrera or standard order. 12
        // leads take entries 0–11, then pass through Lead12ExtendNameUtils for the extension mode.
        // 9 leads take 0–5 plus 6, 8 and 10, 6 leads take 0–5, and 18 leads take 0–17. The arrays
        // need at least 18 entries, and a lead type without a case yields an empty list.
        String[] standardLeadArray;
        if (isCabrera) {
            standardLeadArray = context.getResources().getStringArray(R.array.array_lead_name_aha_cabrera);
        } else {
            standardLeadArray = context.getResources().getStringArray(R.array.array_lead_name_aha_standard);
        }

        LinkedList<String> leadNameArray = new LinkedList<>();
        switch (leadType) {
            case LEAD_12:
                for (int i = 0; i < 12; i++) {
                    leadNameArray.add(standardLeadArray[i]);
                }
                //12导拓频
                leadNameArray = Lead12ExtendNameUtils.getLead12ExtendNameList(leadExtendEnum, leadNameArray);
                break;
            case LEAD_9:
                for (int i = 0; i < 6; i++) {
                    leadNameArray.add(standardLeadArray[i]);
                }
                leadNameArray.add(standardLeadArray[6]);
                leadNameArray.add(standardLeadArray[8]);
                leadNameArray.add(standardLeadArray[10]);
                break;
            case LEAD_6:
                for (int i = 0; i < 6; i++) {
                    leadNameArray.add(standardLeadArray[i]);
                }
                break;
            case LEAD_15_STANDARD_RIGHT:
            case LEAD_15_STANDARD_AFTER:
            case LEAD_15_CHILD:
                for (int i = 0; i < 12; i++) {
                    leadNameArray.add(standardLeadArray[i]);
                }

                // The three 15-lead types share entries 0–11 and add different extras. Right takes
                // 12, 13 and 14, after takes 15, 16 and 17, and child takes 12, 13 and 15.
                if (leadType == LeadType.LEAD_15_STANDARD_RIGHT) {
                    leadNameArray.add(standardLeadArray[12 + 0]);
                    leadNameArray.add(standardLeadArray[12 + 1]);
                    leadNameArray.add(standardLeadArray[12 + 2]);
                } else if (leadType == LeadType.LEAD_15_STANDARD_AFTER) {
                    leadNameArray.add(standardLeadArray[15 + 0]);
                    leadNameArray.add(standardLeadArray[15 + 1]);
                    leadNameArray.add(standardLeadArray[15 + 2]);
                } else {
                    leadNameArray.add(standardLeadArray[12 + 0]);
                    leadNameArray.add(standardLeadArray[12 + 1]);
                    leadNameArray.add(standardLeadArray[12 + 3]);
                }
                break;
            case LEAD_18:
                for (int i = 0; i < 18; i++) {
                    leadNameArray.add(standardLeadArray[i]);
                }
                break;
        }
        return leadNameArray;
    }

    /**
     * Array form of getLeadNameArrayCurrentLeadModeList, with the same content and order.
     */
    public String[] getLeadNameArrayCurrentLeadModeArray(Context context, LeadType leadType, boolean isCabrera, LeadExtendEnum leadExtendEnum) {
        List<String> leadNameArrayTemp = MainEcgManager.getLeadNameArrayCurrentLeadModeList(context, leadType, isCabrera, leadExtendEnum);
        String[] leadNameArray = new String[leadNameArrayTemp.size()];
        for (int i = 0; i < leadNameArray.length; i++) {
            leadNameArray[i] = leadNameArrayTemp.get(i);
        }
        return leadNameArray;
    }

    public PatientInfoBean getPatientInfoBeanTemp() {
        return patientInfoBeanTemp;
    }

    public void setPatientInfoBeanTemp(PatientInfoBean patientInfoBeanTemp) {
        this.patientInfoBeanTemp = patientInfoBeanTemp;
    }

    /**
     * When the main work mode is the 12-lead extension mode, shows a toast and returns true;
     * otherwise returns false.
     */
    public boolean checkIs12LeadExtend(Context context) {
        boolean isIs12LeadExtend = MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12;
        if (isIs12LeadExtend) {
            ToastUtil.showToast(context, R.string.lead12_notsupport_freeze);
        }
        return isIs12LeadExtend;
    }


    /**
     * 判断是否处于药敏回放
     *
     * @param context
     * @return
     */
    public boolean checkIsDrugTestFreeze(Context context) {
        return MainEcgManager.getInstance().getConfigBeanTemp().getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST;
    }

    /**
     * Returns true and shows a toast while DetectManager reports a sampling task running.
     */
    public boolean checkIfSampleTaskIng(Context context) {
        boolean ifSampleTaskIng = DetectManager.getInstance().isSampleTaskIng();
        if (ifSampleTaskIng) {
            ToastUtil.showToast(context, R.string.main_text_sample_task_ing);
        }
        return ifSampleTaskIng;
    }

    /**
     * In emergency use mode, opens the login page and returns true; otherwise returns false.
     */
    public boolean checkEmergencyUseMode(BaseSimpleActivity baseSimpleActivity) {
        boolean isEmergencyUseMode = LoginManager.getInstance().isEmergencyUseMode();
        if (isEmergencyUseMode) {
            CommonActivity.startCommonActivity(baseSimpleActivity, PageEnum.LOGIN, null);
        }
        return isEmergencyUseMode;
    }


    /**
     * Works in manual mode only: advances the print group for the current format and rebuilds the
     * print lists. Each click adds one to leadGroupInd before taking it modulo the group count, so
     * a click from group 0 shows group 1. Example: FORMAT_12_3_4 cycles 0, 1, 2, 3, 0 with three
     * leads per group. Single-group formats stay at group 0.
     */
    public void clickSwitchPrint() {
        if (configBeanTemp.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_MANUAL) {
            switch (configBeanTemp.getEcgSettingBean().getLeadShowStyleType()) {
                case FORMAT_6_6_1:
                    manualPrintConfig.setConfig(0, 6, 0);
                    break;
                case FORMAT_6_3_2:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 2;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_9_9_1:
                    manualPrintConfig.setConfig(0, 9, 0);
                    break;
                // Uneven groups pass a fixed step of 6 as the fourth argument. Group 0 has six
                // leads (indexes 0–5); group 1 has three leads starting at 6 × 1 = 6 (indexes
                // 6–8).
                case FORMAT_9_6_3: {
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 2;
                    int leadCount = manualPrintConfig.leadGroupInd == 1 ? 3 : 6;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, leadCount, 0, 6);
                }

                break;
                case FORMAT_9_3_3:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_9_3_3_1R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 1);
                    break;
                case FORMAT_9_3_3_3R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 3);
                    break;
                case FORMAT_12_12_1:
                    manualPrintConfig.setConfig(0, 12, 0);
                    break;
                case FORMAT_12_6_2:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 2;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_12_3_4:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 4;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_12_3_4_1R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 4;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 1);
                    break;
                case FORMAT_12_3_4_3R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 4;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 3);
                    break;
                case FORMAT_12_6_2_1R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 2;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 1);
                    break;
                case FORMAT_15_15_1:
                    manualPrintConfig.setConfig(0, 15, 0);
                    break;
                // Group 0 has six leads (0–5); group 1 has nine leads starting at 6 (6–14).
                case FORMAT_15_6_9: {
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 2;
                    int leadCount = manualPrintConfig.leadGroupInd == 1 ? 9 : 6;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, leadCount, 0, 6);
                }
                break;
                // Three groups with a step of 6: 0–5, 6–11, then three leads from 12 (12–14). The
                // 1R variant below also asks for one rhythm lead.
                case FORMAT_15_6_6_3: {
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    int leadCount = manualPrintConfig.leadGroupInd == 2 ? 3 : 6;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, leadCount, 0, 6);
                }
                break;
                case FORMAT_15_6_6_3_1R: {
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    int leadCount = manualPrintConfig.leadGroupInd == 2 ? 3 : 6;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, leadCount, 1, 6);
                }
                break;
                case FORMAT_15_3_5:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 5;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_15_3_5_1R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 5;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 1);
                    break;
                case FORMAT_15_3_5_3R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 5;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 3);
                    break;
                case FORMAT_18_18_1:
                    manualPrintConfig.setConfig(0, 18, 0);
                    break;
                // Step 12: group 0 covers 0–11, and group 1 has six leads from 12 (12–17).
                case FORMAT_18_12_1_6_1: {
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 2;
                    int leadCount = manualPrintConfig.leadGroupInd == 1 ? 6 : 12;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, leadCount, 0, 12);
                }
                break;
                case FORMAT_18_6_3_1R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 1);
                    break;
                case FORMAT_18_6_2_6_1:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_18_6_2_6_1_2R:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 3;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 2);
                    break;
                case FORMAT_18_3_6:
                    manualPrintConfig.leadGroupInd++;
                    manualPrintConfig.leadGroupInd = manualPrintConfig.leadGroupInd % 6;
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
            }
            updateManualPrint();
        }
    }

    /**
     * Rebuilds the manual-print leads from manualPrintConfig. The index map is cleared first;
     * outside manual mode the method stops there and leaves both lead lists as they were. Lead i
     * of the group uses print index step × leadGroupInd + i, where step is fromIndexCount when
     * positive and groupLeadCount otherwise. Example: FORMAT_12_3_4 group 2 gives indexes 6, 7 and
     * 8.
     */
    public void updateManualPrint() {
        manualPrintIndexMap.clear();
        if (configBeanTemp.getEcgSettingBean().getLeadWorkModeType() != LeadWorkModeType.WORK_MODE_MANUAL) {
            return;
        }
        LeadType leadType = configBeanTemp.getEcgSettingBean().getLeadType();
        boolean leadSortCabrera = SettingManager.getInstance().checkLeadSortCabrera();
        List<LeadBean> manualPrintLeadsTemp = new ArrayList<>();

        for (int i = 0; i < manualPrintConfig.groupLeadCount; i++) {
            int fromIndex = (manualPrintConfig.fromIndexCount > 0 ? manualPrintConfig.fromIndexCount : manualPrintConfig.groupLeadCount) * manualPrintConfig.leadGroupInd + i;
            LeadBean leadBean = LeadBeanHelper.createLeadFromPrintLeadIndex(fromIndex, false, leadType, leadSortCabrera);
            manualPrintLeadsTemp.add(leadBean);
        }
        manualPrintLeads = manualPrintLeadsTemp;


        // Like the lists, the map is built as a new object and assigned at the end. Its keys
        // repeat the indexes computed above.
        Map<Integer, Integer> manualPrintIndexMapTemp = new LinkedHashMap<>();
        for (int i = 0; i < manualPrintConfig.groupLeadCount; i++) {
            int fromIndex = (manualPrintConfig.fromIndexCount > 0 ? manualPrintConfig.fromIndexCount : manualPrintConfig.groupLeadCount) * manualPrintConfig.leadGroupInd + i;
            manualPrintIndexMapTemp.put(fromIndex, fromIndex);
        }
        manualPrintIndexMap = manualPrintIndexMapTemp;


        // Rhythm leads use getRthDataIndex1 with the main lead type. Only three rhythm slots
        // exist, and the continue below skips any count above three.
        int rhythmLead1Index = getRthDataIndex1(configBeanTemp.getEcgSettingBean().getRhythmLead1());
        int rhythmLead2Index = getRthDataIndex1(configBeanTemp.getEcgSettingBean().getRhythmLead2());
        int rhythmLead3Index = getRthDataIndex1(configBeanTemp.getEcgSettingBean().getRhythmLead3());

        List<LeadBean> manualPrintRhythmLeadsTemp = new ArrayList<>();
        for (int i = 0; i < manualPrintConfig.rhythmLeadCount; i++) {
            int fromIndexRealTure = -1;
            switch (i) {
                case 0:
                    fromIndexRealTure = rhythmLead1Index;
                    break;
                case 1:
                    fromIndexRealTure = rhythmLead2Index;
                    break;
                case 2:
                    fromIndexRealTure = rhythmLead3Index;
                    break;
                default:
                    continue;
            }
            LeadBean leadBean = LeadBeanHelper.createLeadFromPrintLeadIndex(fromIndexRealTure, true, leadType, leadSortCabrera);
            manualPrintRhythmLeadsTemp.add(leadBean);
        }
        manualPrintRhythmLeads = manualPrintRhythmLeadsTemp;
    }

    public List<LeadBean> getManualPrintLeads() {
        return manualPrintLeads;
    }

    public List<LeadBean> getManualPrintRhythmLeads() {
        return manualPrintRhythmLeads;
    }

    /**
     * Resets the cursor, re-applies the group size for the current format, then rebuilds. The
     * group passed is whatever reset leaves in leadGroupInd. The uneven formats (9_6_3, 15_6_9,
     * 15_6_6_3, 18_12_1_6_1) are set here without the fixed step that clickSwitchPrint passes.
     * updateManualPrint runs in every mode, so outside manual mode it only clears the index map.
     */
    public void clearManualPrintTabCount() {
        manualPrintConfig.reset();
        if (configBeanTemp.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_MANUAL) {
            switch (configBeanTemp.getEcgSettingBean().getLeadShowStyleType()) {
                case FORMAT_6_6_1:
                    manualPrintConfig.setConfig(0, 6, 0);
                    break;
                case FORMAT_6_3_2:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_9_9_1:
                    manualPrintConfig.setConfig(0, 9, 0);
                    break;
                case FORMAT_9_3_3:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_9_3_3_1R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 1);
                    break;
                case FORMAT_9_3_3_3R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 3);
                    break;
                case FORMAT_9_6_3:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_12_12_1:
                    manualPrintConfig.setConfig(0, 12, 0);
                    break;
                case FORMAT_12_6_2:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_12_3_4:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_12_3_4_1R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 1);
                    break;
                case FORMAT_12_3_4_3R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 3);
                    break;
                case FORMAT_12_6_2_1R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 1);
                    break;
                case FORMAT_15_15_1:
                    manualPrintConfig.setConfig(0, 15, 0);
                    break;
                case FORMAT_15_6_9:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_15_6_6_3:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_15_6_6_3_1R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 1);
                    break;
                case FORMAT_15_3_5:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
                case FORMAT_15_3_5_1R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 1);
                    break;
                case FORMAT_15_3_5_3R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 3);
                    break;
                case FORMAT_18_18_1:
                    manualPrintConfig.setConfig(0, 18, 0);
                    break;
                case FORMAT_18_12_1_6_1:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 12, 0);
                    break;
                case FORMAT_18_6_3_1R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 1);
                    break;
                case FORMAT_18_6_2_6_1:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 0);
                    break;
                case FORMAT_18_6_2_6_1_2R:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 6, 2);
                    break;
                case FORMAT_18_3_6:
                    manualPrintConfig.setConfig(manualPrintConfig.leadGroupInd, 3, 0);
                    break;
            }
        }
        updateManualPrint();
    }


    public Map<Integer, Integer> getManualPrintIndexMap() {
        return manualPrintIndexMap;
    }

    /**
     * Print leads 0 to countLead − 1 for the given lead type, in order, built with the rhythm flag
     * false.
     */
    public List<LeadBean> getAutoPrintLeads(LeadType autoPrintType, int countLead) {
        boolean leadSortCabrera = SettingManager.getInstance().checkLeadSortCabrera();
        List<LeadBean> autoPrintLeadsTemp = new ArrayList<>();

        for (int i = 0; i < countLead; i++) {
            LeadBean leadBean = LeadBeanHelper.createLeadFromPrintLeadIndex(i, false, autoPrintType, leadSortCabrera);
            autoPrintLeadsTemp.add(leadBean);
        }
        return autoPrintLeadsTemp;
    }


    /**
     * Returns three rhythm leads for automatic printing. A case that recorded its rhythm leads
     * uses their LeadNameType ordinals directly; otherwise the main configuration's rhythm leads
     * are mapped through getRthDataIndex1 with the main lead type. The lead type used to build the
     * leads comes from configBean. patientCaseBean must be non-null, and when rhythm 1 is set,
     * rhythms 2 and 3 are read too.
     */
    public List<LeadBean> getAutoPrintRhythmLeads(ConfigBean configBean, PatientCaseBean patientCaseBean) {
        int rhythmLead1Index;
        int rhythmLead2Index;
        int rhythmLead3Index;
        if (patientCaseBean.getLeadRhythm1() != null) {
            rhythmLead1Index = patientCaseBean.getLeadRhythm1().ordinal();
            rhythmLead2Index = patientCaseBean.getLeadRhythm2().ordinal();
            rhythmLead3Index = patientCaseBean.getLeadRhythm3().ordinal();
        } else {
            rhythmLead1Index = getRthDataIndex1(configBeanTemp.getEcgSettingBean().getRhythmLead1());
            rhythmLead2Index = getRthDataIndex1(configBeanTemp.getEcgSettingBean().getRhythmLead2());
            rhythmLead3Index = getRthDataIndex1(configBeanTemp.getEcgSettingBean().getRhythmLead3());
        }

        LeadType leadType = configBean.getEcgSettingBean().getLeadType();
        boolean leadSortCabrera = SettingManager.getInstance().checkLeadSortCabrera();

        //处理6导联逻辑，避免6导联时，节律波形索引位置不正确
        if (leadType == LeadType.LEAD_6 && (rhythmLead1Index > 5 || rhythmLead2Index > 5 || rhythmLead3Index > 5)) {
            // For a 6-lead configuration, any index above 5 resets all three to 0, 1 and 2.
            // Example: indexes 1, 6 and 10 become 0, 1 and 2.
            rhythmLead1Index = 0;
            rhythmLead2Index = 1;
            rhythmLead3Index = 2;
        }

        List<LeadBean> autoPrintRhythmLeadsTemp = new ArrayList<>();

        // Always returns three entries, one per slot, even when two slots name the same lead.
        for (int i = 0; i < 3; i++) {
            int fromIndexRealTure = -1;
            switch (i) {
                case 0:
                    fromIndexRealTure = rhythmLead1Index;
                    break;
                case 1:
                    fromIndexRealTure = rhythmLead2Index;
                    break;
                case 2:
                    fromIndexRealTure = rhythmLead3Index;
                    break;
            }
            LeadBean leadBean = LeadBeanHelper.createLeadFromPrintLeadIndex(fromIndexRealTure, true, leadType, leadSortCabrera);
            autoPrintRhythmLeadsTemp.add(leadBean);
        }
        return autoPrintRhythmLeadsTemp;
    }

    public boolean isJumpPreview() {
        return isJumpPreview;
    }

    public void setJumpPreview(boolean jumpPreview) {
        isJumpPreview = jumpPreview;
    }
}
