/*
 * Wraps the input stream of a file being uploaded and counts the bytes each read returns. Each
 * time the count enters a new hundredth of the file's length, it calls the listener. The count
 * lives in this object, so one instance serves one pass over one file.
 */
package com.main.utils.ftp;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 功能：上传文件时的输入流，每读完百分之一报告一次已上传的字节数
 */
public class ProgressInputStream extends FilterInputStream {
    private final FTPConnection.UploadProgressListener uploadProgressListener;
    private final File file;
    /**
     * Bytes per reported hundredth, at least 1. A 250-byte file gives 2, and a 50-byte or empty
     * file gives 1, so every read that returns bytes reports.
     */
    private final long step;
    private long uploadSize;
    private long process;

    public ProgressInputStream(InputStream inputStream, FTPConnection.UploadProgressListener uploadProgressListener, File file) {
        super(inputStream);
        this.uploadProgressListener = uploadProgressListener;
        this.file = file;
        this.step = Math.max(1, file.length() / 100);
    }

    @Override
    public int read() throws IOException {
        int c = super.read();
        if (c != -1) {
            showProgress(1);
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int count = super.read(b, off, len);
        if (count > 0) {
            showProgress(count);
        }
        return count;
    }

    private void showProgress(int count) {
        uploadSize += count;
        // A single large read that jumps over several hundredths still reports only once, with the
        // new total.
        if (uploadSize / step != process) {
            process = uploadSize / step;
            uploadProgressListener.onUploadProgress("ftp文件正在上传", uploadSize, file);
        }
    }
}
