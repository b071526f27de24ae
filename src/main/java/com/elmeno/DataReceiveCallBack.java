package com.elmeno;

/**
 * The scanner's answer to a command sent with IDeviceImpl.sendAndReceive.
 */
public interface DataReceiveCallBack {

    /**
     * The code and the raw answer bytes arrive together in one call.
     */
    void onDataReceive(int code, byte[] data);
}
