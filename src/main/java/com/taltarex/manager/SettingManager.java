/*
 * Holds the app's settings in one process-wide ConfigBean and turns them into behaviour. It loads
 * and migrates that bean from app config storage, writes defaults, pushes a copy to
 * MainEcgManager, builds option lists for the settings screens, and acts on the device: screen-off
 * and power-off timers, volume, key sounds, Bluetooth transport, OS package install and factory
 * reset. The singleton's configBeanTemp is the shared state, and most getters read it without a
 * null check, so readConfig, newReadConfig or a write method must fill it first. Licence checks
 * combine stored states with decrypted keys, and patient helpers map the chosen unique code type
 * to fields and convert units.
 */
package com.taltarex.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcel;
import android.os.RecoverySystem;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;

import ch.qos.logback.core.android.SystemPropertiesProxy;

import cn.com.heaton.blelibrary.spp.BtManager;

import com.Valrofen.OmniEcg.jni.JniSample;
import com.beldenex.entity.ChoiceBean;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseManagerLocalImpl;
import com.beldenex.manager.localimpl.PatientDictionaryLocalImpl;
import com.common.manager.AppManager;
import com.dallatec.entity.MacureResultBean;
import com.dallatec.entity.dictionary.EcgMacureResultEnum;
import com.dallatec.manager.DetectManager;
import com.dallatec.manager.PrintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.DateUtil;
import com.lib.common.util.FileUtil;
import com.lib.common.util.RegularUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.encode.EncodeAES;
import com.lib.common.util.encode.EncodeBase64;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.AudioMngHelper;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;
import com.lib.common.utils.ObserverManager;
import com.lib.common.utils.ParcelableUtil;
import com.lib.common.utils.ScreenUtil;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.SoundPoolHelper;
import com.lib.common.utils.ThreadManager;
import com.lib.common.utils.ToastUtil;
import com.lib.common.utils.Util;
import com.lib.common.utils.WakeLockUtil;
import com.login.manager.LoginManager;
import com.login.newentity.LoginInfoBean;
import com.main.R;
import com.main.entity.PopItemBean;
import com.main.manager.MainEcgManager;
import com.main.utils.Const;
import com.main.utils.SdLocal;
import com.main.utils.UsbOtgMananger;
import com.elmeno.ble.NlsBleManager;
import com.zalreren.manager.DiagnosisCustomLocalDao;
import com.garmevex.gri.GriBuildInfo;
import com.taltarex.backentity.CommunSettingBean;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.EcgSettingBean;
import com.taltarex.backentity.PatientInfoSettingBean;
import com.taltarex.backentity.RecordSettingBean;
import com.taltarex.backentity.SampleSettingBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.CustomInfoBean;
import com.taltarex.entity.EcgWorkModeBean;
import com.taltarex.entity.FilenameParameterBean;
import com.taltarex.entity.PatientInfoConfigBean;
import com.taltarex.entity.PatientInfoConfigMustBean;
import com.taltarex.entity.PatientQcNewSettingBean;
import com.taltarex.entity.PatientQrCodeSettingBean;
import com.taltarex.entity.ReportSettingBean;
import com.taltarex.entity.SampleDrugTestTimePointBean;
import com.taltarex.entity.dictionary.AppTypeEnum;
import com.taltarex.entity.dictionary.AuthorizeStateGlasgow;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.CommunSettingEnum.FilenameParameter;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.AdvancedProject;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.CabreraLeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadElectrodeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadFilterType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadGainType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadNameType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadRhythmType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSampleDataFrequency;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadShowStyleType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadSpeedType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.LeadWorkModeType;
import com.taltarex.entity.dictionary.EcgSettingConfigEnum.QrScanType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.BloodPressureUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.HeightWeightUnit;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.IdMakeType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigMustType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.PatientInfoConfigType;
import com.taltarex.entity.dictionary.PatientSettingConfigEnum.UniqueCodeType;
import com.taltarex.entity.dictionary.PrintFieldsBean;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum;
import com.taltarex.entity.dictionary.RecordSettingConfigEnum.PrintDeviceType;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.HrvSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.ManualSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RRSampleTimeMode;
import com.taltarex.entity.dictionary.SampleSettingConfigEnum.RealtimeSampleTimeMode;
import com.taltarex.entity.dictionary.SystemLicenseEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.AutoLockScreenMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DateFormatMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DemoMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.DiagnosticMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.LanguageMode;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.QtcFormula;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum.SoundMode;
import com.taltarex.entity.dictionary.VersionConfigEnum;
import com.taltarex.observer.CustomBleEventObserver;
import com.tencent.mmkv.MMKV;
import com.util.ConfigBeanConvertUtils;
import com.util.UnitConversionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Lazy singleton. destroy() drops the instance, so the next getInstance starts again with no
 * loaded configuration.
 */
public class SettingManager {

    /**
     * Name of the private SharedPreferences file that saveConfigBeanInSharedPreferences and the
     * two readers below share. It holds a Base64 copy of the configuration under "ConfigBean" and
     * the busy-mode flag under "addBusyMode".
     */
    static final String TEMPORARY_STORAGE_OF_DEMO_MODE = "temporary_storage_of_demo_mode";

    /**
     * Created on the first getInstance call and set back to null by destroy. The check-then-create
     * in getInstance takes no lock.
     */
    private static SettingManager instance;
    /**
     * The live settings object. newWriteConfig, newWriteConfigNotMainEcgFragment, writeConfig and
     * setConfigBeanTemp write it. Most query methods below read it without a null check, so it
     * must be loaded before they run.
     */
    private ConfigBean configBeanTemp;
    /**
     * Single-thread scheduler for the Wi-Fi signal poll. Null means stopped, which lets
     * startSigTimer create it again after stopSigTimer.
     */
    private ScheduledExecutorService mSigTimer = null;
    /**
     * Fetched lazily inside the poll task from the application context, then reused on every later
     * tick.
     */
    private WifiManager mWifiManager = null;

    /**
     * Rebuilt on each getChoiceDrugTestList call. The list that method returns is this field
     * itself, so a later call replaces it and leaves an earlier returned list untouched.
     */
    private List<ChoiceBean> drugTestChoiceBean;//药敏试验的时间点选项

    private boolean isOfficialUpgrade;//是否官方升级


    private boolean isChangeBirthDay;//是否修改生日，年龄是否根据生日重新计算


    /**
     * One Runnable per manager, created on the first autoCloseDevice call. Keeping it lets later
     * calls remove the pending post before scheduling it again.
     */
    private Runnable autoCloseDeviceRunnable;
    /**
     * Same reuse pattern as autoCloseDeviceRunnable, used by screenSafe.
     */
    private Runnable screenSafeRunnable;
    /**
     * Transport chosen by setDeviceType. Value 1 starts a BLE scan through NlsBleManager; value 2
     * uses classic SPP discovery through BtManager.
     */
    private int deviceType = 2;//传输类型，默认是2：蓝牙
    /**
     * 蓝牙设备发送的监听
     */
    private final CustomBleEventObserver customBleEventObserver = new CustomBleEventObserver();

    private SettingManager() {
    }

    /**
     * Creates the manager lazily. After destroy, the next call builds a fresh manager whose
     * configBeanTemp stays null until a read or write fills it.
     */
    public static SettingManager getInstance() {
        if (null == instance) {
            instance = new SettingManager();
        }
        // Returns the same instance until destroy clears it; any state set on an older instance is
        // not carried over.
        return instance;
    }

    /**
     * 根据自定义条码显示类型获取对应的患者信息
     */
    public String getPatientBarCodeValueByUniqueType(PatientInfoBean patientInfoBean, UniqueCodeType uniqueCodeType) {
        // Starts empty, so a unique code type that the switch does not handle yields "" rather
        // than null.
        String barCodeStr = "";
        // With no type chosen, the patient number is used, the same as the UNIQUE_CODE_ID case.
        if (uniqueCodeType == null) {
            barCodeStr = patientInfoBean.getPatientNumber();
        } else {
            switch (uniqueCodeType) {
                case UNIQUE_CODE_ID:
                    barCodeStr = patientInfoBean.getPatientNumber();
                    break;
                case UNIQUE_CODE_INPATIENT_NO:
                    barCodeStr = patientInfoBean.getInPatientNo();
                    break;
                case UNIQUE_CODE_OUTPATIENT_NO:
                    barCodeStr = patientInfoBean.getOutPatientNo();
                    break;
                case UNIQUE_CODE_CASE_NO:
                    barCodeStr = patientInfoBean.getMedicalRecordNo();
                    break;
                case UNIQUE_CODE_PE_NO:
                    barCodeStr = patientInfoBean.getPhysicalNumber();
                    break;
                case UNIQUE_CODE_REGISTER_NO:
                    barCodeStr = patientInfoBean.getRegisterNo();
                    break;
                case UNIQUE_CODE_CHECK_NO:
                    barCodeStr = patientInfoBean.getCheckNo();
                    break;
            }
        }
        // Fields are returned as the patient bean holds them, so a null field passes through as
        // null.
        return barCodeStr;
    }


    /**
     * 根据测量结果获取当前分析版本号名称
     */
    public static String getAnalysisVersionName(MacureResultBean bean) {
        // A missing result, or one without a result enum, falls back to the analyser chosen in the
        // current settings. This reads configBeanTemp, so settings must already be loaded.
        if (bean == null || (bean != null && bean.getEcgMacureResultEnum() == null)) {
            // When the isUseGlasgow flag is on, the version comes from the native GriBuildInfo
            // call at run time. Otherwise a fixed label and version are returned.
            if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().isUseGlasgow()) {
                GriBuildInfo griBuildInfo = new GriBuildInfo();
                // Build info is fetched from the native side again on every call; nothing is
                // cached between calls.
                griBuildInfo.jGetBuildInfo();
                return "Glasgow" + String.format(" V%s", griBuildInfo.getVersion());
            } else {

                return  "CWECG-SLA" + " V1.0.0.0";
            }
        } else {
            // Otherwise delegates to the enum overload, which picks the label by the kind of
            // result.
            return getAnalysisVersionName(bean.getEcgMacureResultEnum());
        }
    }

    /**
     * Licence check with three gates in order. DEBUG builds pass; then a stored state equal to
     * AUTHORIZED passes; then a stored encrypted key must decrypt to the licence value joined to
     * the device id with "_". Every other case returns false.
     */
    public static boolean isScpAuth(Context context) {
        if (Setting.DEBUG) return true;
        // setScpAuthorizeStateByUdi writes this state once. DEFAULT and UNAUTHORIZED both fall
        // through to the key check below.
        if (AppConfig.getConfigInt(context, "appconfigscpstate", AuthorizeStateGlasgow.DEFAULT.ordinal())
                == AuthorizeStateGlasgow.AUTHORIZED.ordinal()) {
            // A stored AUTHORIZED state passes without any key, so a device authorised by UDI
            // needs no key.
            return true;
        }
        String auth = AppConfig.getConfigString(context, "appConfigAuthScp", "");
        if (!TextUtils.isEmpty(auth)) {
            // The expected plain text is "<SCP licence value>_<device unique id>". A key made for
            // another device or another licence decrypts to a different string and fails.
            String udi = (String) SystemLicenseEnum.SCP.getValue() + "_" + AppManager.getDeviceUniqueId(context);
            String resultStr = EncodeAES.decrypt(auth);
            return resultStr.equals(udi);
        }
        return false;
    }

    /**
     * Returns true in every case, so getFormatList always offers the DICOM entry.
     */
    public static boolean isDicomAuth(Context context) {
        if (Setting.DEBUG) return true;
        return true;
    }

    /**
     * Same three gates as isScpAuth, using the HL7 state key, the HL7 key store and the HL7
     * licence value.
     */
    public static boolean isHl7Auth(Context context) {
        if (Setting.DEBUG) return true;
        if (AppConfig.getConfigInt(context, "appconfighl7state", AuthorizeStateGlasgow.DEFAULT.ordinal())
                == AuthorizeStateGlasgow.AUTHORIZED.ordinal()) {
            return true;
        }
        String auth = AppConfig.getConfigString(context, "appConfigAuthHl7", "");
        if (!TextUtils.isEmpty(auth)) {
            String udi = (String) SystemLicenseEnum.HL7.getValue() + "_" + AppManager.getDeviceUniqueId(context);
            String resultStr = EncodeAES.decrypt(auth);
            return resultStr.equals(udi);
        }
        return false;
    }

    /**
     * 是否启动了Glasgow功能
     *
     * @param context 上下文
     * @return true ，启动，false ，没启动
     */
    public static boolean isGlassgoAuth(Context context) {
        // Adds one more gate before the stored-state check: the VERSION_ALL_ENGLISH_ONLY_GLASSGO
        // build variant is always treated as licensed. After that it follows the same state and
        // key rules as isScpAuth, with the Glasgow entries.
        if (Setting.DEBUG) {
            return true;
        }

        if (Const.appVersion == VersionConfigEnum.AppVersion.VERSION_ALL_ENGLISH_ONLY_GLASSGO) {
            return true;
        }

        if (AppConfig.getConfigInt(context, "appConfigGlasgowState", AuthorizeStateGlasgow.DEFAULT.ordinal())
                == AuthorizeStateGlasgow.AUTHORIZED.ordinal()) {
            return true;
        }
        String auth = AppConfig.getConfigString(context, "appConfigGlasgow", "");
        if (!TextUtils.isEmpty(auth)) {
            // As in the other checks, the key must decrypt to the licence value, "_" and this
            // device's unique id.
            String udi = (String) SystemLicenseEnum.GLASGOW.getValue() + "_" + AppManager.getDeviceUniqueId(context);
            String resultStr = EncodeAES.decrypt(auth);
            return resultStr.equals(udi);
        }
        return false;
    }

    /**
     * 把configBean存入临时文件中
     */
    public static void saveConfigBeanInSharedPreferences(Context context) {
        // Java-serializes the current configuration, Base64-encodes it and stores it in the
        // private preferences file together with MainEcgManager's busy-mode flag, so
        // getConfigBeanInSharedPreferences can restore it later.
        ConfigBean configBean = SettingManager.getInstance().getConfigBeanTemp();
        // A null configuration also fails instanceof. Calling this before settings are loaded
        // therefore throws IllegalArgumentException instead of writing an empty entry.
        if (!(configBean instanceof Serializable)) {
            throw new IllegalArgumentException("the obj must implement Serializble");
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(configBean);
            // The DEFAULT flag inserts line breaks in the Base64 text; decoding with DEFAULT on
            // the read side accepts them.
            String configBase64 = new String(Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
            // MODE_PRIVATE keeps the file readable by this app only.
            SharedPreferences preferences = context.getSharedPreferences(TEMPORARY_STORAGE_OF_DEMO_MODE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // The busy-mode flag is saved with the configuration, so both come back from the same
            // snapshot.
            editor.putBoolean("addBusyMode", MainEcgManager.getInstance().getAddBusyMode());
            editor.putString("ConfigBean", configBase64);
            // commit writes synchronously, so the copy is on disk before this method returns. The
            // boolean it returns is not checked.
            editor.commit();
        } catch (IOException e) {
            // Serialization failures are only printed. Nothing is stored and the caller is not
            // told.
            e.printStackTrace();
        }
    }

    /**
     * 从临时文件中读取configBean
     */
    public static ConfigBean getConfigBeanInSharedPreferences(Context context) {
        // Inverse of saveConfigBeanInSharedPreferences. Returns null when nothing was saved or
        // when the bytes cannot be read back as a ConfigBean.
        SharedPreferences preferences = context.getSharedPreferences(TEMPORARY_STORAGE_OF_DEMO_MODE, Context.MODE_PRIVATE);
        String configBase64 = preferences.getString("ConfigBean", "");

        // An absent entry gives an empty string, which decodes to zero bytes. The
        // ObjectInputStream constructor then throws EOFException, the catch swallows it, and the
        // method returns null.
        ByteArrayInputStream bais = new ByteArrayInputStream(android.util.Base64.decode(configBase64.getBytes(), android.util.Base64.DEFAULT));
        ObjectInputStream ois;
        ConfigBean configBean = null;
        try {
            ois = new ObjectInputStream(bais);
            // The cast fails with ClassCastException if another type was stored; the catch turns
            // that into a null result too.
            configBean = (ConfigBean) ois.readObject();

            // The restored copy always comes back with demo mode closed, whatever was saved.
            configBean.getSystemSettingBean().setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
        } catch (Exception e) {
            // 读取失败时返回已读取到的对象或 null
        }
        // Null unless reading and the cast both succeeded. If the cast succeeds but the demo-mode
        // step throws, the object is still returned without that change.
        return configBean;
    }

    /**
     * 取得是否为忙碌模式
     */
    public static boolean getAddBusyModeInSharedPreferences(Context context) {
        // Returns false when the flag was never saved.
        SharedPreferences preferences = context.getSharedPreferences(TEMPORARY_STORAGE_OF_DEMO_MODE, Context.MODE_PRIVATE);
        return preferences.getBoolean("addBusyMode", false);
    }




    /**
     * Sets the global Const flags that this class and others read. In release builds it takes the
     * app version and lead type from system properties; in all builds it sets the screen class
     * through process7inScreen and then SUPPORT_ALL_LEAD. initDefaultWorkMode,
     * initDefaultValueConfig and getPopLeadTypeList read these flags, so they see build defaults
     * until this has run.
     */
    public void init(Context context) {
        // In DEBUG builds the Const version and type are left as they are, and no property is
        // read.
        if (Setting.DEBUG) {
            KLog.d("mo-li systemScreen");
        } else {
            String strAppVersion = "";
            try {
                // A failed property read is logged and then treated like an empty value.
                strAppVersion = SystemPropertiesProxy.getInstance().get("com.welsanex.SmartEcg.appVersion", "");
            } catch (Exception e) {
                KLog.e(Log.getStackTraceString(e));
            }

            if (!TextUtils.isEmpty(strAppVersion)) {
                // Util.parseInt turns the property text into an index into the enum values.
                int valuesAppVersion = Util.parseInt(strAppVersion);
                // The property holds an enum ordinal. A value outside the AppVersion range throws
                // ArrayIndexOutOfBoundsException here, and nothing catches it.
                Const.appVersion = VersionConfigEnum.AppVersion.values()[valuesAppVersion];
                KLog.d(String.format("系统刷机默认app版本 %s", Const.appVersion.getName()));
            } else {
                KLog.d("系统刷机默认app版本为空");
            }

            String strAppType = "";
            try {
                strAppType = SystemPropertiesProxy.getInstance().get("com.welsanex.SmartEcg.appType", "");
            } catch (Exception e) {
                KLog.d("mo-li systemScreen", e.getMessage());
                KLog.e(Log.getStackTraceString(e));
            }
            if (!TextUtils.isEmpty(strAppType)) {
                int appTypeInt = Util.parseInt(strAppType);
                // Same ordinal rule as the version: the index must lie inside
                // AppTypeEnum.values().
                Const.appTypeEnum = AppTypeEnum.values()[appTypeInt];
                // The lead-type ordinal is also saved under "config_lead". initDefaultValueConfig
                // later reads it and chooses LEAD_12 for 0 or LEAD_18 for 1.
                AppConfig.setConfig(context, "config_lead", Const.appTypeEnum.ordinal());
                KLog.d(String.format("系统刷机默认app导联类型 %s", Const.appTypeEnum.getName()));
            } else {
                KLog.d("系统刷机默认app导联类型为空");
                // With no property the app runs as a 12-lead build, and that is saved too, so
                // release builds always write "config_lead".
                Const.appTypeEnum = AppTypeEnum.SUPPORT_LEAD_12;
                AppConfig.setConfig(context, "config_lead", Const.appTypeEnum.ordinal());
            }
        }
        // Runs in debug and release builds alike and can turn off BIG_SCRREN and
        // SUPPORT_THERMAL_PRINT.
        process7inScreen();

        // Lead types not listed in the switch leave SUPPORT_ALL_LEAD unchanged.
        switch (Const.appTypeEnum) {
            case SUPPORT_LEAD_12:
                // 12-lead builds limit lead counts, for example getPopLeadTypeList then offers
                // only 6, 9 and 12 leads.
                Const.SUPPORT_ALL_LEAD = false;
                break;
            case SUPPORT_LEAD_18:
            case SUPPORT_LEAD_18_MONITOR:
                Const.SUPPORT_ALL_LEAD = true;
                break;
        }
    }


    /**
     * Drops the singleton. Code holding the old instance keeps using it, and this method does not
     * stop the Wi-Fi timer.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * 是否开启DEMO模式
     *
     * @return true:演示模式     false:非演示模式
     */
    public boolean isDemoMode() {
        // Any mode other than DEMOMODE_CLOSE counts as demo.
        if (configBeanTemp.getSystemSettingBean().getDemoMode() == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE) {
            return false;
        }
        return true;
    }


    /**
     * 获取当前需要的导联数量
     */
    public int getCurrentNeedLeadNum() {
        // Returns the number stored in the lead-type enum (cast to Integer), chosen by the
        // SUPPORT_ALL_LEAD flag that init sets.
        if (Const.SUPPORT_ALL_LEAD) {
            return (Integer) AppTypeEnum.SUPPORT_LEAD_18.getValue();
        } else {
            return (Integer) AppTypeEnum.SUPPORT_LEAD_12.getValue();
        }
    }





    /**
     * 是否属于本地诊断模式
     *
     * @return true:本地诊断模式     false:在线诊断模式
     */
    public boolean isLocalDiagnosisMode() {
        // Unlike isNetDiagnosisMode, this does not catch, so it throws if settings are not loaded.
        if (configBeanTemp.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
            return true;
        }
        return false;
    }

    public boolean isNetDiagnosisMode() {
        // A missing configuration or system section is caught and read as "not network mode". The
        // list builders that call this then take their local-mode path.
        try {
            if (configBeanTemp.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.NET_MODE) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否为DICOM模式----本地诊断且使用DICOM上传
     */
    public boolean isDicomMode() {
        try {
            // DICOM mode needs local diagnosis and the DICOM upload choice together. Any exception
            // reads as false.
            if (configBeanTemp.getSystemSettingBean().getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                if (configBeanTemp.getSystemSettingBean().getLocalUpLoadMode() == SystemSettingConfigEnum.LocalUpLoadMode.DICOM_UPLOAD_MODE) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }





    /**
     * 保存数据自动开关
     *
     * @return true     on       false     off
     */

    public boolean isSaveDataOn() {
        // The switches from here to isPreviewOn read configBeanTemp directly and throw if settings
        // are not loaded.
        return configBeanTemp.getEcgSettingBean().isAutoSave();
    }

    /**
     * 上传数据自动开关
     *
     * @return true     on       false     off
     */

    public boolean isUploadDataOn() {
        return configBeanTemp.getEcgSettingBean().isAutoUpload();
    }

    /**
     * 是否开启打印设定
     *
     * @return true     on       false     off
     */

    public boolean isPrintOn() {
        return configBeanTemp.getSystemSettingBean().isPrintOn();
    }

    /**
     * 是否开启预览功能设定
     *
     * @return true     on       false     off
     */

    public boolean isPreviewOn() {
        return configBeanTemp.getEcgSettingBean().isPreview();
    }

    /*****与机器交互操作*********/

    /**
     * 自动关机
     */

    public void autoCloseDevice() {
        // Does nothing until settings are loaded.
        if (null == configBeanTemp) return;
        // The lock-screen mode value is treated as minutes: a value of 5 gives 5 × 60 × 1000 =
        // 300000 ms.
        int delyMillisenod = configBeanTemp.getSystemSettingBean().getAutoLockScreenMode().getValue() * 60 * 1000;
        // Zero (the CLOSE default) or a negative value becomes Integer.MAX_VALUE ms, about 24.8
        // days, so in practice no power-off happens.
        if (delyMillisenod <= 0) {
            delyMillisenod = Integer.MAX_VALUE;
        }

        // The first call creates the Runnable. Later calls remove the pending post, so each call
        // restarts the countdown instead of adding a second one.
        if (null == autoCloseDeviceRunnable) {
            autoCloseDeviceRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the thread behind BaseApplication.commonHandler once the delay has
                    // passed.
                    Util.closeDeviceByReflect();
                }
            };
        } else {
            // Removing the earlier post is what makes a new call act as a reset of the timer.
            BaseApplication.commonHandler.removeCallbacks(autoCloseDeviceRunnable);
        }

        // Each call leaves exactly one pending power-off post on commonHandler.
        BaseApplication.commonHandler.postDelayed(autoCloseDeviceRunnable, delyMillisenod);
    }




    /**
     * 自动息屏
     */
    public void screenSafe(final Context context) {
        // Same timing and restart rules as autoCloseDevice, driven by the same lock-screen minutes
        // setting.
        if (null == configBeanTemp) return;
        int delyMillisenod = configBeanTemp.getSystemSettingBean().getAutoLockScreenMode().getValue() * 60 * 1000;
        if (delyMillisenod <= 0) {
            delyMillisenod = Integer.MAX_VALUE;
        }

        if (null == screenSafeRunnable) {
            // The Runnable captures the context from the first call. Later calls reuse it, so
            // their context argument is not used.
            screenSafeRunnable = new Runnable() {
                @Override
                public void run() {

                    // The screen goes off only when every lead is off, no sampling task is running
                    // and no print is in progress. Otherwise this run returns, and nothing
                    // reschedules it until screenSafe is called again.
                    if (!DetectManager.getInstance().checkIfAllLeadOff()) {
                        return;
                    }

                    // A running sampling task keeps the screen on even with every lead off.
                    if (DetectManager.getInstance().isSampleTaskIng()) {
                        return;
                    }

                    // A print in progress also keeps the screen on.
                    if (PrintManager.getInstance().isPrintIng()) {
                        return;
                    }

                    // Reached only when all three checks above pass.
                    WakeLockUtil.getInstance().letScreenOff(context);
                }
            };
        } else {
            BaseApplication.commonHandler.removeCallbacks(screenSafeRunnable);
        }

        BaseApplication.commonHandler.postDelayed(screenSafeRunnable, delyMillisenod);
    }

    /**
     * Delegates storing and applying the brightness to ScreenUtil. The configuration bean is not
     * updated here.
     */
    public void setScreenBright(Context context, int screenBright) {
        // Because the bean is not touched, the stored brightness setting must be written
        // separately.
        ScreenUtil.saveScreenBrightness(context, screenBright);
    }

    /**
     * 按键静音开关
     *
     * @param bOpen true 开启按键音
     */

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void setKeySound(Context context, boolean bOpen) {
        //需要WRITE_SETTINGS权限
        if (!Settings.System.canWrite(context)) return;
        // A failed write to the system settings table is only logged; the caller is not told.
        try {
            // sound_effects_enabled is a system-wide value, so it switches touch sounds for every
            // app, not just this one.
            if (!bOpen) {
                // 0 关闭触屏按键音，1 开启触屏按键音
                Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", 0);
            } else {
                // Any true value writes 1; there is no third state.
                Settings.System.putInt(context.getContentResolver(), "sound_effects_enabled", 1);
            }
        } catch (Exception e) {
            KLog.d(Log.getStackTraceString(e));
        }
    }

    /**
     * 音量
     *
     * @param nValue 音量值
     */

    public void setShowSoundSize(int nValue) {

        // The same value is applied to all five audio streams, so alarm, media, ring, notification
        // and system sounds stay at one level.
        AudioMngHelper.getInstance().setVoice100(AudioManager.STREAM_ALARM, nValue);
        // The order of the five calls does not matter; each stream is set on its own.
        AudioMngHelper.getInstance().setVoice100(AudioManager.STREAM_MUSIC, nValue);
        AudioMngHelper.getInstance().setVoice100(AudioManager.STREAM_RING, nValue);
        AudioMngHelper.getInstance().setVoice100(AudioManager.STREAM_NOTIFICATION, nValue);
        AudioMngHelper.getInstance().setVoice100(AudioManager.STREAM_SYSTEM, nValue);


    }

    /**
     * 格式化时间字符串
     */
    public String formatDateString(Context context, long time) {
        // Returns "" when settings are missing or formatting fails; the exception is only logged.
        String timeStr = "";
        try {
            // The date pattern comes from the settings' DateFormatMode and is joined to a time
            // pattern with a space.
            String dateMode = configBeanTemp.getSystemSettingBean().getDateFormatMode().getValue();
            // Any time mode other than FORMAT_24 takes the 12-hour branch.
            final boolean is24Mode = configBeanTemp.getSystemSettingBean().getTimeFormatMode() == SystemSettingConfigEnum.TimeFormatMode.FORMAT_24;

            StringBuilder sbText = new StringBuilder();
            if (is24Mode) {

                String formatStr = String.format("%s %s", dateMode, "HH:mm:ss");
                // DateUtil formats with the combined pattern, so date and time share one space
                // between them.
                String textShow = DateUtil.stringFromDate(new Date(time), formatStr);
                // Splitting on the space puts the date in element 0 and the time in element 1,
                // which needs the date pattern to contain no space. In 24-hour mode the result
                // looks like "<date>\n13:05:09".
                String[] textShows = textShow.split(" ");
                sbText.append(textShows[0]).append("\n").append(textShows[1]);

            } else {
                String formatStr = String.format("%s %s", dateMode, "hh:mm:ss");
                String textShow = DateUtil.stringFromDate(new Date(time), formatStr);
                String[] textShows = textShow.split(" ");
                // In 12-hour mode, the period text from DateUtil.getPeroidText goes before the
                // time on the second line, for example "<date>\n<period> 01:05:09".
                sbText.append(textShows[0]).append("\n").append(DateUtil.getPeroidText(context, time)).append(" ").append(textShows[1]);
            }
            // The line break always separates date and time, so callers get a two-line label.
            timeStr = sbText.toString();
        } catch (Exception e) {
            KLog.d(Log.getStackTraceString(e));
        }

        return timeStr;
    }

    /**
     * 格式化时间字符串
     */
    public String formatDateMsString(Context context, long time) {
        // Builds the same text as formatDateString; in both, seconds are the smallest unit in the
        // pattern.
        String timeStr = "";
        try {
            String dateMode = configBeanTemp.getSystemSettingBean().getDateFormatMode().getValue();
            final boolean is24Mode = configBeanTemp.getSystemSettingBean().getTimeFormatMode() == SystemSettingConfigEnum.TimeFormatMode.FORMAT_24;

            StringBuilder sbText = new StringBuilder();
            if (is24Mode) {
                final String formatStr = String.format("%s %s", dateMode, "HH:mm:ss");
                String textShow = DateUtil.stringFromDate(new Date(time), formatStr);
                String[] textShows = textShow.split(" ");
                sbText.append(textShows[0]).append("\n").append(textShows[1]);
            } else {
                final String formatStr = String.format("%s %s", dateMode, "hh:mm:ss");
                String textShow = DateUtil.stringFromDate(new Date(time), formatStr);
                String[] textShows = textShow.split(" ");
                sbText.append(textShows[0]).append("\n").append(DateUtil.getPeroidText(context, time)).append(" ").append(textShows[1]);
            }
            timeStr = sbText.toString();
        } catch (Exception e) {
            KLog.d(Log.getStackTraceString(e));
        }

        return timeStr;
    }

    /**
     * 启动显示在状态栏wifi的timer
     */
    public void startSigTimer() {
        // Only the first call creates the scheduler. Repeated calls while it runs do nothing, so
        // there is at most one poll per manager.
        if (mSigTimer == null) {
            mSigTimer = new ScheduledThreadPoolExecutor(1);
            // Fires immediately and then every 2000 ms on a single worker thread.
            mSigTimer.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mWifiManager == null)
                            mWifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // getConnectionInfo is called each tick, so a change of network shows up
                        // within one period.
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            // RSSI is mapped to a level from 1 to 5 by getLevel and published
                            // asynchronously under "notify_app_statusbar_wifi_sig". A null
                            // connection info skips the tick.
                            int level = SettingManager.getLevel(wifiInfo.getRssi());
                            ObserverManager.getInstance().notifyAsync("notify_app_statusbar_wifi_sig", null, level);
                        }
                    } catch (Exception e) {
                        // Exceptions are logged so one failed tick does not cancel the schedule;
                        // with scheduleAtFixedRate an uncaught exception stops all later runs.
                        KLog.e(Log.getStackTraceString(e));
                    }

                }
            }, 0, 2000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 停止显示在状态栏wifi的timer
     */
    public void stopSigTimer() {
        // Does nothing when no timer exists.
        if (mSigTimer != null) {
            try {
                mSigTimer.shutdown();
                // awaitTermination with a zero timeout does not wait. It only reports whether the
                // pool has already finished; if not, shutdownNow interrupts the running tick.
                if (!mSigTimer.awaitTermination(0, TimeUnit.MILLISECONDS))
                    mSigTimer.shutdownNow();
            } catch (InterruptedException e) {
                KLog.d(Log.getStackTraceString(e));
            } finally {
                // The finally block always forces shutdown and clears the field, so startSigTimer
                // can build a new scheduler afterwards.
                mSigTimer.shutdownNow();
                mSigTimer = null;
            }
        }
    }


    /*****加载默认设置**********/

    /**
     * 获取默认心电工作模式
     */
    public List<EcgWorkModeBean> initDefaultWorkMode() {
        // Builds the work-mode list in enum order from WORK_MODE_MANUAL to WORK_MODE_DRUG_TEST
        // inclusive. HRV and real-time sampling start enabled; manual is present only with thermal
        // printing and starts enabled; every other mode starts disabled. initDefaultValueConfig
        // builds the same list inline.
        List<EcgWorkModeBean> ecgWorkModeBeanList = new ArrayList<>();

        // Both bounds are read by ordinal, so the result depends on the declaration order of
        // LeadWorkModeType between them.
        LeadWorkModeType ecgWorkModeTypeBegin = LeadWorkModeType.WORK_MODE_MANUAL;
        // The end of the range is WORK_MODE_DRUG_TEST for every app type, because the branch below
        // assigns the same value.
        LeadWorkModeType ecgWorkModeTypeEnd = LeadWorkModeType.WORK_MODE_DRUG_TEST;
        if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
            ecgWorkModeTypeEnd = LeadWorkModeType.WORK_MODE_DRUG_TEST;
        }

        for (int i = ecgWorkModeTypeBegin.ordinal(); i <= ecgWorkModeTypeEnd.ordinal(); i++) {
            // values() builds a new array on each loop pass; the index picks the constant by
            // position.
            LeadWorkModeType ecgWorkModeType = LeadWorkModeType.values()[i];
            if (ecgWorkModeType == LeadWorkModeType.WORK_MODE_MANUAL) {
                // 手动模式仅在支持热敏打印时加入
                if (Const.SUPPORT_THERMAL_PRINT) {
                    // Manual mode is left out entirely, not just disabled, when the device cannot
                    // print thermally.
                    EcgWorkModeBean ecgWorkModeBean = new EcgWorkModeBean(true, ecgWorkModeType);
                    ecgWorkModeBeanList.add(ecgWorkModeBean);
                }
            } else if (ecgWorkModeType == LeadWorkModeType.WORK_MODE_HRV || ecgWorkModeType == LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME) {
                EcgWorkModeBean ecgWorkModeBean = new EcgWorkModeBean(true, ecgWorkModeType);
                ecgWorkModeBeanList.add(ecgWorkModeBean);
            } else {
                EcgWorkModeBean ecgWorkModeBean = new EcgWorkModeBean(false, ecgWorkModeType);
                ecgWorkModeBeanList.add(ecgWorkModeBean);
            }

        }


        //删除扩展12导联模式
        for (int i = 0; i < ecgWorkModeBeanList.size(); i++) {

            EcgWorkModeBean bean = ecgWorkModeBeanList.get(i);

            // On 18-lead builds the extended 12-lead mode is dropped, matched by display name.
            if (bean.getLeadWorkModeType().getName().equals(LeadWorkModeType.WORK_MODE_EXTEND_LEAD12.getName())) {
                if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
                    ecgWorkModeBeanList.remove(bean);
                }
            }


        }

        return ecgWorkModeBeanList;
    }

    /**
     * 初始化默认配置
     */
    public void initDefaultValueConfig(Context context, boolean isSdkRegistered) {
        // Builds a complete default configuration and stores it through newWriteConfig, which also
        // makes it live and pushes a copy to MainEcgManager, then wipes MMKV. isSdkRegistered true
        // means an in-app restore: it keeps the current QTc formula, tells login listeners and
        // shows a success toast. The readers below and restoreFactorySetting pass false.
        ConfigBean configBean = new ConfigBean();

        //首页心电设置相关
        EcgSettingBean ecgSettingBean = new EcgSettingBean();
        // Real-time sampling is the default active mode.
        ecgSettingBean.setLeadWorkModeType(LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME);//设置默认模式
        // "config_lead" holds the ordinal that init saved: 0 selects 12 leads and 1 selects 18.
        // Any other value leaves the lead type unset.
        if (AppConfig.getConfigInt(context, "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0) {
            ecgSettingBean.setLeadType(LeadType.LEAD_12);
        } else if (AppConfig.getConfigInt(context, "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1) {
            ecgSettingBean.setLeadType(LeadType.LEAD_18);
        }
        List<EcgWorkModeBean> ecgWorkModeBeanList = new ArrayList<>();
        LeadWorkModeType ecgWorkModeTypeBegin = LeadWorkModeType.WORK_MODE_MANUAL;
        LeadWorkModeType ecgWorkModeTypeEnd = LeadWorkModeType.WORK_MODE_DRUG_TEST;
        // Both branches pick the same end, so the range is the same for every app type.
        if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
            ecgWorkModeTypeEnd = LeadWorkModeType.WORK_MODE_DRUG_TEST;
        } else {
            ecgWorkModeTypeEnd = LeadWorkModeType.WORK_MODE_DRUG_TEST;
        }

        for (int i = ecgWorkModeTypeBegin.ordinal(); i <= ecgWorkModeTypeEnd.ordinal(); i++) {
            LeadWorkModeType ecgWorkModeType = LeadWorkModeType.values()[i];
            if (ecgWorkModeType == LeadWorkModeType.WORK_MODE_MANUAL) {
                // 手动模式仅在支持热敏打印时加入
                if (Const.SUPPORT_THERMAL_PRINT) {
                    EcgWorkModeBean ecgWorkModeBean = new EcgWorkModeBean(true, ecgWorkModeType);
                    ecgWorkModeBeanList.add(ecgWorkModeBean);
                }
            } else if (ecgWorkModeType == LeadWorkModeType.WORK_MODE_HRV || ecgWorkModeType == LeadWorkModeType.WORK_MODE_SAMPLE_REALTIME) {
                EcgWorkModeBean ecgWorkModeBean = new EcgWorkModeBean(true, ecgWorkModeType);
                ecgWorkModeBeanList.add(ecgWorkModeBean);
            } else {
                EcgWorkModeBean ecgWorkModeBean = new EcgWorkModeBean(false, ecgWorkModeType);
                ecgWorkModeBeanList.add(ecgWorkModeBean);
            }
        }

        // On 18-lead builds the extended 12-lead mode is removed, matched here by enum identity
        // rather than by name.
        if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
            for (int i = 0; i < ecgWorkModeBeanList.size(); i++) {
                if (ecgWorkModeBeanList.get(i).getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_EXTEND_LEAD12) {
                    ecgWorkModeBeanList.remove(i);
                }
            }
        }


        // The list attached here is the one getChoiceWorkModeList later reads and may shrink.
        ecgSettingBean.setWorkModeList(ecgWorkModeBeanList);
        // The default display layout follows the same "config_lead" value as the lead type above.
        if (AppConfig.getConfigInt(context, "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 0) {
            ecgSettingBean.setLeadShowStyleType(LeadShowStyleType.FORMAT_12_6_2_1R);
        } else if (AppConfig.getConfigInt(context, "config_lead", AppTypeEnum.SUPPORT_LEAD_12.ordinal()) == 1) {
            ecgSettingBean.setLeadShowStyleType(LeadShowStyleType.FORMAT_18_6_3_1R);
        }

        ecgSettingBean.setLeadElectrodeType(LeadElectrodeType.TYPE_AHA);
        ecgSettingBean.setLeadModeType(LeadModeType.LEADMODE_STANDARD);
        ecgSettingBean.setLeadRhythmType(LeadRhythmType.RHYTHM_ONE);
        ecgSettingBean.setRhythmLead1(LeadNameType.II);
        ecgSettingBean.setRhythmLead2(LeadNameType.V1);
        ecgSettingBean.setRhythmLead3(LeadNameType.V5);
        ecgSettingBean.setFilterBaseline(LeadFilterType.FILTER_BASELINE_067);
        ecgSettingBean.setFilterEmg(LeadFilterType.FILTER_EMG_CLOSE);
        ecgSettingBean.setFilterLowpass(LeadFilterType.FILTER_LOWPASS_100);
        ecgSettingBean.setFilterAc(LeadFilterType.FILTER_AC_OPEN);
        ecgSettingBean.setLeadSpeedType(LeadSpeedType.FORMFEED_25);
        ecgSettingBean.setLeadGainType(LeadGainType.GAIN_10);
        ecgSettingBean.setAutoSave(true);
        ecgSettingBean.setAutoUpload(true);
        ecgSettingBean.setBradycardiaValue(60);//bradycardia心动过缓-脉率低时心跳异常警报
        ecgSettingBean.setTachycardiaValue(100);//Tachycardia 心动过速-脉率高时心跳异常警报
        ecgSettingBean.setPreview(false);
        configBean.setEcgSettingBean(ecgSettingBean);

        // The system language mode is matched from the language the app uses now, through
        // LanguageMode.getLanguageByNickName.
        String language = LanguageSettingUtil.getInstance(context).getLanguage();
        KLog.d(String.format("当前的语言:%s",language));

        //设置相关
        SystemSettingBean systemSettingBean = new SystemSettingBean();
        systemSettingBean.setLanguageMode(SystemSettingConfigEnum.LanguageMode.getLanguageByNickName(language));
        // A fresh configuration never starts in demo mode.
        systemSettingBean.setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);
        systemSettingBean.setCardioTServerIP("https://api.ecg-cloud.example");
        systemSettingBean.setCardioTServerPort("443");
        systemSettingBean.setBrightness(127);
        // The default volume is three fifths of the helper's maximum; a maximum of 100 gives 60.
        // setShowSoundSize applies this value to the audio streams further down.
        systemSettingBean.setVolume(AudioMngHelper.getInstance().getMaxVolume100() * 3 / 5);
        systemSettingBean.setKeyTone(true);
        systemSettingBean.setQRSSyncTone(false);
        systemSettingBean.setLowBatteryTone(true);
        systemSettingBean.setLeadOffTone(true);
        systemSettingBean.setPrintOverTone(true);
        systemSettingBean.setOpenDataUploadedAudio(false);
        systemSettingBean.setOpenaiAnalysisCompletedAudio(false);
        systemSettingBean.setOpenDiagnosisCompletedAudio(true);
        //默认不自动锁屏
        systemSettingBean.setAutoLockScreenMode(SystemSettingConfigEnum.AutoLockScreenMode.CLOSE);
        systemSettingBean.setDateFormatMode(SystemSettingConfigEnum.DateFormatMode.YEAR_MONTH_DAY);
        systemSettingBean.setTimeFormatMode(SystemSettingConfigEnum.TimeFormatMode.FORMAT_24);
        systemSettingBean.setLeadFilterTypeAc(LeadFilterType.FILTER_AC_50_HZ);
        // Printing is on by default; isPrintOn reads this flag.
        systemSettingBean.setPrintOn(true);
        systemSettingBean.setSystemTechnician("");
        systemSettingBean.setLeadSampleDataFrequency(LeadSampleDataFrequency.TYPE_NORMAL);
        systemSettingBean.setHistoricalUsers(new HashMap<>());
        systemSettingBean.setmFormat(CommunSettingEnum.Format.PDF);
        systemSettingBean.setSendEmailImgFormat(CommunSettingEnum.Format.PDF);


        // Local uploads default to FTP, so isDicomMode is false until the upload mode is changed.
        systemSettingBean.setLocalUpLoadMode(SystemSettingConfigEnum.LocalUpLoadMode.FTP_UPLOAD_MODE);

        //QT计算公式
        if (isSdkRegistered) {
            // An in-app restore keeps the formula already chosen. This reads configBeanTemp, so it
            // throws when no configuration is loaded. Otherwise the default is HODGES.
            systemSettingBean.setQtcFormulaName(getConfigBeanTemp().getSystemSettingBean().getQtcFormulaName());
        } else {
            systemSettingBean.setQtcFormulaName(SystemSettingConfigEnum.QtcFormula.HODGES);
        }


        //不同的应用版本 ，不同的加载方式
        switch (Const.appVersion) {
            // The app variant decides the diagnosis mode and the analyser flag. A variant not
            // listed leaves both at the SystemSettingBean defaults.
            case VERSION_ALL:
                // For the full variant, any logged-in user is logged out. Stored credentials are
                // replaced by an empty user, written as a Base64 parcel under
                // "appConfigLoginUserConfig", and the token is cleared.
                if (LoginManager.getInstance().checkLogin()) {
                    LoginManager.getInstance().setLogin(false);

                    //清空登录信息
                    LoginInfoBean loginInfoBean = new LoginInfoBean();
                    loginInfoBean.setUserName("");
                    loginInfoBean.setPassword("");
                    AppConfig.setConfig(context, "appConfigLoginUserConfig", EncodeBase64.encode(ParcelableUtil.marshall(loginInfoBean)));
                    Setting.APP_TOKEN = "";
                    LoginManager.getInstance().setLoginInfoBean(null);

                    if (isSdkRegistered) {
                        // Login listeners are told only on an in-app restore.
                        ObserverManager.getInstance().notify("notify_login_status_changed", null, null);
                    }
                }
                // The full variant diagnoses locally, so isLocalDiagnosisMode is true after a
                // reset.
                systemSettingBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);

                // The analyser flag follows the licence check as it stands at reset time.
                if (isGlassgoAuth(context)) {
                    systemSettingBean.setUseGlasgow(true);
                } else {
                    systemSettingBean.setUseGlasgow(false);
                }


                break;
            case VERSION_AI_NO_LOACAL:
                // The AI-only variant diagnoses over the network and never enables the local
                // analyser.
                systemSettingBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.NET_MODE);
                systemSettingBean.setUseGlasgow(false);
                break;

            case VERSION_ALL_ENGLISH_ONLY_GLASSGO:
                systemSettingBean.setDiagnosticMode(SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE);
                if (isGlassgoAuth(context)) {
                    systemSettingBean.setUseGlasgow(true);
                } else {
                    systemSettingBean.setUseGlasgow(false);
                }
                break;
        }
        //
        PatientInfoSettingBean patientInfoSettingBean = new PatientInfoSettingBean();
        // Patient ID is the default unique code; getPatientBarCodeValueByUniqueType and the
        // helpers below read this choice.
        patientInfoSettingBean.setUniqueCodeType(UniqueCodeType.UNIQUE_CODE_ID);
        patientInfoSettingBean.setHeightWeightUnit(HeightWeightUnit.UNIT_CM_KG);
        patientInfoSettingBean.setBloodPressureUnit(PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG);
        // Automatic numbering is the default; upDateMainTopData reacts when this value changes.
        patientInfoSettingBean.setIdMakeType(IdMakeType.ID_SUMMATION);
        configBean.setPatientInfoSettingBean(patientInfoSettingBean);

        List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = new ArrayList<>();
        // Every must-input field starts required: each branch of the switch and the else branch
        // all pass true.
        for (PatientInfoConfigMustType patientInfoConfigType : PatientInfoConfigMustType.values()) {
            PatientInfoConfigMustBean patientInfoConfigBean;
            if (systemSettingBean.getDiagnosticMode() == SystemSettingConfigEnum.DiagnosticMode.LOCAL_MODE) {
                switch (patientInfoConfigType) {
                    case PATIENT_ID:

                        patientInfoConfigBean = new PatientInfoConfigMustBean(true, patientInfoConfigType);
                        break;
                    default:
                        patientInfoConfigBean = new PatientInfoConfigMustBean(true, patientInfoConfigType);
                        break;
                }
            } else {
                patientInfoConfigBean = new PatientInfoConfigMustBean(true, patientInfoConfigType);
            }
            patientInfoConfigMustBeanList.add(patientInfoConfigBean);
        }


        patientInfoSettingBean.setPatientInfoConfigMustBeanList(patientInfoConfigMustBeanList);
        List<PatientInfoConfigBean> patientInfoConfigBeanList = new ArrayList<>();
        // Bed number, pacemaker, inspection item, advanced project and patient source start
        // enabled; every other optional field starts disabled.
        for (PatientInfoConfigType patientInfoConfigType : PatientInfoConfigType.values()) {
            PatientInfoConfigBean patientInfoConfigBean;
            switch (patientInfoConfigType) {
                case BED_NUMBER:
                case PACEMAKER:
                case INSPECT_ITEM:
                case ADVANCE_PROJECT:
                case PATIENT_FROM:
                    patientInfoConfigBean = new PatientInfoConfigBean(true, patientInfoConfigType);
                    break;

                default:
                    patientInfoConfigBean = new PatientInfoConfigBean(false, patientInfoConfigType);
                    break;
            }
            patientInfoConfigBeanList.add(patientInfoConfigBean);
        }
        patientInfoSettingBean.setPatientInfoConfigBeanList(patientInfoConfigBeanList);
        //
        SampleSettingBean sampleSettingBean = new SampleSettingBean();

        sampleSettingBean.setRealtimeSampleTimeMode(RealtimeSampleTimeMode.SECOND_10);//实时采集模式选中10秒
        sampleSettingBean.setManualSampleTimeMode(ManualSampleTimeMode.MINUTE_UNLIMITED);//手动模式选中不限时
        sampleSettingBean.setCycleSampleInterval(1);
        sampleSettingBean.setCycleSampleTime(60);
        sampleSettingBean.setHrvSampleTimeMode(HrvSampleTimeMode.MINUTE_5);//默认5分钟
        sampleSettingBean.setRrSampleTimeMode(RRSampleTimeMode.SECOND_180);//默认180秒
        List<SampleDrugTestTimePointBean> drugTestSamplePointsBeanList = new ArrayList<>();
        // Drug-test time points cover START to MINUTE_30 by ordinal. All start selected except
        // MINUTE_20 and MINUTE_30.
        for (int i = SampleSettingConfigEnum.DrugTestSamplePointsMode.START.ordinal(); i <= SampleSettingConfigEnum.DrugTestSamplePointsMode.MINUTE_30.ordinal(); i++) {
            SampleSettingConfigEnum.DrugTestSamplePointsMode mode = SampleSettingConfigEnum.DrugTestSamplePointsMode.values()[i];
            boolean value;
            if (mode == SampleSettingConfigEnum.DrugTestSamplePointsMode.MINUTE_20 || mode == SampleSettingConfigEnum.DrugTestSamplePointsMode.MINUTE_30) {
                value = false;
            } else {
                value = true;
            }
            drugTestSamplePointsBeanList.add(new SampleDrugTestTimePointBean(value, mode));
        }
        sampleSettingBean.setDrugTestPointList(drugTestSamplePointsBeanList);
        configBean.setSampleSettingBean(sampleSettingBean);
        //
        RecordSettingBean recordSettingBean = new RecordSettingBean();
        // Three print channels by default, with paper-saving record mode and printing in order.
        recordSettingBean.setChannelType(RecordSettingConfigEnum.ChannelType.CHANNEL_3);//打印通道默认3
        recordSettingBean.setRecordMode(RecordSettingConfigEnum.RecordMode.TYPE_SAVEPAPER);//记录模式默认节省纸张
        recordSettingBean.setRecordOrderType(RecordSettingConfigEnum.RecordOrderType.ORDER_INORDER);//打印顺序，默认为顺序模式
        // process7inScreen may have cleared BIG_SCRREN, so small screens default to network laser
        // printing.
        if (Const.BIG_SCRREN) {
            // 大屏才有热敏打印
            recordSettingBean.setPrintDeviceType(RecordSettingConfigEnum.PrintDeviceType.THERMAL);
        } else {
            //设备类型（热敏打印/激光打印/导出为PDF格式）
            recordSettingBean.setPrintDeviceType(RecordSettingConfigEnum.PrintDeviceType.LASER_NET);
        }


        recordSettingBean.setPrintGrid(true);//打印网格
        recordSettingBean.setPrintPreview(false);//打印预览
        recordSettingBean.setPrintOutput(true);//打印输出

        List<ReportSettingBean> reportSettingBeanList = new ArrayList<>();
        for (RecordSettingConfigEnum.ReportSetting reportSetting : RecordSettingConfigEnum.ReportSetting.values()) {
            // The constructor sets true, but the branches below overwrite it, so only measurement
            // result, print time and diagnosis stay on.
            ReportSettingBean reportSettingBean = new ReportSettingBean(true, reportSetting);


            if (reportSettingBean.getReportSetting() == RecordSettingConfigEnum.ReportSetting.MEASURE_RESULT) {
                reportSettingBean.setValue(true);
            } else if (reportSettingBean.getReportSetting() == RecordSettingConfigEnum.ReportSetting.PRINT_TIME) {
                reportSettingBean.setValue(true);
            } else if (reportSettingBean.getReportSetting() == RecordSettingConfigEnum.ReportSetting.DIAGNOSIS) {
                reportSettingBean.setValue(true);
            } else {
                reportSettingBean.setValue(false);
            }
            reportSettingBeanList.add(reportSettingBean);
        }
        recordSettingBean.setReportSettingBeanList(reportSettingBeanList);


        //打印字段默认勾选
        List<PrintFieldsBean> printFieldsBeanList = new ArrayList<>();
        // Fifteen fields start selected: last name, sex, age, height, weight, race, both
        // departments, both doctors, bed number, blood pressure, medication, medical history and
        // email. All others, including FIRST_NAME and the custom slots, start off.
        // getPrintFieldsSettingList rebuilds the same list when it is missing.
        for (RecordSettingConfigEnum.PrintFields printFields : RecordSettingConfigEnum.PrintFields.values()) {
            PrintFieldsBean printFieldsBean = new PrintFieldsBean(true, printFields, null);
            if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.LAST_NAME) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.SEX) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.AGE) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.HEIGHT) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.WEIGHT) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.RACE) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.APPLY_DEPARTMENT) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.APPLY_DOCTOR) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.CHECK_DEPARTMENT) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.CHECK_DOCTOR) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.BED_NUMBER) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.BLOOD_PRESSURE) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.MEDICATION) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.MEDICAL_HISTORY) {
                printFieldsBean.setValue(true);
            } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.EMAIL) {
                printFieldsBean.setValue(true);
            } else {
                printFieldsBean.setValue(false);
            }
            printFieldsBeanList.add(printFieldsBean);

        }


        recordSettingBean.setPrintFieldsBeanList(printFieldsBeanList);
        recordSettingBean.setNetWorkPrinterIP("");
        // The network printer starts with no address and port 9100.
        recordSettingBean.setNetWorkPrinterPort("9100");
        configBean.setRecordSettingBean(recordSettingBean);
        //
        CommunSettingBean communSettingBean = new CommunSettingBean();
        // Ethernet starts on DHCP, and the AI server choice starts at CARDIOT.
        communSettingBean.setIpConfig(CommunSettingEnum.EthernetIpConfig.IP_DHCP);
        communSettingBean.setServerIP("https://platform.ecg-vendor.example");
        communSettingBean.setServerPort("");
        communSettingBean.setAiServer(CommunSettingEnum.AiServer.CARDIOT);


        configBean.setCommunSettingBean(communSettingBean);

        //配置条码的默认显示方式
        List<PatientQcNewSettingBean> patientQcNewSettingBeans = new ArrayList<>();
        List<PatientQrCodeSettingBean> patientQrCodeSettings = new ArrayList<>();
        // The default barcode layout gives each patient field a character range stored as text: ID
        // 1 to 19, first name 20 to 25, sex 26, age 27 to 29, and birth date in three ranges
        // 30–33, 34–35 and 36–37. Last name and ID number get no entry; any other type gets an
        // entry with no positions.
        for (PatientInfoConfigMustType type : PatientInfoConfigMustType.values()) {
            PatientQrCodeSettingBean patientQrCodeSetting = new PatientQrCodeSettingBean();
            if (type == PatientInfoConfigMustType.BIRTHDATE) {
                patientQrCodeSetting.setStartPos("30,34,36");
                patientQrCodeSetting.setEndPos("33,35,37");
            } else if (type == PatientInfoConfigMustType.LAST_NAME || type == PatientInfoConfigMustType.ID_NUMBER) {
                continue;
            } else if (type == PatientInfoConfigMustType.PATIENT_ID) {
                patientQrCodeSetting.setStartPos("1");
                patientQrCodeSetting.setEndPos("19");
            } else if (type == PatientInfoConfigMustType.FIRST_NAME) {
                patientQrCodeSetting.setStartPos("20");
                patientQrCodeSetting.setEndPos("25");
            } else if (type == PatientInfoConfigMustType.SEX) {
                patientQrCodeSetting.setStartPos("26");
                patientQrCodeSetting.setEndPos("26");
            } else if (type == PatientInfoConfigMustType.AGE) {
                patientQrCodeSetting.setStartPos("27");
                patientQrCodeSetting.setEndPos("29");
            }
            patientQrCodeSetting.setPatientInfoConfigMustType(type);
            patientQrCodeSettings.add(patientQrCodeSetting);
        }

        // The newer scan layout lists every must-input type once, with its serial number equal to
        // its ordinal.
        for (int i = 0; i < PatientInfoConfigMustType.values().length; i++) {
            PatientQcNewSettingBean patientQcNewSettingBean = new PatientQcNewSettingBean();
            patientQcNewSettingBean.setSerialNumber(i);
            patientQcNewSettingBean.setPatientInfoConfigMustType(PatientInfoConfigMustType.values()[i]);
            patientQcNewSettingBeans.add(patientQcNewSettingBean);
        }

        /**
         * 条码扫码的格式设置
         */
        systemSettingBean.setPatientQrCodeSettings(patientQrCodeSettings);
        systemSettingBean.setPatientQcNewSettingBeans(patientQcNewSettingBeans);
        // Traditional QR scanning is the default scan type.
        systemSettingBean.setQrScanType(QrScanType.TRADITION_QR);
        // Sex codes in scanned data default to "0" for man and "1" for woman.
        systemSettingBean.setManCode("0");
        systemSettingBean.setWomanCode("1");
        // Pushes the default volume to the audio streams at once, before the configuration is
        // stored.
        setShowSoundSize(systemSettingBean.getVolume());
        configBean.setSystemSettingBean(systemSettingBean);

        // Storing here sets configBeanTemp, so getConfigBeanTemp returns the new defaults after
        // this call.
        newWriteConfig(context, configBean);
        // The toast is shown only on an in-app restore.
        if (isSdkRegistered) {
            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_sys_other_restore_default_success);
        }

        //删除存储
        MMKV.defaultMMKV().clearAll();
    }


    /**
     * Same storage as newWriteConfig, the live field plus JSON under "newAppConfigMenuBean".
     * MainEcgManager's configuration is left as it was, so the home screen keeps its own settings.
     */
    public void newWriteConfigNotMainEcgFragment(Context context, ConfigBean configBean) {
        this.configBeanTemp = configBean;

        // Stored as Gson JSON; newReadConfig parses this key.
        AppConfig.setConfig(context, "newAppConfigMenuBean", new Gson().toJson(configBean));

        ConfigBean ecgConfigBean = (ConfigBean) SerializableUtils.copy(configBean);


        MainEcgManager.getInstance().getConfigBeanTemp();
    }

    /**
     * Makes the argument the live configuration and stores it as JSON under
     * "newAppConfigMenuBean". Only when MainEcgManager already holds a configuration does it hand
     * over the object returned by SerializableUtils.copy and refresh the gain, the low-pass filter
     * and the bottom menu.
     */
    public void newWriteConfig(Context context, ConfigBean configBean) {
        this.configBeanTemp = configBean;

        // The JSON written here is what newReadConfig reads on the next start.
        AppConfig.setConfig(context, "newAppConfigMenuBean", new Gson().toJson(configBean));

        // ecgConfigBean, not configBean, is the object MainEcgManager receives below.
        ConfigBean ecgConfigBean = (ConfigBean) SerializableUtils.copy(configBean);



        // When MainEcgManager has no configuration yet, nothing below runs.
        ConfigBean configBeanTemp = MainEcgManager.getInstance().getConfigBeanTemp();
        if (null != configBeanTemp) {
            configBeanTemp.getEcgSettingBean().getLeadWorkModeType();


            // Drug-test mode forces the single-rhythm drug-test layout. The change is made on
            // ecgConfigBean, the object given to MainEcgManager, not on configBean.
            if (ecgConfigBean.getEcgSettingBean().getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                ecgConfigBean.getEcgSettingBean().setLeadShowStyleType(LeadShowStyleType.FORMAT_RHYTHM_ONE_DRUG_TEST);
            }
            //设置首页配置信息
            MainEcgManager.getInstance().setConfigBeanTemp(ecgConfigBean);
            //根据首页配置信息修改增益信息
            int gainIndex = ecgConfigBean.getEcgSettingBean().getLeadGainType().ordinal();
            // The gain enum's ordinal is the gain index MainEcgManager receives, so reordering
            // LeadGainType changes the gain applied.
            MainEcgManager.getInstance().updateMainGain(gainIndex);


            // Refreshes the home screen's low-pass choice from the new configuration and
            // MainEcgManager's own low-pass list.
            MainEcgManager.getInstance().getFilterLowPassIndex(ecgConfigBean, MainEcgManager.getInstance().getLowPassList());

            // Listeners of "notify_main_bottom_menu" are told asynchronously after the home
            // configuration is replaced.
            ObserverManager.getInstance().notifyAsync("notify_main_bottom_menu", null, null);
        }
    }

    /**
     * Writes the older storage format: a Parcel of the configuration, Base64-encoded, under
     * "appConfigMenuBean", which readConfig treats as data to migrate. The MainEcgManager update
     * matches newWriteConfig except that there is no layout change, filter refresh or
     * notification.
     */
    public void writeConfig(Context context, ConfigBean configBean) {
        this.configBeanTemp = configBean;

        // A configuration written here is read back once by readConfig, converted to JSON and then
        // cleared from this key.
        AppConfig.setConfig(context, "appConfigMenuBean", EncodeBase64.encode(ParcelableUtil.marshall(configBean)));
        ConfigBean ecgConfigBean = (ConfigBean) SerializableUtils.copy(configBean);


        ConfigBean configBeanTemp = MainEcgManager.getInstance().getConfigBeanTemp();
        if (null != configBeanTemp) {
            configBeanTemp.getEcgSettingBean().getLeadWorkModeType();

            //设置首页配置信息
            MainEcgManager.getInstance().setConfigBeanTemp(ecgConfigBean);
            //根据首页配置信息修改增益信息
            int gainIndex = ecgConfigBean.getEcgSettingBean().getLeadGainType().ordinal();
            // Only the gain is refreshed on the home screen after this older-format write.
            MainEcgManager.getInstance().updateMainGain(gainIndex);

        }
    }


    /**
     * 获取当前设置信息内的服务器地址
     */
    public String getBaseUrl() {

        String ip;
        String port;
        // Setting.CARDIOT chooses the server fields of the system section; otherwise those of the
        // communication section.
        if (Setting.CARDIOT) {
            ip = configBeanTemp.getSystemSettingBean().getCardioTServerIP();
            port = configBeanTemp.getSystemSettingBean().getCardioTServerPort();
        } else {
            ip = configBeanTemp.getCommunSettingBean().getServerIP();
            port = configBeanTemp.getCommunSettingBean().getServerPort();
        }

        // An empty host falls back to the built-in default server.
        if (TextUtils.isEmpty(ip)) {
            ip = "https://api.ecg-cloud.example";
        }

        RegularUtil.checkIsIp(ip);

        // The port is appended with a colon only when present: host "srv" and port "443" give
        // "srv:443", and an empty port gives "srv". The host is returned as stored, scheme
        // included if it has one.
        if (TextUtils.isEmpty(port)) {
            return ip;
        } else {
            return String.format("%s:%s", ip, port);
        }
    }

    /**
     * Reads the JSON configuration, adds entries that a stored copy may lack, and returns it. On
     * the normal path it does not set configBeanTemp itself.
     */
    public ConfigBean newReadConfig(Context context) {
        String appConfigMenuString = AppConfig.getConfigString(context, "newAppConfigMenuBean", "");

        ConfigBean configBean = null;
        Gson gson = new Gson();
        try {
            // Gson returns null for an empty string, so a missing entry makes the next call throw
            // and lands in the catch below.
            configBean = gson.fromJson(appConfigMenuString, new TypeToken<ConfigBean>() {
            }.getType());
            // Drug-test mode is ensured first, then patient source is switched on, then the
            // optional patient fields are completed.
            configBean = addDurgTestMode(configBean);

            //患者来源默认勾选
            addPatientFromInfo(configBean);
            addNewConfigInfo(configBean);
            return configBean;
        } catch (Exception e) {
            // Any read failure writes defaults, which newWriteConfig stores under the same JSON
            // key, and then reads again. The retry therefore parses the fresh defaults, and in
            // this case configBeanTemp has also been set.
            SettingManager.getInstance().initDefaultValueConfig(context, false);
            // The recursive call returns whatever the second parse yields.
            return newReadConfig(context);
        }

    }

    /**
     * Makes sure three optional patient fields exist: advanced project (added enabled), patient
     * source (added enabled, or switched on if already present) and email (added disabled).
     * Missing entries are appended after the existing ones.
     */
    private ConfigBean addNewConfigInfo(ConfigBean configBean) {
        List<PatientInfoConfigBean> list = configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        boolean isHaveAdvanceProject = false;
        boolean isHavePatientForm = false;
        boolean isHaveEmailForm = false;

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPatientInfoConfigType() == PatientInfoConfigType.ADVANCE_PROJECT) {
                    isHaveAdvanceProject = true;
                } else if (list.get(i).getPatientInfoConfigType() == PatientInfoConfigType.PATIENT_FROM) {
                    // An existing patient-source entry is switched on here as well as in
                    // addPatientFromInfo.
                    list.get(i).setValue(true);
                    configBean.getPatientInfoSettingBean().setPatientInfoConfigBeanList(list);
                    isHavePatientForm = true;
                } else if (list.get(i).getPatientInfoConfigType() == PatientInfoConfigType.EMAIL) {
                    isHaveEmailForm = true;
                }
            }
        }


        if (!isHaveAdvanceProject) {
            // Appending changes the list inside the bean, so the setter call after it only
            // reassigns the same list.
            list.add(new PatientInfoConfigBean(true, PatientInfoConfigType.ADVANCE_PROJECT));
            configBean.getPatientInfoSettingBean().setPatientInfoConfigBeanList(list);
        }

        if (!isHavePatientForm) {
            list.add(new PatientInfoConfigBean(true, PatientInfoConfigType.PATIENT_FROM));
            configBean.getPatientInfoSettingBean().setPatientInfoConfigBeanList(list);
        }

        if (!isHaveEmailForm) {
            // Email is added unchecked, so an older stored list gains the field without making it
            // required.
            list.add(new PatientInfoConfigBean(false, PatientInfoConfigType.EMAIL));
            configBean.getPatientInfoSettingBean().setPatientInfoConfigBeanList(list);
        }


        return configBean;
    }

    /**
     * Appends a disabled drug-test work mode when the stored list has none, so the drug-test mode
     * always appears in the work-mode list after a read.
     */
    private ConfigBean addDurgTestMode(ConfigBean configBean) {
        List<EcgWorkModeBean> list = configBean.getEcgSettingBean().getWorkModeList();
        boolean check = false;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getLeadWorkModeType() == LeadWorkModeType.WORK_MODE_DRUG_TEST) {
                    check = true;
                }
            }
        }
        if (!check) {
            // The new entry goes at the end, after any modes already stored.
            list.add(new EcgWorkModeBean(false, LeadWorkModeType.WORK_MODE_DRUG_TEST));
            configBean.getEcgSettingBean().setWorkModeList(list);
        }
        return configBean;
    }

    /**
     * 将患者来源设为勾选
     */
    private void addPatientFromInfo(ConfigBean configBean) {
        if (configBean.getPatientInfoSettingBean() != null) {
            List<PatientInfoConfigBean> list = configBean.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
            for (int i = 0; i < list.size(); i++) {
                // Every matching entry is switched on, duplicates included.
                if (list.get(i).getPatientInfoConfigType() == PatientInfoConfigType.PATIENT_FROM) {
                    list.get(i).setValue(true);
                }
            }
            configBean.getPatientInfoSettingBean().setPatientInfoConfigBeanList(list);
        }
    }


    /**
     * Migration entry point. If the legacy "appConfigMenuBean" entry holds data, it is decoded
     * first as the current ConfigBean parcel, then as the older com.taltarex.entity.ConfigBean
     * parcel. With no legacy data, the JSON store is read through newReadConfig.
     */
    public ConfigBean readConfig(Context context) {
        if (!TextUtils.isEmpty(AppConfig.getConfigString(context, "appConfigMenuBean", ""))) {
            // The stored text is Base64 of a marshalled Parcel, the format writeConfig produces.
            Parcel parcel = ParcelableUtil.unmarshall(EncodeBase64.decode(AppConfig.getConfigString(context, "appConfigMenuBean", "")));
            try {


                // CREATOR.createFromParcel reads the fields in the order ConfigBean writes them; a
                // layout mismatch throws and falls through to the older-bean attempt.
                ConfigBean configBean = ConfigBean.CREATOR.createFromParcel(parcel);
                // The legacy entry is cleared once the parcel is read, so later starts take the
                // JSON path.
                AppConfig.setConfig(context, "appConfigMenuBean", "");


                // Same patch steps as newReadConfig, so migrated settings gain the same default
                // entries.
                configBean = addDurgTestMode(configBean);

                //患者来源默认勾选
                addPatientFromInfo(configBean);
                configBean = addNewConfigInfo(configBean);


                // Completion sounds are reset on migration: diagnosis on, upload and AI analysis
                // off.
                if (configBean.getSystemSettingBean() != null) {
                    configBean.getSystemSettingBean().setOpenDiagnosisCompletedAudio(true);
                    configBean.getSystemSettingBean().setOpenDataUploadedAudio(false);
                    configBean.getSystemSettingBean().setOpenaiAnalysisCompletedAudio(false);
                }
                // Saving through newWriteConfig turns the migrated settings into JSON and makes
                // them live.
                newWriteConfig(context,configBean);



                return configBean;
            } catch (Exception e) {
                e.printStackTrace();
            }


            // If the first attempt threw after the legacy entry was cleared, this read sees an
            // empty string and falls into the catch, which loads defaults.
            try {
                Parcel parcelOld = null;
                parcelOld = ParcelableUtil.unmarshall(EncodeBase64.decode(AppConfig.getConfigString(context, "appConfigMenuBean", "")));
                //试着去读取旧的version的存储
                com.taltarex.entity.ConfigBean configBeanOld = com.taltarex.entity.ConfigBean.CREATOR.createFromParcel(parcelOld);
                AppConfig.setConfig(context, "appConfigMenuBean", "");

                // ConfigBeanConvertUtils maps the older bean to the current one. This path clears
                // the legacy entry but does not store the converted configuration.
                ConfigBean configBeanNew = ConfigBeanConvertUtils.convertConfig(context, configBeanOld);

                configBeanNew = addDurgTestMode(configBeanNew);
                configBeanNew = addNewConfigInfo(configBeanNew);

                //患者来源默认勾选
                addPatientFromInfo(configBeanNew);

                // The caller receives the converted configuration; configBeanTemp is not set on
                // this path.
                return configBeanNew;
            } catch (Exception e) {
                //旧数据也读取失败，说明没有数据，初始化后重新加载
                AppConfig.setConfig(context, "appConfigMenuBean", "");
                // With neither format readable, the entry is cleared, defaults are written and the
                // JSON store is read back.
                SettingManager.getInstance().initDefaultValueConfig(context, false);
                return newReadConfig(context);
            }
        } else {
            // The usual path once migration has happened or when nothing was ever stored in the
            // older format.
            return newReadConfig(context);
        }
    }


    public ConfigBean getConfigBeanTemp() {
        return configBeanTemp;
    }

    /**
     * Replaces the live configuration without storing it and without updating MainEcgManager.
     */
    public void setConfigBeanTemp(ConfigBean configBeanTemp) {
        this.configBeanTemp = configBeanTemp;
    }


    /**
     * Each sound below is gated by its own system-setting flag and throws if settings are not
     * loaded.
     */
    public void playEcgHeartBeep() {
        if (configBeanTemp.getSystemSettingBean().isQRSSyncTone()) {
            SoundPoolHelper.getInstance().playEcgHeartBeep();
        }
    }

    public void playLeadoff() {
        if (configBeanTemp.getSystemSettingBean().isLeadOffTone()) {
            SoundPoolHelper.getInstance().playEcgLeadOff();
        }
    }


    public void playPrintFinish() {
        if (configBeanTemp.getSystemSettingBean().isPrintOverTone()) {
            // Print completion plays the heartbeat sample when the print-over flag is on.
            SoundPoolHelper.getInstance().playEcgHeartBeep();
        }
    }

    public void playLowPowerTip() {
        // The low-power reminder is gated by the lead-off tone flag and plays the heartbeat
        // sample.
        if (configBeanTemp.getSystemSettingBean().isLeadOffTone()) {
            SoundPoolHelper.getInstance().playEcgHeartBeep();
        }
    }

    public void playOtherTip() {
        // Plays without checking any setting.
        SoundPoolHelper.getInstance().playEcgHeartBeep();
    }


    /**
     * True only for the Cabrera lead order; getLeadRhythmNameList switches to CabreraLeadNameType
     * for that mode.
     */
    public boolean checkLeadSortCabrera() {
        return configBeanTemp.getEcgSettingBean().getLeadModeType() == LeadModeType.LEADMODE_CABREREA;
    }

    public boolean checkLeadNameAHA() {
        // AHA is the default electrode naming set by initDefaultValueConfig.
        return configBeanTemp.getEcgSettingBean().getLeadElectrodeType() == LeadElectrodeType.TYPE_AHA;
    }


    /**
     * Full-lead builds list LEAD_6 first and then every other LeadType in declaration order; other
     * builds offer only 6, 9 and 12 leads.
     */
    public List<PopItemBean> getPopLeadTypeList() {
        List<PopItemBean> popItemBeans = new ArrayList<>();
        if (Const.SUPPORT_ALL_LEAD) {
            LeadType defalutType = LeadType.LEAD_6;
            PopItemBean firstPopItemBean = new PopItemBean(defalutType.getName(), defalutType.getValue(), defalutType.ordinal());
            popItemBeans.add(firstPopItemBean);
            for (LeadType leadType : LeadType.values()) {
                if (leadType != defalutType) {
                    PopItemBean popItemBean = new PopItemBean(leadType.getName(), leadType.getValue(), leadType.ordinal());
                    popItemBeans.add(popItemBean);
                }
            }
        } else {
            // Each item carries name, value and ordinal, so the chosen entry maps back to LeadType
            // by ordinal.
            PopItemBean leadType6PopItemBean = new PopItemBean(LeadType.LEAD_6.getName(), LeadType.LEAD_6.getValue(), LeadType.LEAD_6.ordinal());
            PopItemBean leadType9PopItemBean = new PopItemBean(LeadType.LEAD_9.getName(), LeadType.LEAD_9.getValue(), LeadType.LEAD_9.ordinal());
            PopItemBean leadType12PopItemBean = new PopItemBean(LeadType.LEAD_12.getName(), LeadType.LEAD_12.getValue(), LeadType.LEAD_12.ordinal());

            popItemBeans.add(leadType6PopItemBean);
            popItemBeans.add(leadType9PopItemBean);
            popItemBeans.add(leadType12PopItemBean);

        }

        return popItemBeans;
    }


    public List<ChoiceBean> getChoiceWorkModeList() {
        // This is the live list inside configBeanTemp, so the removal below changes the stored
        // configuration, not just the returned choices.
        List<EcgWorkModeBean> ecgWorkModeBeanList = getConfigBeanTemp().getEcgSettingBean().getWorkModeList();


        for (int i = 0; i < ecgWorkModeBeanList.size(); i++) {
            EcgWorkModeBean bean = ecgWorkModeBeanList.get(i);

            if (bean.getLeadWorkModeType().getName().equals(LeadWorkModeType.WORK_MODE_EXTEND_LEAD12.getName())) {
                if (Const.appTypeEnum == AppTypeEnum.SUPPORT_LEAD_18) {
                    ecgWorkModeBeanList.remove(bean);
                }
            }

        }

        // The choices keep the order of the stored list.
        List<ChoiceBean> choiceWorkModeBeanList = new ArrayList<>();
        ChoiceBean choiceBean;
        for (EcgWorkModeBean ecgWorkModeBean : ecgWorkModeBeanList) {
            // Both numeric fields carry the mode's ordinal.
            choiceBean = new ChoiceBean(ecgWorkModeBean.isValue(), ecgWorkModeBean.getLeadWorkModeType().getName(), ecgWorkModeBean.getLeadWorkModeType().ordinal(), ecgWorkModeBean.getLeadWorkModeType().ordinal());
            choiceWorkModeBeanList.add(choiceBean);
        }
        return choiceWorkModeBeanList;
    }


    /**
     * Returns the LeadShowStyleType entries between two bounds, both inclusive, chosen by lead
     * count. The styles for each lead type must be declared next to each other in the enum.
     */
    public List<PopItemBean> getLeadFormatList(LeadType leadType) {
        List<PopItemBean> leadFormatPopItemBeanList = new ArrayList<>();
        // A lead type not matched below keeps both bounds at 0, so the list holds just the first
        // style.
        int min = 0, max = 0;

        LeadShowStyleType[] leadShowStyleTypes = LeadShowStyleType.values();
        if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
            min = LeadShowStyleType.FORMAT_6_6_1.ordinal();
            max = LeadShowStyleType.FORMAT_6_3_2.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
            min = LeadShowStyleType.FORMAT_9_9_1.ordinal();
            max = LeadShowStyleType.FORMAT_9_6_3.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_12.ordinal()) {
            min = LeadShowStyleType.FORMAT_12_12_1.ordinal();
            max = LeadShowStyleType.FORMAT_12_3_4_3R.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()
                || leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal()
                || leadType.ordinal() == LeadType.LEAD_15_STANDARD_RIGHT.ordinal()) {
            min = LeadShowStyleType.FORMAT_15_6_9.ordinal();
            max = LeadShowStyleType.FORMAT_15_3_5_3R.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_18.ordinal()) {
            min = LeadShowStyleType.FORMAT_18_12_1_6_1.ordinal();
            max = LeadShowStyleType.FORMAT_18_3_6.ordinal();
        }


        // Inclusive loop: with bounds 3 and 5 it returns three styles.
        for (int i = min; i <= max; i++) {
            PopItemBean leadFormatPopItemBean = new PopItemBean(leadShowStyleTypes[i].getName(), leadShowStyleTypes[i].getValue(), leadShowStyleTypes[i].ordinal());
            leadFormatPopItemBeanList.add(leadFormatPopItemBean);
        }


        return leadFormatPopItemBeanList;
    }


    /**
     * Default layout for each lead count; unlisted lead types return null.
     */
    public LeadShowStyleType getDefaultLeadFormat(LeadType leadType) {
        if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
            return LeadShowStyleType.FORMAT_6_6_1;
        } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
            return LeadShowStyleType.FORMAT_9_3_3_1R;
        } else if (leadType.ordinal() == LeadType.LEAD_12.ordinal()) {
            return LeadShowStyleType.FORMAT_12_6_2_1R;
        } else if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()
                || leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal() || leadType.ordinal() == LeadType.LEAD_15_STANDARD_RIGHT.ordinal()) {
            return LeadShowStyleType.FORMAT_15_6_6_3_1R;
        } else if (leadType.ordinal() == LeadType.LEAD_18.ordinal()) {
            return LeadShowStyleType.FORMAT_18_6_3_1R;
        }
        return null;

    }


    /**
     * Rhythm-lead choices for a lead type, in standard or Cabrera naming. Each enum is walked by
     * ordinal between bounds and then filtered: 6 leads keep ordinals below 6, 9 leads drop V2, V4
     * and V6, and the 15-lead variants relabel right-sided entries.
     */
    public List<PopItemBean> getLeadRhythmNameList(LeadType leadType, LeadModeType leadModeType) {
        List<PopItemBean> leadRhythmNamePopItemBeanList = new ArrayList<>();
        // Only the Cabrera mode changes the enum; every other mode uses LeadNameType.
        if (leadModeType == LeadModeType.LEADMODE_CABREREA) {
            CabreraLeadNameType[] cabreraLeadNameTypes = CabreraLeadNameType.values();
            int min = 0, max = 0;
            if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
                min = CabreraLeadNameType.aVL.ordinal();
                max = CabreraLeadNameType.III.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
                min = CabreraLeadNameType.aVL.ordinal();
                max = CabreraLeadNameType.V6.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_12.ordinal()) {
                min = CabreraLeadNameType.aVL.ordinal();
                max = CabreraLeadNameType.V6.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()
                    || leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal() || leadType.ordinal() == LeadType.LEAD_15_STANDARD_RIGHT.ordinal()) {
                min = CabreraLeadNameType.aVL.ordinal();
                max = CabreraLeadNameType.V6.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_18.ordinal()) {
                min = CabreraLeadNameType.aVL.ordinal();
                max = CabreraLeadNameType.V6.ordinal();
            }
            for (int i = min; i <= max; i++) {
                PopItemBean leadRhythmNamePopItemBean = new PopItemBean(cabreraLeadNameTypes[i].getName(), cabreraLeadNameTypes[i].getValue(), cabreraLeadNameTypes[i].ordinal());

                if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
                    // The cut compares the absolute ordinal, not a count from min, so the result
                    // depends on where aVL sits in CabreraLeadNameType.
                    if (i < 6) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
                    // Nine leads drop every second precordial lead: V2, V4 and V6.
                    if (cabreraLeadNameTypes[i] != CabreraLeadNameType.V2
                            && cabreraLeadNameTypes[i] != CabreraLeadNameType.V4
                            && cabreraLeadNameTypes[i] != CabreraLeadNameType.V6) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else {
                    if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()) {
                        // In the child 15-lead set, a V5R entry is shown as V7, with V7's name,
                        // value and ordinal.
                        if (cabreraLeadNameTypes[i] == CabreraLeadNameType.V5R) {
                            leadRhythmNamePopItemBean = new PopItemBean(CabreraLeadNameType.V7.getName(), CabreraLeadNameType.V7.getValue(), CabreraLeadNameType.V7.ordinal());
                        }
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    } else if (leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal()) {
                        // The posterior set relabels V3R, V4R and V5R as V7, V8 and V9. The switch
                        // has no default, so every other lead passes through unchanged.
                        switch (cabreraLeadNameTypes[i]) {
                            //后壁导联显示为V7 V8 V9
                            case V3R:
                                leadRhythmNamePopItemBean = new PopItemBean(CabreraLeadNameType.V7.getName(), CabreraLeadNameType.V7.getValue(), CabreraLeadNameType.V7.ordinal());
                                break;
                            case V4R:
                                leadRhythmNamePopItemBean = new PopItemBean(CabreraLeadNameType.V8.getName(), CabreraLeadNameType.V8.getValue(), CabreraLeadNameType.V8.ordinal());
                                break;
                            case V5R:
                                leadRhythmNamePopItemBean = new PopItemBean(CabreraLeadNameType.V9.getName(), CabreraLeadNameType.V9.getValue(), CabreraLeadNameType.V9.ordinal());
                                break;
                        }
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    } else {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }

                }

            }
        } else {
            // Standard naming uses the same bounds and filters, with LeadNameType.
            LeadNameType[] leadNameTypes = LeadNameType.values();
            int min = 0, max = 0;
            if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
                min = LeadNameType.I.ordinal();
                max = LeadNameType.aVF.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
                min = LeadNameType.I.ordinal();
                max = LeadNameType.V6.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_12.ordinal()) {
                min = LeadNameType.I.ordinal();
                max = LeadNameType.V6.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()
                    || leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal() || leadType.ordinal() == LeadType.LEAD_15_STANDARD_RIGHT.ordinal()) {
                min = LeadNameType.I.ordinal();
                max = LeadNameType.V6.ordinal();
            } else if (leadType.ordinal() == LeadType.LEAD_18.ordinal()) {
                min = LeadNameType.I.ordinal();
                max = LeadNameType.V6.ordinal();
            }

            // Items are built before filtering, so a dropped lead simply never reaches the list.
            for (int i = min; i <= max; i++) {
                PopItemBean leadRhythmNamePopItemBean = new PopItemBean(leadNameTypes[i].getName(), leadNameTypes[i].getValue(), leadNameTypes[i].ordinal());
                if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
                    if (i < 6) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
                    if (leadNameTypes[i] != LeadNameType.V2
                            && leadNameTypes[i] != LeadNameType.V4
                            && leadNameTypes[i] != LeadNameType.V6) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else {
                    if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()) {
                        if (leadNameTypes[i] == LeadNameType.V5R) {
                            leadRhythmNamePopItemBean = new PopItemBean(LeadNameType.V7.getName(), LeadNameType.V7.getValue(), LeadNameType.V7.ordinal());
                        }
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    } else if (leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal()) {
                        switch (leadNameTypes[i]) {
                            //后壁导联显示为V7 V8 V9
                            case V3R:
                                leadRhythmNamePopItemBean = new PopItemBean(LeadNameType.V7.getName(), LeadNameType.V7.getValue(), LeadNameType.V7.ordinal());
                                break;
                            case V4R:
                                leadRhythmNamePopItemBean = new PopItemBean(LeadNameType.V8.getName(), LeadNameType.V8.getValue(), LeadNameType.V8.ordinal());
                                break;
                            case V5R:
                                leadRhythmNamePopItemBean = new PopItemBean(LeadNameType.V9.getName(), LeadNameType.V9.getValue(), LeadNameType.V9.ordinal());
                                break;
                        }
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    } else {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }

                }

            }
        }

        return leadRhythmNamePopItemBeanList;
    }

    /**
     * 获取12导联范围内的节律导联名称列表
     */
    public List<PopItemBean> getLeadRhythmNameList_12(LeadType leadType) {
        List<PopItemBean> leadRhythmNamePopItemBeanList = new ArrayList<>();
        LeadNameType[] leadNameTypes = LeadNameType.values();
        int min = 0, max = 0;
        if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.aVF.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V6.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_12.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V6.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()
                || leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal() || leadType.ordinal() == LeadType.LEAD_15_STANDARD_RIGHT.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V6.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_18.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V6.ordinal();
        }

        for (int i = min; i <= max; i++) {
            PopItemBean leadRhythmNamePopItemBean = new PopItemBean(leadNameTypes[i].getName(), leadNameTypes[i].getValue(), leadNameTypes[i].ordinal());
            if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
                if (leadNameTypes[i] != LeadNameType.V2
                        && leadNameTypes[i] != LeadNameType.V4
                        && leadNameTypes[i] != LeadNameType.V6) {
                    leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                }
            } else {
                leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
            }

        }

        return leadRhythmNamePopItemBeanList;
    }

    public List<PopItemBean> getLeadRhythmNameList(LeadType leadType) {
        List<PopItemBean> leadRhythmNamePopItemBeanList = new ArrayList<>();
        LeadNameType[] leadNameTypes = LeadNameType.values();
        int min = 0, max = 0;
        if (leadType.ordinal() == LeadType.LEAD_6.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.III.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V6.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_12.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V6.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_15_CHILD.ordinal()
                || leadType.ordinal() == LeadType.LEAD_15_STANDARD_AFTER.ordinal() || leadType.ordinal() == LeadType.LEAD_15_STANDARD_RIGHT.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V9.ordinal();
        } else if (leadType.ordinal() == LeadType.LEAD_18.ordinal()) {
            min = LeadNameType.I.ordinal();
            max = LeadNameType.V9.ordinal();
        }

        for (int i = min; i <= max; i++) {
            PopItemBean leadRhythmNamePopItemBean = new PopItemBean(leadNameTypes[i].getName(), leadNameTypes[i].getValue(), leadNameTypes[i].ordinal());
            if (leadType.ordinal() == LeadType.LEAD_9.ordinal()) {
                if (leadNameTypes[i] != LeadNameType.V2
                        && leadNameTypes[i] != LeadNameType.V4
                        && leadNameTypes[i] != LeadNameType.V6) {
                    leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                }
            } else {
                // Right-sided 15-lead keeps every ordinal up to and including V5R.
                if (leadType == LeadType.LEAD_15_STANDARD_RIGHT) {
                    if (leadNameTypes[i].ordinal() <= LeadNameType.V5R.ordinal()) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else if (leadType == LeadType.LEAD_15_STANDARD_AFTER) {
                    if (leadNameTypes[i].ordinal() < LeadNameType.V3R.ordinal() || leadNameTypes[i].ordinal() > LeadNameType.V5R.ordinal()) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else if (leadType == LeadType.LEAD_15_CHILD) {
                    if (leadNameTypes[i].ordinal() != LeadNameType.V5R.ordinal()
                            && leadNameTypes[i].ordinal() != LeadNameType.V8.ordinal()
                            && leadNameTypes[i].ordinal() != LeadNameType.V9.ordinal()) {
                        leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                    }
                } else {
                    leadRhythmNamePopItemBeanList.add(leadRhythmNamePopItemBean);
                }
            }
        }

        return leadRhythmNamePopItemBeanList;
    }

    // ------filter----------------------------
    public List<PopItemBean> getFilterEmgList() {
        List<PopItemBean> leadFilterEmgPopItemBeanList = new ArrayList<>();
        LeadFilterType[] leadFilterTypes = LeadFilterType.values();
        for (int i = 0; i < leadFilterTypes.length; i++) {
            // EMG filter options are every LeadFilterType from the first constant up to
            // FILTER_EMG_CLOSE, so those constants must come first in the enum.
            if (i <= LeadFilterType.FILTER_EMG_CLOSE.ordinal()) {
                PopItemBean onePopItemBean = new PopItemBean(leadFilterTypes[i].getName(), leadFilterTypes[i].getValue(), leadFilterTypes[i].ordinal());
                leadFilterEmgPopItemBeanList.add(onePopItemBean);
            }
        }
        return leadFilterEmgPopItemBeanList;
    }


    public List<PopItemBean> getFilterLowPassList() {
        List<PopItemBean> leadFilterLowPassPopItemBeanList = new ArrayList<>();
        LeadFilterType[] leadFilterTypes = LeadFilterType.values();
        for (int i = 0; i < leadFilterTypes.length; i++) {
            // Low-pass options are the run from FILTER_LOWPASS_75 to FILTER_LOWPASS_CLOSE by
            // ordinal.
            if (i <= LeadFilterType.FILTER_LOWPASS_CLOSE.ordinal()
                    && i >= LeadFilterType.FILTER_LOWPASS_75.ordinal()) {
                PopItemBean onePopItemBean = new PopItemBean(leadFilterTypes[i].getName(), leadFilterTypes[i].getValue(), leadFilterTypes[i].ordinal());
                leadFilterLowPassPopItemBeanList.add(onePopItemBean);
            }
        }
        return leadFilterLowPassPopItemBeanList;
    }

    public List<PopItemBean> getFilterBaseLineList() {
        List<PopItemBean> leadFilterBaseLinePopItemBeanList = new ArrayList<>();
        LeadFilterType[] leadFilterTypes = LeadFilterType.values();
        for (int i = 0; i < leadFilterTypes.length; i++) {
            // Baseline options run from FILTER_BASELINE_001 to FILTER_BASELINE_067 by ordinal.
            if (i <= LeadFilterType.FILTER_BASELINE_067.ordinal()
                    && i >= LeadFilterType.FILTER_BASELINE_001.ordinal()) {
                PopItemBean onePopItemBean = new PopItemBean(leadFilterTypes[i].getName(), leadFilterTypes[i].getValue(), leadFilterTypes[i].ordinal());
                leadFilterBaseLinePopItemBeanList.add(onePopItemBean);
            }
        }
        return leadFilterBaseLinePopItemBeanList;
    }

    // ------display---------------------------
    public List<PopItemBean> getDisplayGainList() {
        List<PopItemBean> leadGainLinePopItemBeanList = new ArrayList<>();
        LeadGainType[] leadGainTypes = LeadGainType.values();
        // Gain, speed and QTc lists offer every enum constant in declaration order.
        for (int i = 0; i < leadGainTypes.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(leadGainTypes[i].getName(), leadGainTypes[i].getValue(), leadGainTypes[i].ordinal());
            leadGainLinePopItemBeanList.add(onePopItemBean);
        }
        return leadGainLinePopItemBeanList;
    }

    public List<PopItemBean> getDisplaySpeedList() {
        List<PopItemBean> leadSpeedlPopItemBeanList = new ArrayList<>();
        LeadSpeedType[] leadSpeedTypes = LeadSpeedType.values();
        for (int i = 0; i < leadSpeedTypes.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(leadSpeedTypes[i].getName(), leadSpeedTypes[i].getValue(), leadSpeedTypes[i].ordinal());
            leadSpeedlPopItemBeanList.add(onePopItemBean);
        }
        return leadSpeedlPopItemBeanList;
    }


    public List<PopItemBean> getQtcFormulaList() {
        List<PopItemBean> leadQtcFormulaPopItemBeanList = new ArrayList<>();
        QtcFormula[] leadQtcFormulas = QtcFormula.values();
        for (int i = 0; i < leadQtcFormulas.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(leadQtcFormulas[i].getName(), leadQtcFormulas[i].getValue(), leadQtcFormulas[i].ordinal());
            leadQtcFormulaPopItemBeanList.add(onePopItemBean);
        }
        return leadQtcFormulaPopItemBeanList;
    }

    /**
     * Builds the required-field choices from the stored must-input list. In Chinese language mode,
     * last name is hidden and first name carries the full-name label; in every language the
     * patient ID entry carries the chosen unique code type's name.
     */
    public List<ChoiceBean> getChoicePatientInfoMustInputList() {
        SettingManager.getInstance().isNetDiagnosisMode();


        List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();

        List<ChoiceBean> choiceBeanList = new ArrayList<>();
        for (PatientInfoConfigMustBean patientInfoConfigMustBean : patientInfoConfigMustBeanList) {
            ChoiceBean choiceBean;
            // The language comes from the saved LanguageMode, not from the app's current locale.
            if (LanguageSettingUtil.isChineseMode(configBeanTemp.getSystemSettingBean().getLanguageMode().getValue().toString())) {
                //中文环境下不显示姓，名显示为姓名
                if (patientInfoConfigMustBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.LAST_NAME) {
                    // In Chinese mode the choice list is one shorter than the stored list.
                    continue;
                } else if (patientInfoConfigMustBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.FIRST_NAME) {
                    choiceBean = new ChoiceBean(patientInfoConfigMustBean.isValue(), BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal());
                } else if (patientInfoConfigMustBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.PATIENT_ID) {
                    // Both numeric fields hold the type's ordinal; getMustInputMessage turns the
                    // second back into a type through PatientInfoConfigMustType.getByValue.
                    choiceBean = new ChoiceBean(patientInfoConfigMustBean.isValue(), getUniCodeString(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal());
                } else {
                    choiceBean = new ChoiceBean(patientInfoConfigMustBean.isValue(), patientInfoConfigMustBean.getPatientInfoConfigMustType().getName(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal());
                }
            } else {
                if (patientInfoConfigMustBean.getPatientInfoConfigMustType() == PatientInfoConfigMustType.PATIENT_ID) {
                    choiceBean = new ChoiceBean(patientInfoConfigMustBean.isValue(), getUniCodeString(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal());
                } else {
                    choiceBean = new ChoiceBean(patientInfoConfigMustBean.isValue(), patientInfoConfigMustBean.getPatientInfoConfigMustType().getName(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal(), patientInfoConfigMustBean.getPatientInfoConfigMustType().ordinal());
                }

            }

            choiceBeanList.add(choiceBean);
        }
        return choiceBeanList;
    }


    //性别条件必填
    public boolean isGenderConditionRequired() {

        // Reads the stored must-input list. If SEX appears more than once, the last entry decides;
        // with no entry the result is false.
        List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();
        boolean genderRequired = false;
        if (patientInfoConfigMustBeanList != null && patientInfoConfigMustBeanList.size() != 0) {
            for (int i = 0; i < patientInfoConfigMustBeanList.size(); i++) {
                if (patientInfoConfigMustBeanList.get(i).getPatientInfoConfigMustType() == PatientInfoConfigMustType.SEX) {
                    genderRequired = patientInfoConfigMustBeanList.get(i).isValue();
                }
            }
        }
        return genderRequired;
    }


    /**
     * 用户指定的ID
     */
    public String getUniCodeString() {
        // Throws if the unique code type is unset.
        return getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName();
    }


    /**
     * Optional-field choices. Pacemaker, ID number, patient source and CUSTOM_01 are never offered
     * here. Outside network mode, user-defined fields saved as JSON in MMKV are appended after the
     * built-in ones.
     */
    public List<ChoiceBean> getChoicePatientInfoNormalInputList() {
        List<PatientInfoConfigBean> patientInfoConfigBeanList = getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigBeanList();

        List<ChoiceBean> choiceBeanList = new ArrayList<>();
        for (PatientInfoConfigBean patientInfoConfigBean : patientInfoConfigBeanList) {

            if (patientInfoConfigBean.getPatientInfoConfigType() == PatientInfoConfigType.PACEMAKER) {
                continue;
            } else if (patientInfoConfigBean.getPatientInfoConfigType() == PatientInfoConfigType.ID_NUMBER) {
                continue;
            } else if (patientInfoConfigBean.getPatientInfoConfigType() == PatientInfoConfigType.PATIENT_FROM) {
                continue;
            } else if (patientInfoConfigBean.getPatientInfoConfigType() == PatientInfoConfigType.CUSTOM_01) {
                continue;
            }


            ChoiceBean choiceBean = new ChoiceBean(patientInfoConfigBean.isValue(), patientInfoConfigBean.getPatientInfoConfigType().getName(), patientInfoConfigBean.getPatientInfoConfigType().ordinal(), patientInfoConfigBean.getPatientInfoConfigType().ordinal());
            choiceBeanList.add(choiceBean);
        }

        // 网络模式的时候不用添加自定义字段了
        boolean isNetDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
        // In network mode only the built-in fields are returned.
        if(isNetDiagnosisMode) return choiceBeanList;



        // 自定义的
        String customString = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PATIENT_INFO", "");

        Gson gson = new Gson();
        // An empty MMKV value makes Gson return null, so nothing is appended.
        List<CustomInfoBean> list = gson.fromJson(customString, new TypeToken<List<CustomInfoBean>>() {
        }.getType());
        // 有自定义数据时追加
        if (null != list && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // For custom entries, the third field is the saved serial number and the fourth
                // the config type's ordinal.
                ChoiceBean choiceBean = new ChoiceBean(list.get(i).isChecked(), list.get(i).getContent(), list.get(i).getSerialNumber(), list.get(i).getConfigType().ordinal());
                choiceBeanList.add(choiceBean);
            }
        }
        return choiceBeanList;
    }

    public List<PopItemBean> getUniqueCodeList() {
        // Every unique code type is offered, in declaration order.
        UniqueCodeType[] uniqueCodeTypes = UniqueCodeType.values();
        List<PopItemBean> uniqueCodePopItemBeanList = new ArrayList<>();
        for (int i = 0; i < uniqueCodeTypes.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(uniqueCodeTypes[i].getName(), uniqueCodeTypes[i].getValue(), uniqueCodeTypes[i].ordinal());
            uniqueCodePopItemBeanList.add(onePopItemBean);
        }
        return uniqueCodePopItemBeanList;
    }

    /**
     * Recreates drugTestChoiceBean from the stored time points and returns that field.
     */
    public List<ChoiceBean> getChoiceDrugTestList() {
        List<SampleDrugTestTimePointBean> sampleDrugTestTimePointBeanList = getConfigBeanTemp().getSampleSettingBean().getDrugTestPointList();
        List<ChoiceBean> choiceBeanList = new ArrayList<>();
        drugTestChoiceBean = new ArrayList<>();
        for (SampleDrugTestTimePointBean drugTestTimePointBean : sampleDrugTestTimePointBeanList) {
            // The fourth ChoiceBean field is the mode's value, which getChoiceDurgTestMaxTime
            // reads as a time.
            ChoiceBean choiceBean = new ChoiceBean(drugTestTimePointBean.isValue(), drugTestTimePointBean.getDrugTestSamplePointsMode().getName(), drugTestTimePointBean.getDrugTestSamplePointsMode().ordinal(), (Integer) drugTestTimePointBean.getDrugTestSamplePointsMode().getValue());

            drugTestChoiceBean.add(choiceBean);
        }
        return drugTestChoiceBean;
    }

    /**
     * Keeps the stored order and only the checked points.
     */
    public List<ChoiceBean> getSelectedChoiceDrugTestList() {
        List<ChoiceBean> originChoiceBeanList = getChoiceDrugTestList();
        List<ChoiceBean> newChoiceBeanList = new ArrayList<>();
        for (ChoiceBean bean : originChoiceBeanList) {
            if (bean.isChecked()) {
                newChoiceBeanList.add(bean);
            }
        }
        return newChoiceBeanList;
    }

    /**
     * Returns the value of the last checked point in list order, or 0 when none is checked;
     * checked values 5 then 15 give 15.
     */
    public int getChoiceDurgTestMaxTime() {
        int time = 0;
        for (ChoiceBean bean : getChoiceDrugTestList()) {
            if (bean.isChecked()) {
                //取最后一个选中的时间点
                time = bean.getEnumType();
            }
        }
        return time;
    }


    /**
     * Five export formats are always offered; SCP, HL7 and DICOM are added, in that order, when
     * their licence checks pass.
     */
    public List<PopItemBean> getFormatList(Context context) {
        List<PopItemBean> popItemBeanList = new ArrayList<>();
        PopItemBean popItemBean;

        popItemBean = new PopItemBean(CommunSettingEnum.Format.PDF.getName(), CommunSettingEnum.Format.PDF.getValue(), CommunSettingEnum.Format.PDF.ordinal());
        popItemBeanList.add(popItemBean);

        popItemBean = new PopItemBean(CommunSettingEnum.Format.JPG.getName(), CommunSettingEnum.Format.JPG.getValue(), CommunSettingEnum.Format.JPG.ordinal());
        popItemBeanList.add(popItemBean);

        popItemBean = new PopItemBean(CommunSettingEnum.Format.BMP.getName(), CommunSettingEnum.Format.BMP.getValue(), CommunSettingEnum.Format.BMP.ordinal());
        popItemBeanList.add(popItemBean);

        popItemBean = new PopItemBean(CommunSettingEnum.Format.ValrofenECG.getName(), CommunSettingEnum.Format.ValrofenECG.getValue(), CommunSettingEnum.Format.ValrofenECG.ordinal());
        popItemBeanList.add(popItemBean);
        popItemBean = new PopItemBean(CommunSettingEnum.Format.DAT.getName(), CommunSettingEnum.Format.DAT.getValue(), CommunSettingEnum.Format.DAT.ordinal());
        popItemBeanList.add(popItemBean);

        // Each licence check runs again on every call, so a licence granted by UDI shows up the
        // next time the list is built.
        if (isScpAuth(context)) {
            popItemBean = new PopItemBean(CommunSettingEnum.Format.SCP.getName(), CommunSettingEnum.Format.SCP.getValue(), CommunSettingEnum.Format.SCP.ordinal());
            popItemBeanList.add(popItemBean);
        }

        if (isHl7Auth(context)) {
            popItemBean = new PopItemBean(CommunSettingEnum.Format.HL7.getName(), CommunSettingEnum.Format.HL7.getValue(), CommunSettingEnum.Format.HL7.ordinal());
            popItemBeanList.add(popItemBean);
        }


        if (isDicomAuth(context)) {
            popItemBean = new PopItemBean(CommunSettingEnum.Format.DICOM.getName(), CommunSettingEnum.Format.DICOM.getValue(), CommunSettingEnum.Format.DICOM.ordinal());
            popItemBeanList.add(popItemBean);
        }


        return popItemBeanList;
    }

    //media
    public List<PopItemBean> getSendEmailFormatList() {
        // Email attachments offer PDF and BMP only.
        List<PopItemBean> popItemBeanList = new ArrayList<>();
        PopItemBean popItemBean;

        popItemBean = new PopItemBean(CommunSettingEnum.Format.PDF.getName(), CommunSettingEnum.Format.PDF.getValue(), CommunSettingEnum.Format.PDF.ordinal());
        popItemBeanList.add(popItemBean);

        popItemBean = new PopItemBean(CommunSettingEnum.Format.BMP.getName(), CommunSettingEnum.Format.BMP.getValue(), CommunSettingEnum.Format.BMP.ordinal());
        popItemBeanList.add(popItemBean);


        return popItemBeanList;
    }



    //实时
    public List<PopItemBean> getRealTimeList() {
        // The sample-time lists (real-time, manual, HRV, RR) each offer every enum constant in
        // declaration order, with name, value and ordinal.
        RealtimeSampleTimeMode[] realtimeSampleTimeModes = SampleSettingConfigEnum.RealtimeSampleTimeMode.values();
        List<PopItemBean> popItemBeanList = new ArrayList<>();
        for (int i = 0; i < realtimeSampleTimeModes.length; i++) {
            PopItemBean popItemBean = new PopItemBean(realtimeSampleTimeModes[i].getName(),
                    realtimeSampleTimeModes[i].getValue(), realtimeSampleTimeModes[i].ordinal());
            popItemBeanList.add(popItemBean);
        }
        return popItemBeanList;
    }

    //手动
    public List<PopItemBean> getManualTimeList() {
        ManualSampleTimeMode[] manualSampleTimeModes = SampleSettingConfigEnum.ManualSampleTimeMode.values();
        List<PopItemBean> popItemBeanList = new ArrayList<>();
        for (int i = 0; i < manualSampleTimeModes.length; i++) {
            PopItemBean popItemBean = new PopItemBean(manualSampleTimeModes[i].getName(), manualSampleTimeModes[i].getValue(), manualSampleTimeModes[i].ordinal());
            popItemBeanList.add(popItemBean);
        }
        return popItemBeanList;
    }

    //HRV
    public List<PopItemBean> getHrvTimeList() {
        HrvSampleTimeMode[] hrvSampleTimeModes = SampleSettingConfigEnum.HrvSampleTimeMode.values();
        List<PopItemBean> popItemBeanList = new ArrayList<>();
        for (int i = 0; i < hrvSampleTimeModes.length; i++) {
            PopItemBean popItemBean = new PopItemBean(hrvSampleTimeModes[i].getName(), hrvSampleTimeModes[i].getValue(), hrvSampleTimeModes[i].ordinal());
            popItemBeanList.add(popItemBean);
        }
        return popItemBeanList;
    }

    //RR
    public List<PopItemBean> getRrTimeList() {
        SampleSettingConfigEnum.RRSampleTimeMode[] rrSampleTimeModes = SampleSettingConfigEnum.RRSampleTimeMode.values();
        List<PopItemBean> popItemBeanList = new ArrayList<>();
        for (int i = 0; i < rrSampleTimeModes.length; i++) {
            PopItemBean
                    popItemBean = new PopItemBean(rrSampleTimeModes[i].getName(), rrSampleTimeModes[i].getValue(), rrSampleTimeModes[i].ordinal());
            popItemBeanList.add(popItemBean);
        }
        return popItemBeanList;
    }


    /**
     * The choices follow the stored report settings in stored order, with the ordinal in both
     * numeric fields.
     */
    public List<ChoiceBean> getReportSettingList() {
        List<ReportSettingBean> reportSettingBeanList = getConfigBeanTemp().getRecordSettingBean().getReportSettingBeanList();
        List<ChoiceBean> choiceBeanList = new ArrayList<>();
        for (ReportSettingBean reportSettingBean : reportSettingBeanList) {
            ChoiceBean choiceBean = new ChoiceBean(reportSettingBean.isValue(), reportSettingBean.getReportSetting().getName(), reportSettingBean.getReportSetting().ordinal(), reportSettingBean.getReportSetting().ordinal());
            choiceBeanList.add(choiceBean);
        }
        return choiceBeanList;
    }


    /**
     * Returns the print-field choices and keeps the stored list in step with them. A missing list
     * is rebuilt with the same defaults as initDefaultValueConfig; outside network mode, the
     * user-defined print fields from MMKV are appended and placed in the CUSTOM1 slot.
     */
    public List<ChoiceBean> getPrintFieldsSettingList() {
        List<PrintFieldsBean> printFieldsBeanList = getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList();

        if (printFieldsBeanList == null) {
            KLog.d("Devon", "configBeanTemp.getRecordSettingBean().getPrintFieldsBeanList()==null");
            List<PrintFieldsBean> defaultPrintFieldsBeanList = new ArrayList<>();
            for (RecordSettingConfigEnum.PrintFields printFields : RecordSettingConfigEnum.PrintFields.values()) {
                PrintFieldsBean printFieldsBean = new PrintFieldsBean(true, printFields, null);
                if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.LAST_NAME) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.SEX) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.AGE) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.HEIGHT) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.WEIGHT) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.RACE) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.APPLY_DEPARTMENT) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.APPLY_DOCTOR) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.CHECK_DEPARTMENT) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.CHECK_DOCTOR) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.BED_NUMBER) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.BLOOD_PRESSURE) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.MEDICATION) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.MEDICAL_HISTORY) {
                    printFieldsBean.setValue(true);
                } else if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.EMAIL) {
                    printFieldsBean.setValue(true);
                } else {
                    printFieldsBean.setValue(false);
                }
                defaultPrintFieldsBeanList.add(printFieldsBean);
            }
            // The rebuilt default goes into configBeanTemp in memory; nothing is persisted here.
            getInstance().getConfigBeanTemp().getRecordSettingBean().setPrintFieldsBeanList(defaultPrintFieldsBeanList);
        }


        List<PrintFieldsBean> configPrintFieldsBeanList = getInstance().getConfigBeanTemp().getRecordSettingBean().getPrintFieldsBeanList();

        List<ChoiceBean> choiceBeanList = new ArrayList<>();
        List<ChoiceBean> customChoiceBeanList = new ArrayList<>();
        // Walks the stored list in stored order.
        for (PrintFieldsBean printFieldsBean : configPrintFieldsBeanList) {
            ChoiceBean choiceBean;
            // Built-in fields are those before CUSTOM1. FIRST_NAME is hidden and LAST_NAME carries
            // the full-name label, so one entry stands for the whole name.
            if (printFieldsBean.getPrintFieldsSetting().ordinal() < RecordSettingConfigEnum.PrintFields.CUSTOM1.ordinal() && printFieldsBean.getPrintFieldsSetting() != RecordSettingConfigEnum.PrintFields.FIRST_NAME) {
                if (printFieldsBean.getPrintFieldsSetting() == RecordSettingConfigEnum.PrintFields.LAST_NAME) {
                    choiceBean = new ChoiceBean(printFieldsBean.isValue(), BaseApplication.getInstance().getString(R.string.usercenter_text_patientinfo_name), printFieldsBean.getPrintFieldsSetting().ordinal(), printFieldsBean.getPrintFieldsSetting().ordinal());
                } else {
                    choiceBean = new ChoiceBean(printFieldsBean.isValue(), printFieldsBean.getPrintFieldsSetting().getName(), printFieldsBean.getPrintFieldsSetting().ordinal(), printFieldsBean.getPrintFieldsSetting().ordinal());
                }
                choiceBeanList.add(choiceBean);
            }
        }

        // 网络模式的时候不用添加自定义字段了
        boolean isNetDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
        // In network mode the list is returned without custom fields and without the CUSTOM1
        // update below.
        if(isNetDiagnosisMode) return choiceBeanList;

        // 自定义的
        String customString = MMKV.defaultMMKV().getString("SETTING_CUSTOM_PRINT_INFO", "");

        Gson gson = new Gson();
        List<CustomInfoBean> list = gson.fromJson(customString, new TypeToken<List<CustomInfoBean>>() {
        }.getType());
        // 有自定义数据时追加
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ChoiceBean choiceBean = new ChoiceBean(list.get(i).isChecked(), list.get(i).getContent(), list.get(i).getSerialNumber(), list.get(i).getConfigType().ordinal());
                customChoiceBeanList.add(choiceBean);
                choiceBeanList.add(choiceBean);
            }
        }

        if (customChoiceBeanList.size() > 0) {
            PrintFieldsBean customPrintFieldsBean = new PrintFieldsBean(true, RecordSettingConfigEnum.PrintFields.CUSTOM1, customChoiceBeanList);
            // The slot is found by the enum ordinal, so the stored list must be in enum order and
            // at least CUSTOM1.ordinal() + 1 long; otherwise set throws IndexOutOfBoundsException.
            configPrintFieldsBeanList.set(RecordSettingConfigEnum.PrintFields.CUSTOM1.ordinal(), customPrintFieldsBean);
        }
        getInstance().getConfigBeanTemp().getRecordSettingBean().setPrintFieldsBeanList(configPrintFieldsBeanList);


        return choiceBeanList;
    }

    /**
     * Thermal printing is hidden unless the device supports it; the USB laser entry carries the
     * attached printer's product name.
     */
    public List<PopItemBean> getPrintDeviceList() {
        PrintDeviceType[] printDeviceTypes = PrintDeviceType.values();
        List<PopItemBean> printDevicePopItemBeanList = new ArrayList<>();
        for (int i = 0; i < printDeviceTypes.length; i++) {
            PrintDeviceType type = printDeviceTypes[i];
            // The thermal entry's value and ordinal are skipped together, so the remaining items
            // keep their own ordinals.
            if (type == PrintDeviceType.THERMAL && !Const.SUPPORT_THERMAL_PRINT) continue;

            PopItemBean printDeviceTypePopItemBean;
            if (type == PrintDeviceType.LASER_USB) {
                // trim drops the trailing space when no USB printer is found, so "<name> " becomes
                // "<name>".
                String laserUsbName = String.format("%s %s", type.getName(), getUsbPrintDeviceName()).trim();
                printDeviceTypePopItemBean = new PopItemBean(laserUsbName, type.getValue(), type.ordinal());
            } else {
                printDeviceTypePopItemBean = new PopItemBean(type.getName(), type.getValue(), type.ordinal());
            }
            printDevicePopItemBeanList.add(printDeviceTypePopItemBean);
        }
        return printDevicePopItemBeanList;
    }

    /**
     * Returns the first entry of UsbOtgMananger's printer list, or "" when there is none.
     */
    public String getUsbPrintDeviceName() {
        String deviceName = "";
        List<UsbDevice>  usbDeviceList =  UsbOtgMananger.getInstance().getUsbPrintDeviceList();
        if(null != usbDeviceList && usbDeviceList.size()>0) {
            for(UsbDevice device : usbDeviceList) {
                // The loop stops after the first device.
                deviceName = device.getProductName();
                break;
            }

        }
        return deviceName;
    }






    /**
     * Demo mode cannot be turned on in network diagnosis mode; only DEMOMODE_CLOSE is offered
     * there.
     */
    public List<PopItemBean> getDemoModeList() {
        boolean isNetDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();

        DemoMode[] demoModes = DemoMode.values();
        List<PopItemBean> demoModesPopItemBeanList = new ArrayList<>();
        for (int i = 0; i < demoModes.length; i++) {
            // The mode is checked once before the loop, so it is the same for every item.
            if (!isNetDiagnosisMode) {
                PopItemBean onePopItemBean = new PopItemBean(demoModes[i].getName(), demoModes[i].getValue(), demoModes[i].ordinal());
                demoModesPopItemBeanList.add(onePopItemBean);
            } else {
                //网络模式下只有关闭选项
                DemoMode demoMode = demoModes[i];
                if (demoMode == SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE) {
                    PopItemBean onePopItemBean = new PopItemBean(demoModes[i].getName(), demoModes[i].getValue(), demoModes[i].ordinal());
                    demoModesPopItemBeanList.add(onePopItemBean);
                }
            }

        }
        return demoModesPopItemBeanList;
    }

    public List<PopItemBean> getDiagnosicModeList() {
        DiagnosticMode[] diagnosticModes = DiagnosticMode.values();
        List<PopItemBean> diagnosicModesPopItemBeanList = new ArrayList<>();
        for (int i = 0; i < diagnosticModes.length; i++) {
            // Uses getResName rather than getName for the label.
            PopItemBean onePopItemBean = new PopItemBean(diagnosticModes[i].getResName(), diagnosticModes[i].getValue(), diagnosticModes[i].ordinal());
            diagnosicModesPopItemBeanList.add(onePopItemBean);
        }
        return diagnosicModesPopItemBeanList;
    }

    public List<PopItemBean> getLanguageList() {
        LanguageMode[] languageModes = LanguageMode.values();
        List<PopItemBean> languageModesPopItemBeanList = new ArrayList<>();

        //只显示CHINESE到CZECH之间的语言
        int minIndex = SystemSettingConfigEnum.LanguageMode.CHINESE.ordinal();
        int maxIndex = SystemSettingConfigEnum.LanguageMode.CZECH.ordinal();

        // Languages are offered by the ordinal range CHINESE to CZECH inclusive; constants outside
        // it are not offered.
        for (int i = minIndex; i <= maxIndex; i++) {
            PopItemBean onePopItemBean = new PopItemBean(languageModes[i].getName(), languageModes[i].getValue(), languageModes[i].ordinal());
            languageModesPopItemBeanList.add(onePopItemBean);
        }

        return languageModesPopItemBeanList;
    }

    public List<PopItemBean> getVolumnList() {
        SoundMode[] soundModes = SoundMode.values();
        List<PopItemBean> soundModesPopItemBeanList = new ArrayList<>();
        for (int i = 0; i < soundModes.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(soundModes[i].getName(), soundModes[i].getValue(), soundModes[i].ordinal());
            soundModesPopItemBeanList.add(onePopItemBean);
        }
        return soundModesPopItemBeanList;
    }

    public List<PopItemBean> getDateFormatList() {
        DateFormatMode[] dateFormatModes = DateFormatMode.values();
        List<PopItemBean> dateFormatModesPopItemBeanList = new ArrayList<>();
        for (int i = 0; i < dateFormatModes.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(dateFormatModes[i].getName(), dateFormatModes[i].getValue(), dateFormatModes[i].ordinal());
            dateFormatModesPopItemBeanList.add(onePopItemBean);
        }
        return dateFormatModesPopItemBeanList;
    }

    public List<PopItemBean> getAutoLockList() {
        AutoLockScreenMode[] autoLockScreenModes = AutoLockScreenMode.values();
        List<PopItemBean> autoLockScreenModesPopItemBeanList = new ArrayList<>();
        for (int i = 0; i < autoLockScreenModes.length; i++) {
            PopItemBean onePopItemBean = new PopItemBean(autoLockScreenModes[i].getName(), autoLockScreenModes[i].getValue(), autoLockScreenModes[i].ordinal());
            autoLockScreenModesPopItemBeanList.add(onePopItemBean);
        }
        return autoLockScreenModesPopItemBeanList;
    }


    /**
     * 获取软件版本名称
     */
    public String getSoftwareVersionName() {
        // Version label: a fixed product prefix, then " T" on big screens or " S" otherwise, then
        // a fixed version number.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("NeoECG");
        if (Const.BIG_SCRREN) {
            stringBuilder.append(" T");
        } else {
            stringBuilder.append(" S");
        }
        stringBuilder.append(" V").append("1.1.7.8");
        return stringBuilder.toString();
    }

    /**
     * 根据心电设置的分析版本，显示软件的测量版本
     */
    public String getAnalysisVersionNameCurrent(boolean isAiEcg) {


        // AI results use the AI label. Otherwise the current isUseGlasgow setting picks either the
        // native GriBuildInfo version or the fixed traditional label.
        StringBuilder stringBuilder = new StringBuilder();

        if (isAiEcg) {
            stringBuilder.append("AIECG-SL");
            stringBuilder.append(" V1.0.0.0");
        } else {
            if (configBeanTemp.getSystemSettingBean().isUseGlasgow()) {
                stringBuilder.append("Glasgow");

                GriBuildInfo griBuildInfo = new GriBuildInfo();
                griBuildInfo.jGetBuildInfo();
                stringBuilder.append(String.format(" V%s", griBuildInfo.getVersion()));
            } else {
                stringBuilder.append("CWECG-SLA");
                stringBuilder.append(" V1.0.0.0");
            }
        }


        return stringBuilder.toString();
    }

    /**
     * 根据测量结果获取分析版本名称
     */
    public static String getAnalysisVersionName(EcgMacureResultEnum ecgMacureResultEnum) {

        StringBuilder stringBuilder = new StringBuilder();
        // Switching on a null enum throws NullPointerException; the MacureResultBean overload
        // checks for null first. Enum values not listed give an empty string.
        switch (ecgMacureResultEnum) {
            case TYPE_GLASGOW_RESULT:
                stringBuilder.append("Glasgow");
                // The native version is read on each call, as in the other two version methods.
                GriBuildInfo griBuildInfo = new GriBuildInfo();
                griBuildInfo.jGetBuildInfo();
                stringBuilder.append(String.format(" V%s", griBuildInfo.getVersion()));
                break;
            case TYPE_LOCAL_HRV_RESULT:
            case TYPE_LOCAL_TRADITIONAL_RESULT:
                stringBuilder.append("CWECG-SLA");
                stringBuilder.append(" V1.0.0.0");
                break;
            case TYPE_NET_AI:
            case TYPE_LOCAL_AI:
                stringBuilder.append("AIECG-SL");
                stringBuilder.append(" V1.0.0.0");
                break;
        }
        return stringBuilder.toString();

    }


    /**
     * 检查是否添加了心脏起搏器
     */
    public boolean checkIfAddPaceFlagCurrentPatient() {
        //设置是否开启起搏器模式
        boolean isPacemakerEnabledSetting = false;

        // Both conditions must hold: the pacemaker field is enabled in settings (the first
        // PACEMAKER entry decides) and the current patient is marked as having one. No current
        // patient gives false.
        List<PatientInfoConfigBean> configBeanList = configBeanTemp.getPatientInfoSettingBean().getPatientInfoConfigBeanList();
        for (PatientInfoConfigBean patientInfoConfigBean : configBeanList) {
            if (patientInfoConfigBean.getPatientInfoConfigType() == PatientInfoConfigType.PACEMAKER) {
                isPacemakerEnabledSetting = patientInfoConfigBean.isValue();
                break;
            }
        }

        //当前患者是否带有起搏器
        boolean isPatientWithPacemaker = false;
        // The current patient comes from PatientInfoManager, not from the configuration.
        PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
        if (null != patientInfoBean) {
            isPatientWithPacemaker = patientInfoBean.isPacemaker();
        }

        if (isPatientWithPacemaker && isPacemakerEnabledSetting) {
            return true;
        }
        return false;
    }


    /**
     * 恢复出厂设置
     */
    public void restoreFactorySetting(Activity tempActivity) {

        // The one-element array holds the dialog that the posted Runnable below dismisses. The
        // dialog is shown on the caller's thread before the work starts.
        final AlertDialog[] tempCompatDialog = {DialogSystemUtil.showProgressDialog(tempActivity, R.string.setting_text_sys_other_if_restore_factory_setting_ing, null)};
        // The reset runs on a ThreadManager worker in this order: default settings, patient
        // archives, ECG data, custom diagnoses, patient dictionary, MMKV, then local files. Only
        // after that are the UI update and the reboot posted.
        ThreadManager.execute(() -> {

            // Passing false keeps this step quiet (no toast, no login notification) and resets the
            // QTc formula to HODGES instead of keeping the current one.
            initDefaultValueConfig(tempActivity, false);

            //清空患者档案
            PatientInfoManager.initDefaultValueArchivesAll(BaseApplication.getInstance());


            //删除所有的心电数据
            PatientCaseManagerLocalImpl.getInstance().deleteData();

            //删除自定义诊断
            DiagnosisCustomLocalDao.deleteAllItem();

            //删除患者字典
            PatientDictionaryLocalImpl.deleteAllItem();

            MMKV.defaultMMKV().clearAll();


            //删除本地文件
            SdLocal.deleteAllFile(BaseApplication.getInstance().getApplicationContext());


            // The dialog is dismissed on the handler's thread, since this code runs on a worker
            // thread. Observers subscribed to the time key are called with null arguments.
            BaseApplication.commonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObserverManager.getInstance().notify("notify_update_system_time", null, null);
                    tempCompatDialog[0].dismiss();
                    ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_sys_other_if_restore_factory_setting_success);
                }
            }, 0);


            // The device reboots through a broadcast 2 seconds after cleanup is queued. The
            // application context is used so the task does not depend on an Activity still being
            // alive.
            BaseApplication.commonHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.rebotDeviceByBraodcast(BaseApplication.getInstance());
                }
            }, 1000 * 2);

        });


    }

    /**
     * Installs an OS update package on a worker thread. The ROM file in the download folder is
     * copied to the cache path, the download is deleted, and RecoverySystem then verifies and
     * installs it. A missing download shows a toast and stops.
     */
    public void installSystem() {

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                File cacheImgFolder = new File(SdLocal.getCacheImgFoler());
                // Anything already at the cache path is removed first; File.delete removes only a
                // plain file or an empty directory.
                if (cacheImgFolder.exists()) {
                    cacheImgFolder.delete();
                }
                // The source path is built from the app's download folder and a fixed ROM name.
                String upgradeNeoVerFilePath = SdLocal.getDownloadRomPath(BaseApplication.getInstance(), "NeoEcgRom");
                File upgradeFileTargetRom = new File(upgradeNeoVerFilePath);

                // The toast is posted to commonHandler because this code runs on a worker thread.
                if (!upgradeFileTargetRom.exists()) {
                    BaseApplication.commonHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(BaseApplication.getInstance(), R.string.setting_text_system_upgrade_file_notexist);
                        }
                    });

                    return;
                }
                // The File object below names a path, so after this copy it refers to the new
                // package.
                FileUtil.copyFile(upgradeNeoVerFilePath, SdLocal.getCacheImgFoler());
                // The download is deleted before verification, so a package that fails
                // verification no longer exists in the download folder.
                FileUtil.deleteFile(BaseApplication.getInstance(), upgradeFileTargetRom);
                try {
                    // verifyPackage throws when verification fails, so installPackage is reached
                    // only for a verified package; the progress callback is ignored.
                    RecoverySystem.verifyPackage(cacheImgFolder, new RecoverySystem.ProgressListener() {
                        @Override
                        public void onProgress(int progress) {
                        }
                    }, null);

                    // On success, installPackage reboots into recovery and does not return.
                    RecoverySystem.installPackage(BaseApplication.getInstance(), cacheImgFolder);
                } catch (Exception e) {
                    // Failures are only printed; the user sees no message.
                    e.printStackTrace();


                }


            }
        });
    }


    /**
     * 是否为热敏快速打印模式
     */
    public boolean isThermalPrintQuickMode() {
        // Fast mode counts only with the thermal printer.
        if (configBeanTemp.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL && configBeanTemp.getRecordSettingBean().getRecordMode() == RecordSettingConfigEnum.RecordMode.TYPE_FAST) {
            return true;
        }
        return false;
    }

    /**
     * 是否为热敏打印模式
     */
    public boolean isThermalPrintMode() {
        // True for thermal printing in any record mode.
        if (configBeanTemp.getRecordSettingBean().getPrintDeviceType() == RecordSettingConfigEnum.PrintDeviceType.THERMAL) {
            return true;
        }
        return false;
    }


    /**
     * 首页页面对象表更新，主要是解决主界面患者信息切换就清空问题
     */
    public void upDateMainTopData() {

        // Compares MainEcgManager's configuration, still used by the home screen, with the live
        // settings. Differences show only while MainEcgManager holds the previous settings;
        // newWriteConfig replaces them, so this must run before it.
        ConfigBean configBeanTempTemp = MainEcgManager.getInstance().getConfigBeanTemp();
        ConfigBean configBeanTemp = SettingManager.getInstance().getConfigBeanTemp();

        // Switching from manual ID entry to automatic numbering. A new archive with the next
        // serial number is prepared, converted to the new units, detached from any upload (upload
        // id "" and id -1), saved and announced.
        if (configBeanTempTemp.getPatientInfoSettingBean().getIdMakeType() == PatientSettingConfigEnum.IdMakeType.ID_INPUT
                && configBeanTemp.getPatientInfoSettingBean().getIdMakeType() == PatientSettingConfigEnum.IdMakeType.ID_SUMMATION) {
            // The archive comes from PatientInfoManager's automatic serial number, not from the
            // current patient.
            PatientInfoBean patientInfoBean = PatientInfoManager.getArchivesSerialNumberAuto();
            // Height and weight are converted; blood pressure only gets the new unit label.
            PatientInfoBean patientInfoBeanTemp = UpdatePatientInfohwUnit(patientInfoBean, configBeanTemp.getPatientInfoSettingBean().getHeightWeightUnit());
            patientInfoBeanTemp.setBpUnit(configBeanTemp.getPatientInfoSettingBean().getBloodPressureUnit());
            patientInfoBeanTemp.setUploadId("");
            // An id of -1 marks the archive as not yet stored.
            patientInfoBeanTemp.setId(-1L);

            // Unlike the unit-only branch, both ID-mode branches save the archive before
            // announcing it.
            PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(), patientInfoBeanTemp);
            ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBeanTemp);
        } else if (configBeanTempTemp.getPatientInfoSettingBean().getIdMakeType() == PatientSettingConfigEnum.IdMakeType.ID_SUMMATION
                && configBeanTemp.getPatientInfoSettingBean().getIdMakeType() == PatientSettingConfigEnum.IdMakeType.ID_INPUT) {
            // Switching to manual entry. The current patient keeps its data but loses its number,
            // upload id and row id (-1), and its ID mode is set to manual.
            PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
            // The number is cleared so the user types a new one.
            patientInfoBean.setPatientNumber("");
            patientInfoBean.setUploadId("");
            patientInfoBean.setId(-1L);
            patientInfoBean.setIdMakeType(PatientSettingConfigEnum.IdMakeType.ID_INPUT);


            PatientInfoBean patientInfoBeanTemp = UpdatePatientInfohwUnit(patientInfoBean, configBeanTemp.getPatientInfoSettingBean().getHeightWeightUnit());
            patientInfoBeanTemp.setBpUnit(configBeanTemp.getPatientInfoSettingBean().getBloodPressureUnit());

            PatientInfoManager.writeConfigArchives(BaseApplication.getInstance(), patientInfoBeanTemp);
            ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBeanTemp);
        } else {
            //---------测量单位有修改---------------------
            if (configBeanTempTemp.getPatientInfoSettingBean().getHeightWeightUnit() != configBeanTemp.getPatientInfoSettingBean().getHeightWeightUnit()
                    || configBeanTempTemp.getPatientInfoSettingBean().getBloodPressureUnit() != configBeanTemp.getPatientInfoSettingBean().getBloodPressureUnit()) {
                // Same ID mode but a changed unit. The current patient is converted and announced
                // but not saved here; blood pressure gets the new unit label without its value
                // being converted.
                PatientInfoBean patientInfoBean = PatientInfoManager.getInstance().getPatientInfoBeanCurrent();
                PatientInfoBean patientInfoBeanTemp = UpdatePatientInfohwUnit(patientInfoBean, configBeanTemp.getPatientInfoSettingBean().getHeightWeightUnit());
                patientInfoBeanTemp.setBpUnit(configBeanTemp.getPatientInfoSettingBean().getBloodPressureUnit());

                // Observers receive the converted patient as the third argument.
                ObserverManager.getInstance().notify("notify_main_archives_update", null, patientInfoBeanTemp);
            }
        }
    }

    /**
     * 血压单位转换
     */
    public PatientInfoBean UpdatePatientInfoBloodUnit(PatientInfoBean patientInfoBean, BloodPressureUnit bloodPressureUnit) {

        // Converts a "systolic/diastolic" text between mmHg and kPa and sets the unit. With no
        // reading, local mode just records the target unit; network mode first sets mmHg and then
        // goes on to the conversion below.
        if (patientInfoBean.getBloodPressure() == null) {
            boolean isNetDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
            // In network mode the unit is reset to mmHg, and processing continues because there is
            // no return in this branch.
            if (isNetDiagnosisMode) {
                patientInfoBean.setBpUnit(PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG);
            } else {
                // Local mode with no reading keeps the target unit and returns at once.
                patientInfoBean.setBpUnit(bloodPressureUnit);
                return patientInfoBean;
            }
        }


        // A patient with no unit recorded skips both branches and simply takes the target unit.
        if (patientInfoBean.getBpUnit() != null && bloodPressureUnit == PatientSettingConfigEnum.BloodPressureUnit.UNIT_MMHG) {//现在选择的是毫米汞柱
            //原来也是毫米汞柱
            if (patientInfoBean.getBpUnit() == bloodPressureUnit) {
                patientInfoBean.setBpUnit(bloodPressureUnit);
                return patientInfoBean;
            } else {  //原来是千帕
                String bloodPressureString = patientInfoBean.getBloodPressure();
                if (!TextUtils.isEmpty(bloodPressureString)) {
                    // Only a value with exactly two parts is converted, e.g. "16/10" in kPa
                    // becomes kPa2mmHg("16") + "/" + kPa2mmHg("10"). Any other text is kept as it
                    // is, while the unit still changes.
                    String[] bloodPressureArray = bloodPressureString.split("/");
                    if (bloodPressureArray.length == 2) {
                        bloodPressureString = UnitConversionUtil.kPa2mmHg(bloodPressureArray[0]) + "/" + UnitConversionUtil.kPa2mmHg(bloodPressureArray[1]);
                    }
                }
                patientInfoBean.setBloodPressure(bloodPressureString);
                patientInfoBean.setBpUnit(bloodPressureUnit);
                return patientInfoBean;
            }
        } else if (patientInfoBean.getBpUnit() != null && bloodPressureUnit == PatientSettingConfigEnum.BloodPressureUnit.UNIT_KPA) {// 选择的是千帕
            //原来也是千帕
            if (patientInfoBean.getBpUnit() == bloodPressureUnit) {
                patientInfoBean.setBpUnit(bloodPressureUnit);
                return patientInfoBean;
            } else {  //原来是毫米汞柱
                String bloodPressureString = patientInfoBean.getBloodPressure();

                if (!TextUtils.isEmpty(bloodPressureString)) {
                    // Reverse direction with the same two-part rule, through mmHg2kPa.
                    String[] bloodPressureArray = bloodPressureString.split("/");
                    if (bloodPressureArray.length == 2) {
                        bloodPressureString = UnitConversionUtil.mmHg2kPa(bloodPressureArray[0]) + "/" + UnitConversionUtil.mmHg2kPa(bloodPressureArray[1]);
                    }
                }
                patientInfoBean.setBloodPressure(bloodPressureString);
                patientInfoBean.setBpUnit(bloodPressureUnit);
                return patientInfoBean;
            }
        }


        //原来单位未知 只能保存当前设置--------------------------
        patientInfoBean.setBpUnit(bloodPressureUnit);
        // The value is not changed when the old unit is unknown.
        return patientInfoBean;
    }

    /**
     * 身高体重单位转换
     *
     * @param desHeightWeightUnit 目标单位
     */
    public PatientInfoBean UpdatePatientInfohwUnit(PatientInfoBean patientInfoBean, HeightWeightUnit desHeightWeightUnit) {
        // Converts height and weight between cm/kg and inch/lb and records the target unit. Values
        // must be integer strings: Integer.parseInt throws on text such as "170.5", and nothing
        // catches it.
        if (patientInfoBean.getHwUnit() == null) {
            // With no unit recorded, local mode just records the target; network mode treats the
            // values as cm/kg and converts them if the target differs.
            boolean isNetDiagnosisMode = SettingManager.getInstance().isNetDiagnosisMode();
            if (isNetDiagnosisMode) {
                patientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);
            } else {
                patientInfoBean.setHwUnit(desHeightWeightUnit);
                return patientInfoBean;
            }

        }

        // cm/kg source: an equal target returns unchanged, otherwise both values go through
        // cm2inch and kg2lb.
        if (patientInfoBean.getHwUnit() != null && patientInfoBean.getHwUnit() == PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG) {//传递过来的是厘米/公斤
            if (patientInfoBean.getHwUnit() == desHeightWeightUnit) {
                patientInfoBean.setHwUnit(desHeightWeightUnit);
                return patientInfoBean;
            } else {//目标单位是英寸/磅
                String heightString = patientInfoBean.getHeight();
                String weightString = patientInfoBean.getWeight();

                String height = heightString;
                String weight = weightString;
                if (!TextUtils.isEmpty(heightString)) {
                    // Height and weight convert independently; an empty one stays empty.
                    height = String.valueOf(UnitConversionUtil.cm2inch(Integer.parseInt(heightString)));
                }
                if (!TextUtils.isEmpty(weightString)) {
                    weight = String.valueOf(UnitConversionUtil.kg2lb(Integer.parseInt(weightString)));
                }
                patientInfoBean.setHeight(height);
                patientInfoBean.setWeight(weight);
                patientInfoBean.setHwUnit(desHeightWeightUnit);
                return patientInfoBean;
            }
        } else if (patientInfoBean.getHwUnit() != null && patientInfoBean.getHwUnit() == PatientSettingConfigEnum.HeightWeightUnit.UNIT_INCH_LB) {
            //传递过来的是英寸/磅
            if (patientInfoBean.getHwUnit() == desHeightWeightUnit) {
                // inch/lb source with an equal target: values stay as they are.
                patientInfoBean.setHwUnit(desHeightWeightUnit);
                return patientInfoBean;
            } else {//目标单位是厘米/公斤
                String heightString = patientInfoBean.getHeight();
                String weightString = patientInfoBean.getWeight();
                String height = heightString;
                String weight = weightString;
                if (!TextUtils.isEmpty(heightString)) {
                    // inch2cm and lb2kg convert the other way, e.g. a height of 70 becomes
                    // inch2cm(70).
                    height = String.valueOf(UnitConversionUtil.inch2cm(Integer.parseInt(heightString)));
                }
                if (!TextUtils.isEmpty(weightString)) {
                    weight = String.valueOf(UnitConversionUtil.lb2kg(Integer.parseInt(weightString)));
                }

                patientInfoBean.setHeight(height);
                patientInfoBean.setWeight(weight);
                patientInfoBean.setHwUnit(desHeightWeightUnit);
                return patientInfoBean;

            }
        }
        //原来的单位不知道 ，直接保存
        patientInfoBean.setHwUnit(desHeightWeightUnit);
        // Reached only when the recorded unit is neither of the two known units.
        return patientInfoBean;
    }


    /**
     * 根据UniqueCodeType设置对应的字段
     */
    public PatientInfoBean setUniqueCodeTypeValueStr(PatientInfoBean patientInfoBean, String textContent) {
        // Reads the unique code type from MainEcgManager's configuration, not from configBeanTemp,
        // so it follows the home screen's settings. A type not listed leaves the patient
        // unchanged.
        UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();

        switch (uniqueCodeType) {
            case UNIQUE_CODE_ID:
                patientInfoBean.setPatientNumber(textContent);
                break;
            case UNIQUE_CODE_INPATIENT_NO:
                patientInfoBean.setInPatientNo(textContent);
                break;
            case UNIQUE_CODE_OUTPATIENT_NO:
                patientInfoBean.setOutPatientNo(textContent);
                break;
            case UNIQUE_CODE_CASE_NO:
                patientInfoBean.setMedicalRecordNo(textContent);
                break;
            case UNIQUE_CODE_PE_NO:
                patientInfoBean.setPhysicalNumber(textContent);
                break;
            case UNIQUE_CODE_REGISTER_NO:
                patientInfoBean.setRegisterNo(textContent);
                break;
            case UNIQUE_CODE_CHECK_NO:
                patientInfoBean.setCheckNo(textContent);
                break;
        }
        return patientInfoBean;
    }

    /**
     * 根据UniqueCodeType获取
     */
    public String getUniqueCodeTypeValueStr(PatientInfoBean patientInfoBean) {
        // A tab stands for "no value", so callers that trim see an empty string;
        // getMustInputMessage relies on this for the patient ID check.
        String patientNumber = "\t";
        UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();

        // A null unique code type makes this switch throw NullPointerException.
        switch (uniqueCodeType) {
            case UNIQUE_CODE_ID:
                if (patientInfoBean.getPatientNumber() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getPatientNumber();
                }
                break;
            case UNIQUE_CODE_INPATIENT_NO:
                if (patientInfoBean.getInPatientNo() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getInPatientNo();
                }
                break;
            case UNIQUE_CODE_OUTPATIENT_NO:
                if (patientInfoBean.getOutPatientNo() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getOutPatientNo();
                }
                break;
            case UNIQUE_CODE_CASE_NO:
                if (patientInfoBean.getMedicalRecordNo() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getMedicalRecordNo();
                }
                break;
            case UNIQUE_CODE_PE_NO:
                if (patientInfoBean.getPhysicalNumber() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getPhysicalNumber();
                }
                break;
            case UNIQUE_CODE_REGISTER_NO:
                if (patientInfoBean.getRegisterNo() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getRegisterNo();
                }
                break;
            case UNIQUE_CODE_CHECK_NO:
                if (patientInfoBean.getCheckNo() == null) {
                    patientNumber = "\t";
                } else {
                    patientNumber = patientInfoBean.getCheckNo();
                }
                break;
        }
        return patientNumber;
    }


    /**
     * 显示首页上条码类型 例如:条码:test111
     */
    public String getUniqueCodeTypeStr(PatientInfoBean patientInfoBean) {
        String uniqueCodeTypeStr = "";
        Context context = BaseApplication.getInstance();
        UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();

        // Builds "label:value" for the home header from the type in MainEcgManager's
        // configuration; a null field gives "label:".
        switch (uniqueCodeType) {
            case UNIQUE_CODE_ID:
                // The label is a string resource, so it follows the app's current language.
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_id), (patientInfoBean.getPatientNumber() == null) ? "" : patientInfoBean.getPatientNumber());
                break;
            case UNIQUE_CODE_INPATIENT_NO:
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_inpatientno), (patientInfoBean.getInPatientNo() == null) ? "" : patientInfoBean.getInPatientNo());
                break;
            case UNIQUE_CODE_OUTPATIENT_NO:
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_outpatientno), (patientInfoBean.getOutPatientNo() == null) ? "" : patientInfoBean.getOutPatientNo());
                break;
            case UNIQUE_CODE_CASE_NO:
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.print_export_patient_number), (patientInfoBean.getMedicalRecordNo() == null) ? "" : patientInfoBean.getMedicalRecordNo());
                break;
            case UNIQUE_CODE_PE_NO:
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_testno), (patientInfoBean.getPhysicalNumber() == null) ? "" : patientInfoBean.getPhysicalNumber());
                break;
            case UNIQUE_CODE_REGISTER_NO:
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_registerno), (patientInfoBean.getRegisterNo() == null) ? "" : patientInfoBean.getRegisterNo());
                break;
            case UNIQUE_CODE_CHECK_NO:
                uniqueCodeTypeStr = String.format("%s:%s", context.getString(R.string.usercenter_text_patientinfo_checkno), (patientInfoBean.getCheckNo() == null) ? "" : patientInfoBean.getCheckNo());
                break;
        }
        return uniqueCodeTypeStr;
    }

    /**
     * 例如:条码
     */
    public String getUniqueCodeTypeTitleStr(PatientInfoBean patientInfoBean) {
        String uniqueCodeTypeStr = "";
        Context context = BaseApplication.getInstance();
        // Label only, from the same type; the patient argument is not read.
        UniqueCodeType uniqueCodeType = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType();
        switch (uniqueCodeType) {
            case UNIQUE_CODE_ID:
                uniqueCodeTypeStr = context.getResources().getString(R.string.usercenter_text_patientinfo_id);
                break;
            case UNIQUE_CODE_INPATIENT_NO:
                uniqueCodeTypeStr = context.getResources().getString(R.string.usercenter_text_patientinfo_inpatientno);
                break;
            case UNIQUE_CODE_OUTPATIENT_NO:
                uniqueCodeTypeStr = context.getResources().getString(R.string.usercenter_text_patientinfo_outpatientno);
                break;
            case UNIQUE_CODE_CASE_NO:
                uniqueCodeTypeStr = context.getResources().getString(R.string.print_export_patient_number);
                break;
            case UNIQUE_CODE_PE_NO:
                uniqueCodeTypeStr = context.getResources().getString(R.string.usercenter_text_patientinfo_testno);
                break;
            case UNIQUE_CODE_REGISTER_NO:
                uniqueCodeTypeStr = context.getResources().getString(R.string.usercenter_text_patientinfo_registerno);
                break;
            case UNIQUE_CODE_CHECK_NO:
                uniqueCodeTypeStr = context.getResources().getString(R.string.usercenter_text_patientinfo_checkno);
                break;
        }
        return uniqueCodeTypeStr;


    }

    /**
     * 转换成厘米/公斤
     */
    public PatientInfoBean convertHeight2cmkg(PatientInfoBean desPatientInfoBean) {
        // Converts only when both height and weight are present. Any unit other than UNIT_CM_KG,
        // including none, is read as inch/lb: "70" and "150" go through inch2cm and lb2kg, and the
        // unit becomes cm/kg.
        if (desPatientInfoBean.getHeight() != null && desPatientInfoBean.getWeight() != null && !TextUtils.isEmpty(desPatientInfoBean.getWeight()) && !TextUtils.isEmpty(desPatientInfoBean.getHeight())) {
            if (desPatientInfoBean.getHwUnit() == PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG) {
                return desPatientInfoBean;
            } else {
                int height = UnitConversionUtil.inch2cm(Integer.parseInt(desPatientInfoBean.getHeight()));
                int weight = UnitConversionUtil.lb2kg(Integer.parseInt(desPatientInfoBean.getWeight()));
                desPatientInfoBean.setHeight(String.valueOf(height));
                desPatientInfoBean.setWeight(String.valueOf(weight));
                desPatientInfoBean.setHwUnit(PatientSettingConfigEnum.HeightWeightUnit.UNIT_CM_KG);
                return desPatientInfoBean;
            }
        }
        return desPatientInfoBean;


    }

    public void closeDeviceDialog() {
        // With no current activity, no dialog appears and the device stays on.
        final Activity currentActivity = ActivityManager.getInstance().currentActivity();
        if (null == currentActivity) return;
        // Cancel has an empty listener, so it only closes the dialog.
        DialogSystemUtil.alertTip(currentActivity, R.string.app_tip, R.string.app_close_device_message,

                R.string.usercenter_text_patientinfo_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, R.string.app_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The 500 ms pause runs on the thread that delivers the click, before
                            // the shutdown is handed to a worker.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The activity argument is passed on, but shutdown itself runs off the
                        // click thread.
                        closeDevice(currentActivity);
                    }
                }

        );
    }

    public void closeDevice(Activity activity) {
        // Runs on a ThreadManager worker, so the caller returns at once.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Sampling is stopped before power-off is requested.
                JniSample.getInstance().sampleStop();
                Util.closeDeviceByReflect();
            }
        });
    }


    public void setDeviceType(int deviceType) {
        // The value is stored first; then the matching transport is started and the other one
        // stopped. Values other than 1 and 2 are only stored.
        this.deviceType = deviceType;
        switch (deviceType) {
            case 1  :
                // Classic discovery is cancelled before the BLE scan starts, so only one kind of
                // search runs.
                BtManager.getBtManager().cancelDiscovery();
                NlsBleManager.getInstance().startFineScanToConnect();
                break;
            case 2:
                //SPP蓝牙
                NlsBleManager.getInstance().stopScan();

                // Classic discovery starts only when Bluetooth is enabled and an address was saved
                // under "bluetooth_device_address"; BtManager is told to auto-connect to that
                // address.
                boolean isOpenSettingBluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
                // MMKV is read directly here, so the saved address survives a configuration reset
                // only until MMKV is cleared.
                String bluetoothADdressCurrent = MMKV.defaultMMKV().getString("bluetooth_device_address", "");
                if (isOpenSettingBluetooth) {
                    if (!TextUtils.isEmpty(bluetoothADdressCurrent)) {
                        BtManager.getBtManager().cancelDiscovery();
                        BtManager.getBtManager().setAutoConnectAddress(bluetoothADdressCurrent);
                        BtManager.getBtManager().startDiscovery();
                    }
                }
                break;
        }
    }

    public int getDeviceType() {
        return deviceType;
    }

    public CustomBleEventObserver getCustomBleEventObserver() {
        return customBleEventObserver;
    }

    /**
     * 获取文件名参数列表
     */
    public List<FilenameParameterBean> getFilenameParameterList() {
        // Returns every filename parameter, all unselected; last name is left out when the app
        // language is simplified Chinese.
        FilenameParameter[] filenameParameters = FilenameParameter.values();
        List<FilenameParameterBean> filenameParameterBeanList = new ArrayList<>();
        for (int i = 0; i < filenameParameters.length; i++) {
            // The language is checked for each item, not once before the loop.
            if (filenameParameters[i] != FilenameParameter.LastName || !LanguageSettingUtil.getInstance(BaseApplication.getInstance()).isChineseSimple()) {
                FilenameParameterBean item = new FilenameParameterBean(filenameParameters[i], false);
                filenameParameterBeanList.add(item);
            }
        }
        return filenameParameterBeanList;
    }


    public String getFileNameFormat(List<FilenameParameterBean> filenameParameterList) {
        // Joins the names with "_", so A, B, C gives "A_B_C". The first entry is always used;
        // later LastName entries are skipped in simplified Chinese. Null or empty input gives "".
        if (filenameParameterList == null || filenameParameterList.size() == 0) return "";
        StringBuilder filenameFormat = new StringBuilder(filenameParameterList.get(0).getName());
        for (int i = 1; i < filenameParameterList.size(); i++) {
            // The first entry is not checked by this filter.
            if (filenameParameterList.get(i).getFilenameParameter() != FilenameParameter.LastName || !LanguageSettingUtil.getInstance(BaseApplication.getInstance()).isChineseSimple()) {
                filenameFormat.append("_" + filenameParameterList.get(i).getName());
            }
        }

        return filenameFormat.toString();

    }

    /**
     * 设置HL7权限根据UDI
     */
    public static void setHl7AuthorizeStateByUdi(Context context, String udi) {
        // Decides the HL7 licence state from a device UDI, but only while the stored state is
        // still DEFAULT, so the first decision is kept. An empty UDI writes nothing.
        if (TextUtils.isEmpty(udi)) return;
        if (AppConfig.getConfigInt(context, "appconfighl7state", AuthorizeStateGlasgow.DEFAULT.ordinal())
                == AuthorizeStateGlasgow.DEFAULT.ordinal()) {
            // The UDI needs at least 61 characters. Characters 48–51 form a type code and index 60
            // holds one more character; the state becomes AUTHORIZED when that character is not
            // 'C' or the type code is one of the four listed. Otherwise, or when the UDI is
            // shorter, it becomes UNAUTHORIZED.
            if (udi.length() >= 61) {
                // udiOffset index 12 is UDI index 60, the last character of a 61-character UDI.
                String udiOffset = udi.substring(48);
                String udiType = udiOffset.substring(0, 4);
                if ((udiOffset.charAt(12) != 'C') || (
                        udiType.equals("T120") || udiType.equals("S120")
                                || udiType.equals("PS12") || udiType.equals("PT12"))) {
                    AppConfig.setConfig(context, "appconfighl7state", AuthorizeStateGlasgow.AUTHORIZED.ordinal());
                    return;
                }
            }
            // Reached for short UDIs and for a 'C' at index 60 with another type code.
            AppConfig.setConfig(context, "appconfighl7state", AuthorizeStateGlasgow.UNAUTHORIZED.ordinal());
        }
    }

    /**
     * 设置SCP权限根据UDI
     */
    public static void setScpAuthorizeStateByUdi(Context context, String udi) {
        // Same UDI rule as setHl7AuthorizeStateByUdi, written to the SCP state.
        if (TextUtils.isEmpty(udi)) return;
        if (AppConfig.getConfigInt(context, "appconfigscpstate", AuthorizeStateGlasgow.DEFAULT.ordinal())
                == AuthorizeStateGlasgow.DEFAULT.ordinal()) {
            if (udi.length() >= 61) {
                String udiOffset = udi.substring(48);
                String udiType = udiOffset.substring(0, 4);
                if ((udiOffset.charAt(12) != 'C') || (
                        udiType.equals("T120") || udiType.equals("S120")
                                || udiType.equals("PS12") || udiType.equals("PT12"))) {
                    AppConfig.setConfig(context, "appconfigscpstate", AuthorizeStateGlasgow.AUTHORIZED.ordinal());
                    return;
                }
            }
            AppConfig.setConfig(context, "appconfigscpstate", AuthorizeStateGlasgow.UNAUTHORIZED.ordinal());
        }
    }

    /**
     * 设置Glasgow权限根据UDI
     */
    public static void setGlasgowAuthorizeStateByUdi(Context context, String udi) {
        // Same UDI rule again, written to the licence state that isGlassgoAuth reads.
        if (TextUtils.isEmpty(udi)) return;
        if (AppConfig.getConfigInt(context, "appConfigGlasgowState", AuthorizeStateGlasgow.DEFAULT.ordinal())
                == AuthorizeStateGlasgow.DEFAULT.ordinal()) {
            if (udi.length() >= 61) {
                String udiOffset = udi.substring(48);
                String udiType = udiOffset.substring(0, 4);
                if ((udiOffset.charAt(12) != 'C') || (
                        udiType.equals("T120") || udiType.equals("S120")
                                || udiType.equals("PS12") || udiType.equals("PT12"))) {
                    AppConfig.setConfig(context, "appConfigGlasgowState", AuthorizeStateGlasgow.AUTHORIZED.ordinal());
                    return;
                }
            }
            AppConfig.setConfig(context, "appConfigGlasgowState", AuthorizeStateGlasgow.UNAUTHORIZED.ordinal());
        }
    }


    /*** 是否修改生日 可能用户修改了生日  年龄根据生日自动计算，如果修改了生日则标记为true*/
    public boolean isChangeBirthDay() {
        // Plain flag; this class only stores it for callers.
        return isChangeBirthDay;
    }

    public void setChangeBirthDay(boolean changeBirthDay) {
        isChangeBirthDay = changeBirthDay;
    }


    /**
     * 检查必填项，返回提示信息
     *
     * @param patientInfoBean 患者信息对象
     * @param context         上下文
     * @return 提示信息，全部已填时为 null
     */
    public String getMustInputMessage(Context context, PatientInfoBean patientInfoBean) {
        // Returns the text for one missing required field plus the "cannot be empty" suffix, or
        // null when every required field is filled. Most missing fields only set the message, so
        // the last missing one in list order wins; a missing ID number returns at once with its
        // own full message.
        String mustInputMessage = null;
        List<ChoiceBean> choicePatientInfoMustInputList = SettingManager.getInstance().getChoicePatientInfoMustInputList();
        // The stored list only gates the loop. The checks run over the choices from
        // getChoicePatientInfoMustInputList, which omit last name in Chinese mode.
        List<PatientInfoConfigMustBean> patientInfoConfigMustBeanList = SettingManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getPatientInfoConfigMustBeanList();
        if (patientInfoConfigMustBeanList != null) {

            for (ChoiceBean choiceBean : choicePatientInfoMustInputList) {
                if (choiceBean.isChecked()) {

                    // requireNonNull throws if a choice's value does not map back to a must-input
                    // type.
                    switch (Objects.requireNonNull(PatientInfoConfigMustType.getByValue(choiceBean.getEnumType()))) {
                        case ID_NUMBER:
                            // An empty ID number ends the method here, ahead of any field checked
                            // later.
                            if (patientInfoBean.getIdNumber() == null || TextUtils.isEmpty(patientInfoBean.getIdNumber())) {
                                PatientInfoConfigMustType.ID_NUMBER.getName();
                                return context.getString(R.string.usercenter_text_patientinfo_idcard_empty);//身份证号不能为空
                            }
                            break;
                        // Last name is checked against the same archive name as first name and is
                        // reported only outside simplified Chinese.
                        case LAST_NAME:
                            if (TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                                //英文          中文简体
                                boolean isChineseSimple = LanguageSettingUtil.getInstance(context).isChineseSimple();
                                if (!isChineseSimple) {
                                    mustInputMessage = PatientInfoConfigMustType.LAST_NAME.getName();//患者姓名不能为空
                                }
                            }
                            break;

                        case PATIENT_ID:
                            // The tab returned for a missing code trims to empty, so it counts as
                            // missing; the message names the unique code type from
                            // MainEcgManager's configuration.
                            if (patientInfoBean == null || TextUtils.isEmpty(SettingManager.getInstance().getUniqueCodeTypeValueStr(patientInfoBean).trim())) {
                                mustInputMessage = MainEcgManager.getInstance().getConfigBeanTemp().getPatientInfoSettingBean().getUniqueCodeType().getName();//患者ID/住院号/门诊号/检查号不能为空
                            }
                            break;

                        case FIRST_NAME:
                            // First and last name both read the single archive name field.
                            if (TextUtils.isEmpty(patientInfoBean.getArchivesName())) {
                                //英文          中文简体
                                boolean isChineseSimple = LanguageSettingUtil.getInstance(context).isChineseSimple();
                                if (isChineseSimple) {
                                    mustInputMessage = context.getString(R.string.usercenter_text_patientinfo_name);
                                } else {
                                    mustInputMessage = PatientInfoConfigMustType.FIRST_NAME.getName();//患者姓名不能为空
                                }
                            }
                            break;
                        // Age is required as text; its value is not checked for format.
                        case AGE:
                            if (patientInfoBean.getAge() == null || TextUtils.isEmpty(patientInfoBean.getAge())) {
                                mustInputMessage = PatientInfoConfigMustType.AGE.getName();//年龄不能为空
                            }
                            break;
                        case SEX:
                            if (patientInfoBean.getSex() == null || TextUtils.isEmpty(patientInfoBean.getSex())) {
                                mustInputMessage = PatientInfoConfigMustType.SEX.getName();//性别不能为空
                            }
                            break;
                        case BIRTHDATE:
                            if (patientInfoBean.getBirthdate() == null || TextUtils.isEmpty(patientInfoBean.getBirthdate())) {
                                mustInputMessage = PatientInfoConfigMustType.BIRTHDATE.getName();//出生年月不能为空
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // The suffix is added once, to whichever field message won.
        if (mustInputMessage != null) {
            mustInputMessage += context.getString(R.string.usercenter_text_patientinfo_unable_empty);//不能为空
        }

        return mustInputMessage;
    }


    /**
     * 播放AIECG分析完成
     */
    public void playAiAnalysisCompleted() {
        // Each completion sound is gated by its own setting flag; playAudio picks the clip by
        // language.
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().isOpenaiAnalysisCompletedAudio()) {
            playAudio("ai_analysis_completed");
        }
    }

    /**
     * 播放数据上传完成
     */
    public void playDataUploaded() {
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().isOpenDataUploadedAudio()) {
            playAudio("data_uploaded");
        }
    }

    /**
     * 播放诊断完成
     */
    public void playDiagnosisCompleted() {
        if (SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().isOpenDiagnosisCompletedAudio()) {
            playAudio("diagnosis_completed");
        }
    }


    /**
     * 播放声音
     *
     * @param voiceName 声音名称
     */
    public void playAudio(String voiceName) {

        //设置的语言
        String language = SettingManager.getInstance().getConfigBeanTemp().getSystemSettingBean().getLanguageMode().getValue().toString();
        //是否是中文环境
        boolean isChineseMode = LanguageSettingUtil.isChineseMode(language);

        // Spoken clips play only in Chinese language mode. In every other language, and for
        // unknown names in Chinese, the lead-off sound plays instead.
        if (isChineseMode) {
            switch (voiceName) {
                case "ai_analysis_completed":
                    SoundPoolHelper.getInstance().playAiAnalysisCompleted();
                    break;
                case "data_uploaded":
                    SoundPoolHelper.getInstance().playDataUploaded();
                    break;
                case "diagnosis_completed":
                    SoundPoolHelper.getInstance().playDiagnosisCompleted();
                    break;
                default:
                    SoundPoolHelper.getInstance().playEcgLeadOff();
                    break;
            }
        } else {
            SoundPoolHelper.getInstance().playEcgLeadOff();
        }

    }


    /**
     * 获取进阶项目列表
     */
    public List<ChoiceBean> getAdvanceProjectList() {
        // Returns every advanced project, all unchecked, with the ordinal in both numeric fields.
        AdvancedProject[] advancedProjects = AdvancedProject.values();
        List<ChoiceBean> advanceProjectChoiceBeanList = new ArrayList<>();
        for (AdvancedProject advancedProject : advancedProjects) {
            ChoiceBean choiceBean = new ChoiceBean(false, advancedProject.getName(), advancedProject.ordinal(), advancedProject.ordinal());
            advanceProjectChoiceBeanList.add(choiceBean);
        }
        return advanceProjectChoiceBeanList;
    }


    /**
     * 初始化patientInfoConfigBean
     */
    public List<PatientInfoConfigBean> initDefaultPatientInfoConfigList() {

        // Differs from the list in initDefaultValueConfig: patient source is not in the enabled
        // set here, so it starts disabled.
        List<PatientInfoConfigBean> patientInfoConfigBeanList = new ArrayList<>();
        PatientInfoConfigBean patientInfoConfigBean;
        // One entry per PatientInfoConfigType, in declaration order.
        for (PatientInfoConfigType patientInfoConfigType : PatientInfoConfigType.values()) {

            switch (patientInfoConfigType) {
                case BED_NUMBER:
                case PACEMAKER:
                case INSPECT_ITEM:
                case ADVANCE_PROJECT:
                    patientInfoConfigBean = new PatientInfoConfigBean(true, patientInfoConfigType);
                    break;
                default:
                    patientInfoConfigBean = new PatientInfoConfigBean(false, patientInfoConfigType);
                    break;
            }

            patientInfoConfigBeanList.add(patientInfoConfigBean);
        }

        return patientInfoConfigBeanList;
    }


    /**
     * 解析7寸屏幕类型
     */
    void process7inScreen() {
        // Reads the screen-type system property. The value 1 turns off both BIG_SCRREN and thermal
        // printing; other values are recorded in Const.appSystemScreen without changing those
        // flags.
        String strSystemScreen = "";
        try {
            strSystemScreen = SystemPropertiesProxy.getInstance().get("com.welsanex.SmartEcg.screen", "");
            KLog.d("mo-li systemScreen", strSystemScreen);
        } catch (Exception e) {
            KLog.e(Log.getStackTraceString(e));
        }

        // An empty or unreadable property leaves every Const flag as it was.
        if (!TextUtils.isEmpty(strSystemScreen)) {
            Const.appSystemScreen = Util.parseInt(strSystemScreen);
            if (Const.appSystemScreen == 1) {
                Const.BIG_SCRREN = false;
                Const.SUPPORT_THERMAL_PRINT = false;
            }
            KLog.d(String.format("系统新旧7寸屏幕 %s", Const.appSystemScreen));
        } else {
            KLog.d("默认新旧7寸屏幕判断为空");
        }
    }

    /**
     * Maps RSSI in dBm to a bar level where 1 is the strongest: 0 to −50 gives 1, −51 to −70 gives
     * 2, −71 to −80 gives 3, −81 to −100 gives 4, and anything below −100 or above 0 gives 5. For
     * example, −65 gives 2.
     */
    public static int getLevel(int rssi) {
        int level = 5;
        if (rssi <= 0 && rssi >= -50) {
            level = 1;
        } else if (rssi < -50 && rssi >= -70) {
            level = 2;
        } else if (rssi < -70 && rssi >= -80) {
            level = 3;
        } else if (rssi < -80 && rssi >= -100) {
            level = 4;
        }
        return level;
    }







}
