package com.util;

import android.content.Context;

import com.lib.common.utils.LocationUtil;

/**
 * Keeps the device's location: once started, the system's location service hands its fixes to
 * LocationUtil, where the rest of the app reads them.
 */
public class LocationManage {

    private Context context;

    public void initLocation(Context context) {
        // Keeps the application context, not the caller's, so holding it here never keeps an
        // activity alive. initLocation must run before startLocation.
        this.context = context.getApplicationContext();
    }

    /** Starts (or restarts) the updates; called again whenever the network comes back. */
    public void startLocation() {
        LocationUtil.getInstance().getLocationSystem(context);
    }
}
