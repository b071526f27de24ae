package com.lib.common.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders.
 */
public class FileSizeUtil {

    /** Units of getFileOrFilesSize. */
    private static final int SIZETYPE_B = 1;
    private static final int SIZETYPE_KB = 2;
    private static final int SIZETYPE_MB = 3;
    private static final int SIZETYPE_GB = 4;

    /**
     * The size of the file, or of everything in the folder, at filePath, in sizeType units
     * (SIZETYPE_B...); 0 when it does not exist.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        return getFileOrFilesSize(new File(filePath), sizeType);
    }

    public static double getFileOrFilesSize(File file, int sizeType) {
        // A missing path is neither a folder nor a file, and File.length gives 0 for it.
        long blockSize = file.isDirectory() ? getFolderSize(file) : file.length();
        return formatFileSize(blockSize, sizeType);
    }

    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Recurses into sub-folders. An unreadable folder lists null and counts as 0.
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    private static double formatFileSize(long fileS, int sizeType) {
        // Units step by 1024. SIZETYPE_B, or any unknown sizeType, gives plain bytes.
        switch (sizeType) {
            case SIZETYPE_KB:
                return fileS / 1024.0;
            case SIZETYPE_MB:
                return fileS / 1048576.0;
            case SIZETYPE_GB:
                return fileS / 1073741824.0;
            default:
                return fileS;
        }
    }

    /**
     * A size for people: "512B", "1.50KB", "3.20MB", "1.00GB" (two decimals above bytes).
     */
    public static String FormetFileSize(long fileS) {
        // The decimal mark follows the default locale, so "1.50" may show as "1,50".
        DecimalFormat df = new DecimalFormat("0.00");
        // 1536 gives "1.50KB" and 5242880 gives "5.00MB".
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format(fileS / 1024.0) + "KB";
        } else if (fileS < 1073741824) {
            return df.format(fileS / 1048576.0) + "MB";
        } else {
            return df.format(fileS / 1073741824.0) + "GB";
        }
    }
}
