/*
 * Runs one-time app startup: it sets up crash reporting, network time, MMKV storage and saved
 * settings, then loads the stored ConfigBean. If that read throws, or a required section is
 * missing, it rebuilds the stored config from defaults. initApp then adjusts several settings,
 * hands the bean to SettingManager and runs version bookkeeping with database backup and restore.
 * It also installs a WebView provider by reflection and passes a copy of the config and the
 * current patient record to MainEcgManager. MMKV must be initialized before the upgrade flag is
 * read, and the config must be adjusted before it is handed on.
 */
package com.zalvanor.manager;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.Valrofen.OmniEcg.jni.JniTraditionalAnalysis;
import com.beldenex.entity.PatientInfoBean;
import com.beldenex.manager.PatientInfoManager;
import com.beldenex.manager.localimpl.PatientCaseDaoLocal;
import com.common.manager.AppManager;
import com.dallatec.manager.DetectManager;
import com.instacart.library.truetime.TrueTime;
import com.kongzue.dialog.util.DialogSettings;
import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.FileUtil;
import com.lib.common.util.SdkVersionUtil;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.AudioMngHelper;
import com.lib.common.utils.DBHelper;
import com.lib.common.utils.RssiUtil;
import com.lib.common.utils.ScreenUtil;
import com.lib.common.utils.SerializableUtils;
import com.lib.common.utils.SoundPoolHelper;
import com.lib.common.utils.Util;
import com.login.manager.LoginManager;
import com.main.R;
import com.main.manager.MainEcgManager;
import com.main.utils.SdLocal;
import com.main.utils.Utils;
import com.taltarex.backentity.ConfigBean;
import com.taltarex.backentity.SystemSettingBean;
import com.taltarex.entity.dictionary.AuthorizeStateGlasgow;
import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.dictionary.SystemSettingConfigEnum;
import com.taltarex.manager.SettingManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <pre>
 * desc    : 应用初始化
 * </pre>
 */
public class AppStartManager {

    /**
     * 初始化application。
     *
     * @param context
     */
    public static void initApp(Context context) {
        ///bugly初始化
        CrashReport.initCrashReport(context, "4f6a22598e", true);
        //检查一下这台机器是否是检验科的机子
        PatientInfoManager.getInstance().readCheckOffice(context);
        // Any failure to sync network time is swallowed, so startup goes on without it.
        try {
            TrueTime.build().initialize();
        } catch (Exception e) {
        }
        // MMKV has to be initialized before defaultMMKV() is used on the next line.
        MMKV.initialize(context);
        // The upgrade flag is cleared before the reboot broadcast, so the reboot happens only once
        // rather than on every later start.
        if (MMKV.defaultMMKV().getBoolean("setting_app_upgrade", false)) {
            MMKV.defaultMMKV().encode("setting_app_upgrade", false);
            Util.rebotDeviceByBraodcast(context);
        }
        //读取存储的设置
        SettingManager.getInstance().init(context);
        AudioMngHelper.getInstance().init(context);

        //是否第一次使用
        boolean appFirstUse = AppConfig.getConfigBoolean(context, "appFirstUse",
                true);
        AudioMngHelper.getInstance().init(context);
        // initAppConfigSetting stores appFirstUse as false, but this local copy stays true, so the
        // first-use block near the end of initApp still runs in this launch.
        if (appFirstUse) {
            //第一次启动app读取配置表
            initAppConfigSetting(context);
        }
        deleteUpgradeFile(context);

        // Stays null unless one of the reads below returns a bean.
        ConfigBean configBean = null;

        String deviceSn = "";
        // These start at DEFAULT or null so the catch block can tell which values were actually
        // read before a failure; values still at their defaults are not written back.
        int glasgowAuthorizeStateByUdi = AuthorizeStateGlasgow.DEFAULT.ordinal();
        int hl7AuthorizeStateByUdi = AuthorizeStateGlasgow.DEFAULT.ordinal();
        int scpAuthorizeStateByUdi = AuthorizeStateGlasgow.DEFAULT.ordinal();
        String authHl7 = null;
        String configGlasgow = null;
        String authScp = null;
        // The reads run in order, so an exception partway through leaves the later values at their
        // defaults.
        try {
            deviceSn = AppManager.getDeviceUniqueId(context);//获取设备序列号
            glasgowAuthorizeStateByUdi = AppConfig.getConfigInt(context,
                    "appConfigGlasgowState",
                    AuthorizeStateGlasgow.DEFAULT.ordinal());
            configGlasgow = AppConfig.getConfigString(context,
                    "appConfigGlasgow", null);
            hl7AuthorizeStateByUdi = AppConfig.getConfigInt(context,
                    "appconfighl7state",
                    AuthorizeStateGlasgow.DEFAULT.ordinal());
            authHl7 = AppConfig.getConfigString(context,
                    "appConfigAuthHl7", null);
            scpAuthorizeStateByUdi = AppConfig.getConfigInt(context,
                    "appconfigscpstate",
                    AuthorizeStateGlasgow.DEFAULT.ordinal());
            authScp = AppConfig.getConfigString(context,
                    "appConfigAuthScp", null);

            configBean = SettingManager.getInstance().readConfig(context);
        } catch (Exception e) {
            // Recovery wipes every stored config entry, writes back only the device ID and the
            // Glasgow, SCP and HL7 authorization entries already read, then rebuilds defaults and
            // reads the config again.
            AppConfig.clearConfig(BaseApplication.getInstance());
            if (!TextUtils.isEmpty(deviceSn)) {
                AppConfig.setConfig(context, "appConfigSystemDeviceID", deviceSn);
            }
            if (glasgowAuthorizeStateByUdi != AuthorizeStateGlasgow.DEFAULT.ordinal()) {
                AppConfig.setConfig(context, "appConfigGlasgowState",
                        glasgowAuthorizeStateByUdi);
            }
            if (!TextUtils.isEmpty(configGlasgow)) {
                AppConfig.setConfig(context, "appConfigGlasgow", configGlasgow);
            }
            if (scpAuthorizeStateByUdi != AuthorizeStateGlasgow.DEFAULT.ordinal()) {
                AppConfig.setConfig(context, "appconfigscpstate",
                        scpAuthorizeStateByUdi);
            }
            if (!TextUtils.isEmpty(authScp)) {
                AppConfig.setConfig(context, "appConfigAuthScp", authScp);
            }
            if (hl7AuthorizeStateByUdi != AuthorizeStateGlasgow.DEFAULT.ordinal()) {
                AppConfig.setConfig(context, "appconfighl7state",
                        hl7AuthorizeStateByUdi);
            }
            if (!TextUtils.isEmpty(authHl7)) {
                AppConfig.setConfig(context, "appConfigAuthHl7", authHl7);
            }

            SettingManager.getInstance().initDefaultValueConfig(context, false);
            PatientInfoManager.initDefaultValueArchivesAll(context);
            LoginManager.getInstance().initLoginUserConfig(context);
            // Marks first use as done so later starts skip initAppConfigSetting.
            AppConfig.setConfig(context, "appFirstUse", false);
            configBean = SettingManager.getInstance().readConfig(context);
        }

        //兼容保护
        if (configBean.getSystemSettingBean() == null
                || configBean.getRecordSettingBean() == null) {
            // initConfigBean also clears all config but keeps only the device ID, and it reads
            // through newReadConfig instead of readConfig.
            configBean = initConfigBean(context, deviceSn, configBean);
        }
        //选择使用的AI服务器
        if (configBean.getCommunSettingBean() == null
                || configBean.getCommunSettingBean().getAiServer() == null) {
            // CARDIOT is true when there are no communication settings, when no AI server is
            // chosen, or when CARDIOT is chosen; any other server sets it false.
            Setting.CARDIOT = true;
        } else if (configBean.getCommunSettingBean().getAiServer() == CommunSettingEnum.AiServer.CARDIOT) {
            Setting.CARDIOT = true;
        } else {
            Setting.CARDIOT = false;
        }
        // Ensures the system settings exist before the calls below read them.
        if (configBean.getSystemSettingBean() == null) {
            configBean.setSystemSettingBean(new SystemSettingBean());
        }

        //使用邮箱的格式
        if (configBean.getSystemSettingBean().getSendEmailImgFormat() == null
                || configBean.getSystemSettingBean().getSendEmailImgFormat() == CommunSettingEnum.Format.HL7) {
            // A null or HL7 email image format becomes PDF; any other stored format is kept.
            configBean.getSystemSettingBean().setSendEmailImgFormat(CommunSettingEnum.Format.PDF);
        }

        // Demo mode is switched off on every start, whatever was saved.
        configBean.getSystemSettingBean().setDemoMode(SystemSettingConfigEnum.DemoMode.DEMOMODE_CLOSE);

        //没有读取到Glasgow授权状态时，按设备序列号设置
        if (glasgowAuthorizeStateByUdi == AuthorizeStateGlasgow.DEFAULT.ordinal()
                && !TextUtils.isEmpty(deviceSn)) {
            // Glasgow authorization is derived from the serial only when no stored state was read
            // and the serial is known.
            SettingManager.setGlasgowAuthorizeStateByUdi(context, deviceSn);
        }
        //没有授权Glasgow，设为默认
        if (!SettingManager.isGlassgoAuth(context)
                && configBean.getSystemSettingBean().isUseGlasgow()) {
            configBean.getSystemSettingBean().setUseGlasgow(false);
        }
        // The bean is handed over only after all the adjustments above.
        SettingManager.getInstance().setConfigBeanTemp(configBean);

        // Besides recording the version, this backs up the database and restores it if it is
        // missing.
        checkIfUpgrade(context, configBean);

        //加载信号个数
        RssiUtil.getInstance().init(context);

        //这里需要初始化下
        SoundPoolHelper.getInstance().init(context);
        SettingManager.getInstance().screenSafe(context);
        //第一次使用，保存设置
        if (appFirstUse) {
            // On first launch the screen-off gear is set to 0, and the saved volume, brightness
            // and key tone are applied to the device.
            ScreenUtil.setScreenOffTimeGear(context, 0);
            SettingManager.getInstance().setShowSoundSize(configBean.getSystemSettingBean().getVolume());
            SettingManager.getInstance().setScreenBright(context, configBean.getSystemSettingBean().getBrightness());
            SettingManager.getInstance().setKeySound(context, configBean.getSystemSettingBean().isKeyTone());
        }

        hookWebView();

        //病例数据报告页面展示
        PatientInfoBean patientInfoBean = new PatientInfoBean();
        // If reading the saved patient record fails, the empty PatientInfoBean created above
        // becomes the current patient.
        try {
            patientInfoBean = PatientInfoManager.readConfigArchives(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PatientInfoManager.getInstance().setPatientInfoBeanCurrent(patientInfoBean);
        SettingManager.getInstance().getPrintFieldsSettingList();

        DetectManager.getInstance().sampleInit();
        //出报告分析
        ConfigBean mainConfigBean = SerializableUtils.copy(configBean);
        MainEcgManager.getInstance().init(context, mainConfigBean, patientInfoBean);


        // The asset text is read into a string and passed to the native analysis configuration.
        String staticConf = Utils.getFromAssets(context, "static_conf.json", null);
        JniTraditionalAnalysis.getInstance().readEcgConfig(staticConf);
        //上传数据库内未上传数据
        PatientCaseDaoLocal.getNotUpLoadDataAndConvert();
        //Dialog初始化
        DialogSettings.init();
    }

    /**
     * First-run setup: checks main.db against the raw main resource with 34 passed to
     * DBHelper.checkDatabase, writes default settings, patient archives and login user, clears the
     * first-use flag, then deletes the whole local root folder.
     */
    private static void initAppConfigSetting(Context context) {
        String databasePath = SdLocal.getDatabasePath(context,
                "main.db");
        DBHelper.checkDatabase(context, "main.db",
                34, R.raw.main, databasePath);
        SettingManager.getInstance().initDefaultValueConfig(context, false);
        //初始化病人信息
        PatientInfoManager.initDefaultValueArchivesAll(context);
        //设定登录默认用户
        LoginManager.getInstance().initLoginUserConfig(context);
        //把第一次使用标记置为否
        AppConfig.setConfig(context, "appFirstUse", false);
        cleanAppFile(context);
    }

    /**
     * 检查不同版本需要升级的项目
     *
     * @param context
     */
    public static void checkIfUpgrade(Context context, ConfigBean configBean) {
        // A stored version of 0 means none was recorded, so the loop is skipped. For example, last
        // 5 and current 7 logs versions 6 and 7. The current version is stored on every call.
        int currentVersionCode = SdkVersionUtil.getAppVersion(context);
        int lastVersionCode = AppConfig.getConfigInt(context, "appCurrentVersionCode",
                0);

        if (lastVersionCode > 0 && currentVersionCode > lastVersionCode) {
            for (int versionItem = lastVersionCode + 1; versionItem <= currentVersionCode;
                 versionItem++) {
                KLog.d(String.format("升级 version=%d", versionItem));
            }
        }
        AppConfig.setConfig(context, "appCurrentVersionCode", currentVersionCode);
        // Backup runs before restore, so a backup is attempted even when main.db is missing.
        backUpDb(context);
        restoreDb(context);
    }

    /**
     * 清理本地没用的文件
     *
     * @param context
     */
    public static void cleanAppFile(Context context) {
        // The whole root folder from SdLocal is deleted, not just selected files.
        String rootPath = SdLocal.getLepuRootPathSD(context);
        File file = new File(rootPath);
        FileUtil.deleteFile(context, file);
    }

    /**
     * 初始化app，删除上次的升级包
     *
     * @param context
     */
    public static void deleteUpgradeFile(Context context) {
        //删除下载时的文件夹
        File upgradeFile = new File(SdLocal.getUpgradeFolder(context));
        // The upgrade folder is deleted only if it exists.
        if (upgradeFile.exists()) {
            FileUtil.deleteFile(context, upgradeFile);
        }

        //删除数据目录下第一个以应用名开头的文件
        String appName = context.getString(R.string.app_name);
        // getDataDir needs API 24 or higher.
        File filesDir = new File(context.getDataDir().getAbsolutePath());
        File vndir = null;
        if (filesDir.isDirectory()) {
            // vndir is reset to null after each name that does not match, so after the loop it is
            // non-null only when the loop broke on a name starting with the app name.
            for (int i = 0; i < filesDir.listFiles().length; i++) {
                vndir = filesDir.listFiles()[i];
                if (vndir.getName().startsWith(appName)) {
                    break;
                } else {
                    vndir = null;
                }
            }
        }
        if (vndir != null) {
            FileUtil.deleteFile(context, vndir);
        }

    }


    /**
     * Fills WebViewFactory's cached provider with a Chromium provider built by reflection. It
     * returns early if a provider is already set, or if the SDK is below 22. API 22 gets the class
     * through getFactoryClass and later versions through getProviderClass. Any Throwable is logged
     * and startup continues.
     */
    public static void hookWebView() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);
            if (sProviderInstance != null) {
                return;
            }

            Method getProviderClassMethod;
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                KLog.d("Don't need to Hook WebView");
                return;
            }
            getProviderClassMethod.setAccessible(true);
            Class<?> factoryProviderClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Object chromiumProvider = null;
            // Below API 26 the provider is built with its WebViewDelegate constructor; from 26 on,
            // a static factory method is called, named by CHROMIUM_WEBVIEW_FACTORY_METHOD and
            // falling back to "create".
            if (sdkInt < 26) {//低于Android O版本
                Constructor<?> providerConstructor = factoryProviderClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    chromiumProvider = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";//默认的是create
                }
                Method staticFactory = factoryProviderClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    chromiumProvider = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }

            if (chromiumProvider != null) {
                // sProviderInstance is static, and Field.set ignores the receiver argument for
                // static fields, so the string passed there has no effect.
                field.set("sProviderInstance", chromiumProvider);
            }
        } catch (Throwable e) {
            KLog.e(Log.getStackTraceString(e));
        }

    }

    /*
     * 备份数据库
     */
    private static void backUpDb(Context context) {

        // Backs up main.db to the download path unless the existing copy was modified within the
        // last 24*60*60*1000 = 86,400,000 ms. For example, a copy 23 hours old is kept and one 25
        // hours old is replaced.
        String databasePath = SdLocal.getDatabasePath(context,
                "main.db");

        String downloadDbPath = SdLocal.getDownloadDbPath(context,
                "main.db");
        boolean needBackup = true;
        final File fileDb = new File(downloadDbPath);
        if (fileDb.exists()) {
            long lastModified = fileDb.lastModified();
            if (System.currentTimeMillis() - lastModified <= 24 * 60 * 60 * 1000) {
                needBackup = false;
            }
        }
        if (needBackup) {
            boolean backupDb = DBHelper.backupDb(databasePath, downloadDbPath);
            KLog.d(backupDb ? "备份数据库成功" : "备份数据库失败");
        }
    }

    /*
     * 还原数据库
     */
    private static void restoreDb(Context context) {

        // Runs only when main.db is missing. It copies the backup back into place and writes the
        // result to both KLog and the SD log.
        String databasePath = SdLocal.getDatabasePath(context,
                "main.db");

        String downloadDbPath = SdLocal.getDownloadDbPath(context,
                "main.db");
        final File fileDb = new File(databasePath);
        if (!fileDb.exists()) {
            String msg;
            boolean restored = DBHelper.restoreDb(downloadDbPath, databasePath);
            if (restored) {
                msg = "数据库异常,还原数据库成功";
            } else {
                msg = "数据库异常,还原数据库失败";
            }
            KLog.d(msg);
            Utils.writeSdLog(context, "", msg);
        }
    }

    /**
     * Returns the shared static array itself, so callers that change its elements change it for
     * everyone.
     */
    public static float[] getGain_Array() {
        return Gain_Array;
    }

    /**
     * Replaces the array reference with the given one; it does not copy the values.
     */
    public static void setGain_Array(float[] gain_Array_new) {
        Gain_Array = gain_Array_new;
    }

    /**
     * Starts at two gains of 1.0.
     */
    public static float[] Gain_Array = {1.0f, 1.0f};

    /**
     * Clears all stored config, keeps only the device ID, rebuilds default settings, patient
     * archives and login user, clears the first-use flag, and returns a freshly read bean in place
     * of the passed configBean.
     */
    public static ConfigBean initConfigBean(Context context, String deviceSn, ConfigBean configBean) {
        AppConfig.clearConfig(BaseApplication.getInstance());
        if (!TextUtils.isEmpty(deviceSn)) {
            AppConfig.setConfig(context, "appConfigSystemDeviceID", deviceSn);
        }
        SettingManager.getInstance().initDefaultValueConfig(context, false);
        PatientInfoManager.initDefaultValueArchivesAll(context);
        LoginManager.getInstance().initLoginUserConfig(context);
        AppConfig.setConfig(context, "appFirstUse", false);
        configBean = SettingManager.getInstance().newReadConfig(context);
        return configBean;
    }
}
