package com.sf.wear.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.elmeno.ConnectListener;

/**
 * A scanner to connect once IScanner found it.
 */
public interface IDevice {

    /**
     * Takes a Context, as init in IScanner does.
     */
    void init(Context context);

    /**
     * The counterpart of init.
     */
    void release();

    /**
     * @param tag the caller's tag, handed back with the connection broadcasts
     */
    void connect(BluetoothDevice device, ConnectListener listener, String tag, boolean isCheckRomAddress);

    /**
     * Ends the connection that connect made.
     */
    void disconnect();

    boolean isConnected();

    /**
     * Makes the scanner beep and flash.
     */
    void findDevice();

    BluetoothDevice getDevice();
}
