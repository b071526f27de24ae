package com.lib.common.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lib.common.util.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for the dangerous permissions the app declares and does not hold yet.
 */
public class PermissionCheckUtil {

    private static final int REQUEST_CODE = 100;

    public static void check(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Null when the manifest declares no permissions.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    PermissionInfo permissionInfo;
                    try {
                        // A permission the system does not know is skipped, so the rest of the
                        // scan goes on.
                        permissionInfo = pm.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    // Only dangerous permissions need a run-time grant; the others are settled at
                    // install.
                    boolean dangerous = (permissionInfo.getProtection() & PermissionInfo.PROTECTION_DANGEROUS) != 0;
                    if (dangerous && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, nothing is requested.
            KLog.e("PermissionCheckUtil", e);
        }
        // Not called with an empty list. The answer comes to the activity's
        // onRequestPermissionsResult with REQUEST_CODE.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
