package com.lib.common.utils;

import android.content.Context;

import com.lib.common.util.log.KLog;

import java.io.File;

/**
 * Installs an upgrade package without asking (the app is a system app on the cart).
 */
public class ApkInstallUtils {

    /**
     * Installs the APK at apkPath over the running app; true when the package manager reports
     * success. Runs on a worker thread.
     */
    public static boolean install(Context context, String apkPath) {
        if (apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        // -r replaces the installed app and keeps its data; -i names this package as the
        // installer.
        String cmd = String.format("pm install -r -i %s '%s'", context.getPackageName(),
                apkPath.replace("'", "'\\''"));
        CommandResult result = ShellCommand.exec(cmd, false);
        KLog.d("ApkInstallUtils", result.result, result.successMsg, result.errorMsg);
        // Success is judged only from the text pm prints.
        return result.successMsg != null && result.successMsg.contains("Success");
    }
}
