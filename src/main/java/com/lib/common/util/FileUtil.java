package com.lib.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lib.common.util.log.KLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: read, write, copy, delete, and names.
 */
public class FileUtil {

    /**
     * The whole file as text in the given charset, or null when it cannot be read.
     */
    public static String read(String path, String charsetName) {
        byte[] data = readBytes(path);
        if (data == null) {
            return null;
        }
        try {
            // An unknown charset name throws an IOException here and gives null.
            return new String(data, charsetName);
        } catch (IOException e) {
            KLog.e("read", e);
            return null;
        }
    }

    /**
     * The bytes of the (PDF) file at path, or null when it cannot be read.
     */
    public static byte[] getPdfContent(String path) {
        return readBytes(path);
    }

    private static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks; the whole file ends up in memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            KLog.e("readBytes", path, e);
            return null;
        }
    }

    /**
     * Writes data to path, creating the folders above it; append adds to an existing file.
     */
    public static boolean saveFile(String path, byte[] data, boolean append) {
        try {
            createParentDirFile(path);
            // Without append the existing file is cut to zero first.
            try (OutputStream out = new FileOutputStream(path, append)) {
                // Null data throws; the catch of Exception turns that into false.
                out.write(data);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            KLog.e("saveFile", path, e);
            return false;
        }
    }

    /**
     * Creates the folders that hold the file at filePath.
     */
    public static void createParentDirFile(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure shows when the file is opened.
            parent.mkdirs();
        }
    }

    /**
     * Copies the file at oldPath to newPath (replacing it); false when the source is missing or
     * the copy fails.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        File src = new File(oldPath);
        // False for a folder as well as for a missing file.
        if (!src.isFile()) {
            return false;
        }
        createParentDirFile(newPath);
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            KLog.e("copyFile", oldPath, e);
            return false;
        }
    }

    /**
     * Copies the folder oldPath with everything below it into newPath.
     */
    public static boolean copyFolder(String oldPath, String newPath) {
        File src = new File(oldPath);
        // Null when oldPath is no folder or cannot be read; an empty folder still copies and
        // returns true.
        File[] children = src.listFiles();
        if (children == null) {
            return false;
        }
        File dest = new File(newPath);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        // Copying goes on after a failure; the result is false if any entry failed.
        boolean ok = true;
        for (File child : children) {
            String target = new File(dest, child.getName()).getPath();
            if (child.isDirectory()) {
                ok &= copyFolder(child.getPath(), target);
            } else {
                ok &= copyFile(child.getPath(), target);
            }
        }
        return ok;
    }

    /**
     * Deletes the file, or the folder with everything below it, and tells the media store.
     */
    public static boolean deleteFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        boolean ok = deleteTree(file);
        // Scanned even when deleting failed.
        scanFile(context, file);
        return ok;
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children's results are ignored; a child left behind makes the folder's own
                // delete fail, so it still shows in the result.
                deleteTree(child);
            }
        }
        return file.delete();
    }

    /**
     * Tells the media store that the file changed, so that a USB host sees it.
     */
    public static void scanFile(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * "a/b/report.pdf" gives "pdf"; a name without a dot gives "".
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        // "report." gives "" and ".bashrc" gives "bashrc".
        if (dot > -1 && dot < filename.length() - 1) {
            return filename.substring(dot + 1);
        }
        return "";
    }

    /**
     * "report.pdf" gives "report"; a name without a dot stays as it is.
     */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        // ".bashrc" gives "", and "a.b/report" gives "a", since the last dot may sit in a folder
        // name.
        if (dot > -1) {
            return filename.substring(0, dot);
        }
        return filename;
    }

    /**
     * The file name of a path, extension included: "/a/b/report.pdf" gives "report.pdf".
     */
    public static String getFileNameAddEx(String path) {
        if (path == null) {
            return null;
        }
        // Only '/' splits; a path without one comes back whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
