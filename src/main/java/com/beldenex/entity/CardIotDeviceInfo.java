package com.beldenex.entity;

/**
 * Device record that the card-IoT platform returns when it checks this device (filled by Gson).
 */
public class CardIotDeviceInfo {
    /**
     * Gson fills this field by its name, so renaming it breaks the mapping.
     */
    private String deviceId;//设备标识

    public String getDeviceId() {
        return deviceId;
    }
}
