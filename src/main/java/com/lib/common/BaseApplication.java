/*
 * Application subclass that stores itself in a static field when created, then sets up KLog,
 * Stetho, ARouter and a replacement default font, in that order. getInstance returns null until
 * onCreate has run.
 */
package com.lib.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.stetho.Stetho;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.TypefaceUtil;

public class BaseApplication extends MultiDexApplication {
    private static BaseApplication mApplication;
    /**
     * Handler() binds to the Looper of the thread that first loads this class.
     */
    public static Handler commonHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the setup calls so that code they trigger can already reach getInstance.
        mApplication = this;


        //init KLog
        KLog.init(true);


        // 初始化Stetho
        Stetho.initializeWithDefaults(this);

        // 初始化路由
        ARouter.init(BaseApplication.this);

        // 替换默认字体
        TypefaceUtil.replaceSystemDefaultFont(this, "normal", "fonts/SEGOEUI.TTF");
    }

    public static BaseApplication getInstance() {
        return mApplication;
    }

    public static boolean isDebugApp(Context context) {
        try {
            int flags = context.getApplicationInfo().flags;
            return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
