/*
 * Immutable carrier of the scanner's settings as one config XML string, fixed by the constructor
 * and printed whole by toString.
 */
package com.elmeno.ble.entity;

/**
 * The scanner's settings as the EzsySet config XML.
 */
public class NlsDeviceConfigInfo {
    private final String configXml;

    public NlsDeviceConfigInfo(String configXml) {
        this.configXml = configXml;
    }

    public String getConfigXml() {
        return configXml;
    }

    @Override
    public String toString() {
        return "NlsDeviceConfigInfo{configXml=" + configXml + '}';
    }
}
