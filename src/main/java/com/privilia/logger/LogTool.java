/*
 * Static wrapper that builds one shared Logger from a LogConfig and forwards info and error calls
 * to it, supplying the default tag and a null exception when a caller omits them. init must run
 * before any logging call, since the logger starts out null.
 */
package com.privilia.logger;

/**
 * @desc 日志管理类
 */
public class LogTool {
    private static Logger wxbLogger = null;
    private static String DEFAULT_TAG;

    public static void init(LogConfig config) {
        DEFAULT_TAG = config.getDefaultTag();
        // The size is passed as text with an MB suffix, so a configured 5 becomes "5MB".
        wxbLogger = new Logger.Builder().setMaxFileNumber(config.getFileCount())
                .setLogDir(config.getLogPath()).setFilePreFix(config.getLogName())
                .setMaxSize(config.getMaxSize() + "MB").create();
    }

    public static void info(String message) {
        info(DEFAULT_TAG, message, null);
    }

    public static void info(String tag, String message) {
        info(tag, message, null);
    }

    public static void info(String tag, String message, Exception e) {
        wxbLogger.info(tag, message, e);
    }

    public static void error(String tag, String message, Exception e) {
        wxbLogger.error(tag, message, e);
    }

    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    public static void error(String message) {
        error(DEFAULT_TAG, message, null);
    }
}
