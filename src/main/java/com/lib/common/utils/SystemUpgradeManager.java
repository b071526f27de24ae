/*
 * Verifies a system update package and then hands it to recovery to install, forwarding
 * verification progress to the caller's callback. A verification failure is logged and stops the
 * upgrade before installation.
 */
package com.lib.common.utils;

import android.content.Context;
import android.os.RecoverySystem;
import android.util.Log;

import com.lib.common.util.log.KLog;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * 系统升级管理类：校验升级包后安装
 */
public class SystemUpgradeManager {

    private static final String TAG = "SystemUpgradeManager";

    private static SystemUpgradeManager mInstance;

    private SystemUpgradeManager() {
    }

    public static SystemUpgradeManager getInstance() {
        if (mInstance == null) {
            mInstance = new SystemUpgradeManager();
        }
        return mInstance;
    }

    public void upgradeSystem(Context mContext, File packageFile, CallBackCommon mCallBackCommon) {
        RecoverySystem.ProgressListener progressListener = new RecoverySystem.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                mCallBackCommon.callBackProgress(progress);
            }
        };
        try {
            // A null keystore checks the signature against the device's default system
            // certificates, and progress arrives as 0 to 100.
            RecoverySystem.verifyPackage(packageFile, progressListener, null);
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
            return;
        } catch (GeneralSecurityException e) {
            KLog.e(Log.getStackTraceString(e));
            return;
        }

        try {
            // On success this reboots into recovery, so code after it does not run. An IOException
            // is only logged.
            RecoverySystem.installPackage(mContext, packageFile);
        } catch (IOException e) {
            KLog.e(Log.getStackTraceString(e));
        }
    }
}
