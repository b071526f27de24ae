/*
 * Turns scanner BLE callbacks into app-wide notifications on the ObserverManager channel
 * "notify_bluetooth_scan_gun_data". Bond and connection changes are mapped to localized status
 * strings and published under the key "state", the raw connection state goes out under
 * "connectSate", and scanned text goes out under "data". Battery, firmware and device config query
 * results are only logged. Every publish uses notifyAsync.
 */
package com.taltarex.observer;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lib.common.BaseApplication;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.ObserverManager;
import com.main.R;
import com.elmeno.ble.NlsBleDefaultEventObserver;
import com.elmeno.ble.NlsBleDevice;
import com.elmeno.ble.NlsBleManager;
import com.elmeno.ble.NlsResult;
import com.elmeno.ble.entity.NlsDeviceConfigInfo;
import com.elmeno.ble.entity.NlsFirmwareVersionInfo;

/**
 * Overrides only the callbacks it needs; all others are inherited from NlsBleDefaultEventObserver.
 */
public class CustomBleEventObserver extends NlsBleDefaultEventObserver {
    @Override
    public void onBondStateChanged(@NonNull NlsBleDevice device, int bondState, int previousBondState) {
        // An empty string means nothing to report: for any bond state other than the three
        // handled, actionStr stays empty and the check below skips the notification.
        String actionStr = "";
        switch (bondState){
            case BluetoothDevice.BOND_NONE:
                // BOND_NONE reached from BOND_BONDING means pairing failed, so the failure text is
                // sent; from any other previous state the connecting text is sent.
                actionStr = previousBondState == BluetoothDevice.BOND_BONDING ? BaseApplication.getInstance().getString(R.string.setting_text_report_setting_report_ip_connectfail) : BaseApplication.getInstance().getString(R.string.setting_text_common_bluetooth_connecting);
                break;
            case BluetoothDevice.BOND_BONDED:
            // Bonded and bonding both report the connecting text; the connected text is only sent
            // from onConnectionStateChanged.
            case BluetoothDevice.BOND_BONDING:
                actionStr = BaseApplication.getInstance().getString(R.string.setting_text_common_bluetooth_connecting);
                break;
        }
        if (!TextUtils.isEmpty(actionStr)){
            ObserverManager.getInstance().notifyAsync("notify_bluetooth_scan_gun_data", "state", actionStr);
        }
    }

    /*
    connectionState:
    0 = disconnected

    1 = connecting

    2 = connected
     */
    @Override
    public void onConnectionStateChanged(@NonNull NlsBleDevice device) {
        KLog.d("---tag---", "onConnectionStateChanged device = " + device.toString() + ", connectionState = " + device.getConnectionState());
        // The raw integer is published before the text, so subscribers get both; they must match
        // the key spelled exactly "connectSate".
        ObserverManager.getInstance().notifyAsync("notify_bluetooth_scan_gun_data", "connectSate", device.getConnectionState());
        String actionStr = "";
        // A state matching none of the three constants leaves actionStr empty, so only the raw
        // value is published.
        switch (device.getConnectionState()){
            case NlsBleManager.CONNECTION_STATE_CONNECTED:
                actionStr = BaseApplication.getInstance().getString(R.string.setting_text_common_bluetooth_connected);
                break;
            case NlsBleManager.CONNECTION_STATE_CONNECTING:
                actionStr = BaseApplication.getInstance().getString(R.string.setting_text_common_bluetooth_connecting);
                break;
            case NlsBleManager.CONNECTION_STATE_DISCONNECTED:
                actionStr = BaseApplication.getInstance().getString(R.string.setting_text_common_bluetooth_disconnected);
                break;
        }
        if (!TextUtils.isEmpty(actionStr)){
            ObserverManager.getInstance().notifyAsync("notify_bluetooth_scan_gun_data", "state", actionStr);
        }
    }

    @Override
    public void onBatteryLevelRead(@NonNull NlsResult<Integer> result) {
        // result.getResult() is only read on success; the failure branch logs without details.
        if (result.retSucceed()){
            KLog.d("---tag---", "query battery level succeed!    " + result.getResult().toString());
        }else {
            KLog.d("---tag---", "query battery level fail!");
        }
    }

    @Override
    public void onFirmwareVersionReceived(@NonNull NlsResult<NlsFirmwareVersionInfo> result) {
        if (result.retSucceed()){
            KLog.d("---tag---", "query firmware version succeed!    " + result.getResult().toString());
        }else {
            KLog.d("---tag---", "query firmware version fail!");
        }
    }
    @Override
    public void onScanDataReceived(@NonNull String scanData) {
        KLog.d("---tag---", "scan data received!   " + scanData);
        // Scan data is forwarded unchanged on the same channel as the status updates, so listeners
        // tell them apart by the "data" key.
        ObserverManager.getInstance().notifyAsync("notify_bluetooth_scan_gun_data", "data", scanData);
    }

    @Override
    public void onDeviceConfigReceived(@NonNull NlsResult<NlsDeviceConfigInfo> result) {
        // Like the battery and firmware results, the config result is only logged and nothing is
        // published.
        if (result.retSucceed()){
            KLog.d("---tag---", "query device config succeed!!    " + result.getResult().toString());
        }else {
            KLog.d("---tag---", "query device config fail!");
        }
    }
}
