package com.elmeno.ble.scan;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elmeno.ble.callback.NlsScanListener;

/**
 * An LE scan for scanners. In scan-to-connect mode only the scanner advertising the match mac
 * (the one in the connect code shown to it) is reported, and the scan stops there.
 */
public interface Scanner {

    void addScanListener(@NonNull NlsScanListener listener);

    void removeScanListener(@NonNull NlsScanListener listener);

    /**
     * The mac may carry colons and any letter case. LegacyScanner strips the colons and ignores
     * case.
     */
    void setMatchMac(String mac);

    /**
     * Starting while a scan runs restarts it.
     */
    void startScan(@NonNull Context context, boolean isScanToConnect);

    /**
     * @param quietly true: the listeners are not told
     */
    void stopScan(boolean quietly);

    boolean isScanning();

    boolean isScanToConnect();

    void onBluetoothOff();

    void release();
}
