/*
 * Hands an existing file at filePath to the Android print framework byte for byte. The framework
 * calls onLayout first, which reports one document with no page count. It then calls onWrite,
 * which copies the file into the descriptor it was given. The result goes to the framework's
 * callback and then to the optional PrintCallback: success, or the exception message on failure.
 */
package com.dallatec.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.dallatec.print.thermal.PrintCallback;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Both fields are set once in the constructor and only read after that. printCallback may be null,
 * and every use checks for this.
 */
public class MyPrintPdfAdapter extends PrintDocumentAdapter {
    private String filePath;
    private PrintCallback printCallback;

    public MyPrintPdfAdapter(String filePath,final PrintCallback printCallback) {
        this.filePath = filePath;
        this.printCallback=printCallback;
    }

    @Override
    public void onLayout(PrintAttributes oldPrintAttributes,
                         PrintAttributes newPrintAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback, Bundle bundle) {
        // Cancellation is checked only at entry, since the layout itself does no work that could
        // be interrupted.
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }

        // No page count is set, so the framework treats the count as unknown and learns it from
        // the written file.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        // Passing true marks the layout as changed, so the framework asks for a fresh onWrite
        // after every layout.
        layoutResultCallback.onLayoutFinished(info, true);
    }
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback writeResultCallback) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(filePath);
            out = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            byte[] buf = new byte[1024];
            int bytesRead;
            // read returns -1 at end of file, which also fails the "> 0" test and ends the loop. A
            // 3000-byte file is copied as chunks of 1024, 1024 and 952 bytes.
            while ((bytesRead = in.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }
            // pageRanges is not read; the whole file is written and reported as all pages.
            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            if (printCallback != null) {
                // printFinish always receives null here.
                printCallback.printFinish(null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            writeResultCallback.onWriteFailed(e.getMessage());
            if (printCallback != null) {
                printCallback.printException(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            writeResultCallback.onWriteFailed(e.getMessage());
            if (printCallback != null) {
                printCallback.printException(e.getMessage());
            }
        } finally {
            // Each stream is closed in its own try, so a failure closing out still lets in be
            // closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
