package com.lib.common.utils;

import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a large file into numbered chunks for a chunked upload, and joins downloaded chunks back
 * into one file. The chunks live in the folder set with setPath, under the app's cache.
 */
public class FileCutUtils {

    private static final String UP_FILE_CACHE = "upFileCache";
    private static final String DOWN_FILE_CACHE = "downFileCache";

    private String path;
    /**
     * Final and handed out as is by getLittleFileList, so callers that add downloaded chunks
     * change this list.
     */
    private final List<File> littleFileList = new ArrayList<>();

    /** The folder under which upload chunks are cut. */
    public String getUpFileCathePath() {
        return new File(BaseApplication.getInstance().getCacheDir(), UP_FILE_CACHE).getPath();
    }

    /** The folder under which download chunks are kept. */
    public String getDownFileCathePath() {
        return new File(BaseApplication.getInstance().getCacheDir(), DOWN_FILE_CACHE).getPath();
    }

    /**
     * The chunk folder of this job; create makes it now (else the first chunk written makes it).
     */
    public void setPath(String path, boolean create) {
        this.path = path;
        if (create) {
            new File(path).mkdirs();
        }
    }

    public String getPath() {
        return path;
    }

    /** The chunks, in order: cut by getSplitFile, or added as downloaded. */
    public List<File> getLittleFileList() {
        return littleFileList;
    }

    /**
     * Cuts file into chunks of chunkSize bytes (the last one shorter), named 0, 1, 2... in the
     * chunk folder, and lists them.
     */
    public void getSplitFile(File file, int chunkSize) throws IOException {
        // Cleared first so no chunks from an earlier cut stay listed.
        littleFileList.clear();
        File dir = new File(path);
        dir.mkdirs();
        // chunkSize must not be negative; with 0 the buffer is empty, readFully returns 0 at once
        // and nothing is cut.
        byte[] buffer = new byte[chunkSize];
        try (InputStream in = new FileInputStream(file)) {
            int index = 0;
            int len;
            // readFully fills the whole buffer unless the stream ends, so every chunk but the last
            // has exactly chunkSize bytes. An empty file yields no chunks.
            while ((len = readFully(in, buffer)) > 0) {
                // Names are plain indices and sort wrongly as text past 9 ("10" before "2"). Join
                // in list order, not in folder-listing order.
                File chunk = new File(dir, String.valueOf(index++));
                try (OutputStream out = new FileOutputStream(chunk)) {
                    out.write(buffer, 0, len);
                }
                littleFileList.add(chunk);
            }
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int len;
        // InputStream.read may return fewer bytes than asked for, so reading goes on until the
        // buffer is full or the stream ends.
        while (total < buffer.length && (len = in.read(buffer, total, buffer.length - total)) != -1) {
            total += len;
        }
        return total;
    }

    /**
     * Joins the files, in list order, into the file at destPath; false when one cannot be read or
     * the result cannot be written.
     */
    public boolean merge(String destPath, List<File> files) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(dest)) {
            // An empty list gives an empty file and true.
            for (File file : files) {
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            KLog.e("merge", destPath, e);
            return false;
        }
    }

    /** Deletes the chunk folder at path with its chunks and empties the list. */
    public void deleteFileList(String path) {
        // The list is emptied even when path is null.
        littleFileList.clear();
        if (path == null) {
            return;
        }
        File dir = new File(path);
        File[] files = dir.listFiles();
        // listFiles is null for a missing or unreadable folder. Only the direct entries are
        // deleted, and File.delete leaves a folder that still has contents.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
}
