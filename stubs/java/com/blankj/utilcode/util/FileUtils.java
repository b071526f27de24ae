// Stand-in for blankj's com.blankj.utilcode.util.FileUtils (no support-library build of utilcode
// is served): file length and readable size, copy, and delete (folders with their content).
package com.blankj.utilcode.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /** Length in bytes of a file or, for a folder, of everything in it; -1 when it does not exist. */
    public static long getLength(File file) {
        if (file == null || !file.exists()) {
            return -1;
        }
        if (file.isFile()) {
            return file.length();
        }
        long length = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                length += getLength(f);
            }
        }
        return length;
    }

    /** The length as text, e.g. "512B", "1.500KB", "2.000MB"; "" when it does not exist. */
    public static String getSize(File file) {
        long length = getLength(file);
        if (length < 0) {
            return "";
        }
        if (length < 1024) {
            return String.format(Locale.getDefault(), "%dB", length);
        } else if (length < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.3fKB", length / 1024.0);
        } else if (length < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.3fMB", length / (1024.0 * 1024));
        }
        return String.format(Locale.getDefault(), "%.3fGB", length / (1024.0 * 1024 * 1024));
    }

    /** Copies a file or a folder with its content; false when src is missing or a write fails. */
    public static boolean copy(File src, File dest) {
        if (src == null || dest == null || !src.exists()) {
            return false;
        }
        // The library returns false when dest lies inside src; here such a copy recurses.
        if (src.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                return false;
            }
            File[] files = src.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!copy(f, new File(dest, f.getName()))) {
                        return false;
                    }
                }
            }
            return true;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        // The library returns false when src equals dest; here that empties the file and returns
        // true.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file or a folder with its content; true when nothing is left there. */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!delete(f)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
