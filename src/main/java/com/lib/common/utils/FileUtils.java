/*
 * Tells whether a file exists: first on disk, then, for a path beginning "content:", by whether
 * the content resolver can open it for reading.
 */
package com.lib.common.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;

/**
 * Whether a file exists, also when its path is a content URI.
 */
public class FileUtils {

    public static boolean isFileExists(File file, Context context) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        String path = file.getPath();
        if (!path.startsWith("content:")) {
            return false;
        }
        // Try-with-resources closes the descriptor; a null result or any exception, such as an
        // unknown URI, counts as absent.
        try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(path), "r")) {
            return afd != null;
        } catch (Exception e) {
            return false;
        }
    }
}
