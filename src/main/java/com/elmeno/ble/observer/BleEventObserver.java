package com.elmeno.ble.observer;

import android.support.annotation.NonNull;

import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.annotation.BluetoothState;
import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;

/**
 * The scanner's events: codes scanned, adapter, bond and connection changes, and the answers to
 * the battery, firmware version and config queries.
 */
public interface BleEventObserver {

    /**
     * Called once for each notification that is not part of a query reply.
     */
    void onScanDataReceived(@NonNull String data);

    void onBluetoothStateChanged(@BluetoothState int state);

    /**
     * The value is null whenever retSucceed() is false.
     */
    void onBatteryLevelRead(@NonNull NlsResult<Integer> result);

    void onDeviceConfigReceived(@NonNull NlsResult<NlsDeviceConfigInfo> result);

    void onFirmwareVersionReceived(@NonNull NlsResult<NlsFirmwareVersionInfo> result);

    /**
     * Both states are BluetoothDevice.BOND_* values. A bond that never started arrives as BONDING
     * -> NONE.
     */
    void onBondStateChanged(@NonNull NlsBleDevice bleDevice, int bondState, int previousBondState);

    /**
     * bleDevice.getConnectionState() is one of NlsBleManager.CONNECTION_STATE_*; after a failed
     * link getErrCode() tells why.
     */
    void onConnectionStateChanged(@NonNull NlsBleDevice bleDevice);

    /**
     * A connection attempt failed; failType is a NlsBleStatus code, or 2 for a scanner that
     * advertises as not connectable.
     */
    default void onConnectFailed(@NonNull NlsBleDevice bleDevice, int failType) {
    }
}
