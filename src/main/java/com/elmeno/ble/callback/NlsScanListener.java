package com.elmeno.ble.callback;

import android.support.annotation.NonNull;

import com.elmeno.ble.NlsBleDevice;

/**
 * Events of an LE scan.
 */
public interface NlsScanListener {

    void onScanStart();

    void onScanStop();

    void onScanError(int errorCode, @NonNull String errorMessage);

    /**
     * @param isPowerLow whether the scanner said its battery is low
     */
    void onScanResult(@NonNull NlsBleDevice device, boolean isPowerLow);
}
