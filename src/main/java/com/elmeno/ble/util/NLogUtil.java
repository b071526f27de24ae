/*
 * Writes each message to logcat and, when the file switch is on and a directory is set, also
 * appends a timestamped line to that day's file. The static Config is read on every call, so a
 * change takes effect on the next line. On the first file write of each day, files older than
 * saveDays are deleted.
 */
package com.elmeno.ble.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the BLE library: every line goes to logcat under the global tag and, while the file
 * switch is on, to one file a day under the configured directory, which keeps saveDays days.
 */
public class NLogUtil {
    private static final Config CONFIG = new Config();
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Day of the last cleanup; it starts as null, so the first file write of the process runs a
     * cleanup.
     */
    private static String cleanedDay;

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(String msg) {
        log(Log.DEBUG, "D", msg);
    }

    public static void i(String msg) {
        log(Log.INFO, "I", msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, "E", msg);
    }

    /**
     * The file today's lines go to, null before a directory is configured.
     */
    public static String getCurrentLogFilePath() {
        if (CONFIG.dir == null) {
            return null;
        }
        return new File(CONFIG.dir, today() + ".log").getPath();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static synchronized void log(int priority, String level, String msg) {
        String text = msg == null ? "null" : msg;
        Log.println(priority, CONFIG.globalTag, text);
        if (!CONFIG.log2FileSwitch || CONFIG.dir == null) {
            return;
        }
        File dir = new File(CONFIG.dir);
        // If the directory cannot be created, the line goes to logcat only.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String day = today();
        if (!day.equals(cleanedDay)) {
            cleanedDay = day;
            deleteOldFiles(dir);
        }
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode and closed after each line. If a write fails, the
        // error goes to logcat and the line is missing from the file.
        try (FileWriter writer = new FileWriter(getCurrentLogFilePath(), true)) {
            writer.write(time + " " + level + " " + text + "\n");
        } catch (IOException e) {
            Log.e(CONFIG.globalTag, "log file write failed: " + e.getMessage());
        }
    }

    private static void deleteOldFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // For example, saveDays 3 gives a cutoff of now minus 259,200,000 ms, and every plain file
        // in the directory modified before that is deleted, whatever its name.
        long oldest = System.currentTimeMillis() - CONFIG.saveDays * DAY_MILLIS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    /**
     * The setters return this same instance so calls can be chained; there are no getters, and the
     * outer class reads the fields directly.
     */
    public static class Config {
        private String globalTag = "NlsBle";
        private String dir;
        private int saveDays = 3;
        private boolean log2FileSwitch;

        public Config setGlobalTag(String globalTag) {
            this.globalTag = globalTag;
            return this;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Config setSaveDays(int saveDays) {
            this.saveDays = saveDays;
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            this.log2FileSwitch = log2FileSwitch;
            return this;
        }
    }
}
