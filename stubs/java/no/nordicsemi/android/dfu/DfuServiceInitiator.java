// Stand-in for no.nordicsemi.android.dfu.DfuServiceInitiator (Nordic DFU library, not served):
// starts the DfuBaseService subclass for one device and one update zip. The bond, forced DFU,
// packet-receipt, buttonless, notification and foreground options concern the BLE link and the
// notification, which the stand-in service does not have, so they are taken and not passed on.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DfuServiceInitiator {

    private final String mDeviceAddress;
    private String mDeviceName;
    private Uri mFileUri;
    private String mFilePath;

    public DfuServiceInitiator(String deviceAddress) {
        mDeviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setDeviceName(String name) {
        mDeviceName = name;
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        return this;
    }

    public DfuServiceInitiator setForceDfu(boolean force) {
        return this;
    }

    public DfuServiceInitiator setDisableNotification(boolean disableNotification) {
        return this;
    }

    public DfuServiceInitiator setPacketsReceiptNotificationsEnabled(boolean enabled) {
        return this;
    }

    public DfuServiceInitiator setPacketsReceiptNotificationsValue(int number) {
        return this;
    }

    public DfuServiceInitiator setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(boolean enable) {
        return this;
    }

    public DfuServiceInitiator setForeground(boolean foreground) {
        return this;
    }

    public DfuServiceInitiator setZip(Uri uri, String path) {
        mFileUri = uri;
        mFilePath = path;
        return this;
    }

    /**
     * Unlike the library, which returns a DfuServiceController and on newer Android may start a
     * foreground service, this stub returns nothing and always calls startService.
     */
    public void start(Context context, Class<? extends DfuBaseService> service) {
        Intent intent = new Intent(context, service);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, mDeviceName);
        intent.putExtra(DfuBaseService.EXTRA_FILE_URI, mFileUri);
        intent.putExtra(DfuBaseService.EXTRA_FILE_PATH, mFilePath);
        context.startService(intent);
    }
}
