/*
 * Callbacks for one connect attempt: its start, the link coming up or going down, or an error code
 * with its text.
 */
package com.elmeno;

import android.bluetooth.BluetoothDevice;

/**
 * Steps of IDevice.connect.
 */
public interface ConnectListener {

    void onStart();

    void onConnect(BluetoothDevice device);

    void onDisconnect(BluetoothDevice device);

    void onError(int code, String message);
}
