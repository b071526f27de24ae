/*
 * Plugs into the Nordic DFU library's base service, giving no notification target activity and
 * reporting debug mode as on.
 */
package com.elmeno.ble;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }

    @Override
    protected boolean isDebug() {
        return true;
    }
}
