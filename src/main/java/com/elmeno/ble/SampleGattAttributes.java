package com.elmeno.ble;

/**
 * Standard GATT attributes the service names.
 */
public class SampleGattAttributes {
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    /**
     * Standard descriptor whose value turns notifications or indications of its characteristic on
     * or off.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
