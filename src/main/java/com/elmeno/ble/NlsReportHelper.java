/*
 * Singleton that sets up NLogUtil for this SDK and shares its log file. init runs once: it chooses
 * the log folder by API level and sets the global tag, folder and days to keep. setSaveLogEnable
 * then switches file logging and writes phone details to the log. sendLog offers the current log
 * file to other apps through a chooser. ElmenoBLE calls init from its constructor.
 */
package com.elmeno.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.elmeno.ble.util.NEquipmentUtil;
import com.elmeno.ble.util.NLogUtil;

import java.io.File;

public class NlsReportHelper {
    private boolean isInit;
    private Context mContext;
    /**
     * NLogUtil's config object, changed in place by init and setSaveLogEnable.
     */
    private NLogUtil.Config config = NLogUtil.getConfig();
    private static final String TAG = NlsReportHelper.class.getSimpleName();
    private String logDirPath;

    private NlsReportHelper() {
    }

    /**
     * The holder class is loaded on the first getInstance, so JVM class initialisation creates the
     * instance lazily and once.
     */
    private static class SingletonHolder {
        private static final NlsReportHelper INSTANCE = new NlsReportHelper();
    }

    public static NlsReportHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     *
     *  BLE-SDK日志工具初始化
     * @param applicationContext Context
     */
    public void init(Context applicationContext) {
        if (applicationContext == null) {
            NLogUtil.e("NlsReportHelper init fail");
            return;
        }
        // Only the first call with a non-null context takes effect; later calls, even with another
        // context, are ignored.
        if (!isInit) {
            isInit = true;
            this.mContext = applicationContext.getApplicationContext();
            // From API 30 logs go in the app's private files folder; below that they go on
            // external storage in a folder named after the package.
            if (android.os.Build.VERSION.SDK_INT >= 30) {
                logDirPath = mContext.getFilesDir()+ File.separator + "log" + File.separator;
            }else {
                logDirPath = Environment.getExternalStorageDirectory() + "/NlsBleSdk/"+mContext.getPackageName()+"/log/";
            }
            config.setGlobalTag("<NlsBleSdk>")
                    .setDir(logDirPath)
                    .setSaveDays(3);
        }
    }

    /**
     *  保存log到本地文件夹
     * @param enable 是否保存
     */
    public void setSaveLogEnable(boolean enable){
        config.setLog2FileSwitch(enable);
        // mContext is null until init has run; in that case the package line is left out of the
        // logged details.
        logEquipmentInfo(mContext);
    }
    
    /**
     * 获取保存日志的路径
     * @return 存放日志的文件夹路径
     */
    public String getLogDirPath(){
        return logDirPath;
    }

    /**
     * 开启日志分享功能
     * @param context Context
     */
    public void sendLog(final Activity context) {
        sendTargetLog(context,NLogUtil.getCurrentLogFilePath());
    }

    private void sendTargetLog(Activity context,String currentLogFilePath) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Elmeno-ble-sdk log");
        if (Build.VERSION.SDK_INT < 24) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + currentLogFilePath));
        } else {
            File file = new File(currentLogFilePath);
            if (!file.exists()) {
                Log.e(TAG, "file not found");
                return;
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri fileUri = FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".file_provider",
                    file);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        // Starts the chooser for a result with request code 0 from the given Activity.
        context.startActivityForResult(Intent.createChooser(intent, "Please select an app to send log"),0);
    }

    public void logEquipmentInfo(Context context) {
        // 打印手机设备信息。
        NLogUtil.d("手机厂商：" + NEquipmentUtil.getDeviceBrand());
        NLogUtil.d("手机型号：" + NEquipmentUtil.getSystemModel());
        NLogUtil.d("手机当前系统语言：" + NEquipmentUtil.getSystemLanguage());
        NLogUtil.d("Android系统版本号：" + NEquipmentUtil.getSystemVersion());
        NLogUtil.d("Android系统API Level：" + NEquipmentUtil.getSystemVersionCode());
        NLogUtil.d("手机设备名：" + NEquipmentUtil.getSystemDevice());
        NLogUtil.d("主板名：" + NEquipmentUtil.getDeviceBoand());
        NLogUtil.d("手机厂商名：" + NEquipmentUtil.getDeviceManufacturer());

        // 打印app配置信息。
        int versionCode = 1;
        String versionName = "1.0";

        if (context != null) {
            NLogUtil.d("App package = " + context.getPackageName());
        }

        NLogUtil.d("App versionCode = " + versionCode + ", versionName = " + versionName);
        String sdkVersion = StrUtil.getSDKVersion();
        NLogUtil.d("BleSdkVersion：" + sdkVersion);

    }
}
