package com.newland.core;

import com.elmeno.ble.MyInt;

/**
 * Wraps the native firmware upgrade file reader of the scanner: imports a bin file and cuts it
 * into the command and data packets sent to the device.
 */
public class Native {
    static {
        // Runs on first use of the class. A missing library throws UnsatisfiedLinkError there.
        System.loadLibrary("nlscore");
    }

    /** Imports the upgrade file; 0 on success, otherwise minus the reason's index. */
    public static native int ImportBinFile(String path);

    /** The device name the imported file is meant for, null when none. */
    public static native String GetDevNameFromImportFile();

    /** The upgrade parameters of one area of the imported file; 0 on success. */
    public static native int GetParam(int paramCode, MyInt status, MyInt updateFlag, MyInt cmdCount, MyInt packCount);

    /** Command packet cmdIndex of the area, null when there is none. */
    public static native byte[] GetPackCmd(int paramCode, int cmdIndex);

    /** Data packet packIndex of the area, null when there is none. */
    public static native byte[] GetPackData(int paramCode, int packIndex);
}
