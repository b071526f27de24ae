package com.lib.common.utils;

import android.content.Context;
import android.hardware.camera2.CameraManager;

/**
 * The camera's torch of the scan page.
 */
public class FlashUtils {

    private final CameraManager cameraManager;

    public FlashUtils(Context context) {
        // getSystemService may return null where the camera service is missing.
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }
}
