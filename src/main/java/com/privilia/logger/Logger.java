/*
 * Appends timestamped lines under one lock per instance. Before each write it checks whether the
 * line would push the current file past maxBytes; if so, it shifts the numbered files up by one
 * and writes to a fresh base file. Settings come only from the Builder.
 */
package com.privilia.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A file log that rolls over: lines go to <dir>/<prefix>.log; when it passes the size limit it
 * becomes <prefix>.1.log (the older ones move up, the oldest beyond the file count is dropped).
 */
public class Logger {

    private final File dir;
    private final String prefix;
    private final long maxBytes;
    private final int maxFiles;

    private Logger(Builder builder) {
        // logDir must be set before create(), since new File(null) throws NullPointerException.
        this.dir = new File(builder.logDir);
        this.prefix = builder.filePreFix;
        this.maxBytes = builder.maxBytes;
        // At least one file, so roll() always has an index to delete.
        this.maxFiles = Math.max(1, builder.maxFileNumber);
    }

    public void info(String tag, String message, Exception e) {
        write("INFO", tag, message, e);
    }

    public void error(String tag, String message, Exception e) {
        write("ERROR", tag, message, e);
    }

    private synchronized void write(String level, String tag, String message, Exception e) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(level).append(' ').append(tag).append(": ").append(message).append('\n');
        if (e != null) {
            line.append(Log.getStackTraceString(e)).append('\n');
        }
        dir.mkdirs();
        File current = file(0);
        // An empty file is never rolled, so a single line longer than maxBytes is still written
        // once instead of rolling on every call. The size is compared using the line's character
        // count.
        if (current.length() > 0 && current.length() + line.length() > maxBytes) {
            roll();
        }
        try (Writer writer = new FileWriter(current, true)) {
            writer.write(line.toString());
        } catch (IOException ioException) {
            // A failed write is only printed: the line is lost and no exception reaches the
            // caller.
            ioException.printStackTrace();
        }
    }

    private void roll() {
        // Example with 3 files: prefix.2.log is deleted, prefix.1.log becomes prefix.2.log, and
        // prefix.log becomes prefix.1.log. With 1 file the base file itself is deleted and the
        // loop does not run.
        file(maxFiles - 1).delete();
        for (int i = maxFiles - 2; i >= 0; i--) {
            File from = file(i);
            if (from.exists()) {
                from.renameTo(file(i + 1));
            }
        }
    }

    private File file(int index) {
        return new File(dir, index == 0 ? prefix + ".log" : prefix + "." + index + ".log");
    }

    /** Builds a Logger. */
    public static class Builder {
        private String logDir;
        private String filePreFix;
        private long maxBytes = 1024 * 1024;
        private int maxFileNumber = 1;

        public Builder setMaxFileNumber(int maxFileNumber) {
            this.maxFileNumber = maxFileNumber;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder setFilePreFix(String filePreFix) {
            this.filePreFix = filePreFix;
            return this;
        }

        /** A size like "5MB", "512KB" or "100" (bytes). */
        public Builder setMaxSize(String maxSize) {
            // Example: " 5mb" becomes "5MB", then 5 × 1048576 = 5242880 bytes. Any other suffix
            // makes parseLong throw NumberFormatException.
            String text = maxSize.trim().toUpperCase(Locale.US);
            long unit = 1;
            if (text.endsWith("MB")) {
                unit = 1024 * 1024;
                text = text.substring(0, text.length() - 2);
            } else if (text.endsWith("KB")) {
                unit = 1024;
                text = text.substring(0, text.length() - 2);
            }
            this.maxBytes = Long.parseLong(text.trim()) * unit;
            return this;
        }

        public Logger create() {
            return new Logger(this);
        }
    }
}
