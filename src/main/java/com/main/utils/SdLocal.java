package com.main.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: one root folder on external storage with a folder for each kind
 * of file. Folder getters create the folder; path getters create the folder the file goes in.
 */
public class SdLocal {
    /**
     * Every folder of the app sits under this one, and deleteAllFile removes it whole.
     */
    private static final String ROOT_NAME = "SmartEcg";

    public static String getLepuRootPathSD(Context context) {
        return folder(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ROOT_NAME);
    }

    /**
     * The result of mkdirs is not checked, so the returned path can name a folder that could not
     * be made.
     */
    private static String folder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    private static String sub(Context context, String name) {
        return folder(getLepuRootPathSD(context) + "/" + name);
    }

    /**
     * Deletes children first because File.delete removes only empty folders. listFiles gives null
     * for a plain file or an unreadable folder, and then only the entry itself is deleted.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                delete(item);
            }
        }
        file.delete();
    }

    /** ECG recordings and their results. */
    public static String getDataFolder(Context context) {
        return sub(context, "data");
    }

    public static String getDataDatPath(Context context, String name) {
        return String.format("%s/%s.dat", getDataFolder(context), name);
    }

    /** Files made for an export (USB, FTP, e-mail), removed once they are sent. */
    private static String getExportFolder(Context context) {
        return sub(context, "export");
    }

    public static String getExportDataDatPath(Context context, String name) {
        return String.format("%s/%s.dat", getExportFolder(context), name);
    }

    public static String getExportDataPdfPath(Context context, String name) {
        return String.format("%s/%s.pdf", getExportFolder(context), name);
    }

    public static String getExportDataTxtPath(Context context, String name) {
        return String.format("%s/%s.txt", getExportFolder(context), name);
    }

    public static void deleteExportFolder(Context context) {
        // getExportFolder makes the folder just before it is deleted, so a missing folder is no
        // error. The next export path getter makes it again.
        delete(new File(getExportFolder(context)));
    }

    /** DICOM files made for a store or worklist request. */
    public static void deleteDicomFolder(Context context) {
        // As with the export folder, the dicom folder is made first and then deleted.
        delete(new File(sub(context, "dicom")));
    }

    /** Logs and other temporary files. */
    public static String getTempDatPath(Context context, String name) {
        return String.format("%s/%s.dat", sub(context, "temp"), name);
    }

    public static String getTempExcelPath(Context context, String name) {
        return String.format("%s/%s.xls", sub(context, "temp"), name);
    }

    public static String getSignatureFolder(Context context) {
        return sub(context, "signature");
    }

    public static String getImportEcgDataFolder(Context context) {
        return sub(context, "import");
    }

    /** Factory test data and the results of its analysis. */
    public static String getTestDataFolder(Context context) {
        // mkdirs makes both levels, "test" and "data", when neither exists.
        return sub(context, "test/data");
    }

    public static String getTestResultFolder(Context context) {
        return sub(context, "test/result");
    }

    public static String getTestGlassgowResultFolder(Context context) {
        return sub(context, "test/glasgow");
    }

    /** Upgrade packages of the app and of the acquisition board. */
    public static String getUpgradeFolder(Context context) {
        return sub(context, "upgrade");
    }

    public static String getcjbUpgradeFolder(Context context) {
        return sub(context, "upgrade_cjb");
    }

    public static String getDownloadFolder(Context context) {
        return sub(context, "download");
    }

    public static String getDownloadRomPath(Context context, String name) {
        // The name is appended as given, with no extension added, so it must carry its own.
        return String.format("%s/%s", getDownloadFolder(context), name);
    }

    /** The backup copy of a database. */
    public static String getDownloadDbPath(Context context, String name) {
        return String.format("%s/%s", getDownloadFolder(context), name);
    }

    public static String getDatabasePath(Context context, String name) {
        // getDatabasePath only names the file. Its parent folder is made here so the path can be
        // opened right away.
        File file = context.getDatabasePath(name);
        folder(file.getParent());
        return file.getAbsolutePath();
    }

    /** The system update package, where the recovery system reads it. */
    public static String getCacheImgFoler() {
        // A fixed path outside the app's root that is not created here.
        return "/cache/update.zip";
    }

    public static String getSystemScreenshotsFolder(Context context) {
        // Unlike the other getters, this one does not create the folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots";
    }

    /** Removes every file of the app on external storage. */
    public static void deleteAllFile(Context context) {
        delete(new File(getLepuRootPathSD(context)));
    }
}
