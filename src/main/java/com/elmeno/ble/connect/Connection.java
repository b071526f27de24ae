package com.elmeno.ble.connect;

import com.elmeno.ble.NlsBleDevice;

/**
 * The GATT link to one scanner and the queries sent over it; answers come to the observers.
 */
public interface Connection {

    void setDevice(NlsBleDevice device);

    void reconnect();

    void disconnect();

    void release();

    /**
     * The answer always comes through the observers, also when the query cannot be sent.
     */
    void queryBatteryLevel();

    void queryFirmwareVersion();

    void queryDeviceConfig();
}
