package com.util;

import com.lib.common.BaseApplication;
import com.main.utils.SdLocal;

import java.io.File;

public class SaveEcgDataUtil {

    /**
     * The folder of the given name under the app's DICOM folder, made when missing; the DICOM
     * library writes the files it sends and receives there.
     */
    public static String CreateFileDir(String dirName) {
        File dir = new File(SdLocal.getLepuRootPathSD(BaseApplication.getInstance()) + "/dicom/" + dirName);
        if (!dir.exists()) {
            // mkdirs also makes any missing parent folders, such as the dicom folder itself.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static int[] shortArr2IntArr(short[] data) {
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each sample is widened with its sign kept, so -1 stays -1 and 32767 stays 32767.
            result[i] = data[i];
        }
        return result;
    }
}
