/*
 * Mutable record of the firmware version reply, filled piece by piece through its setters;
 * toString prints all three parts, each of them empty until it is set.
 */
package com.elmeno.ble.entity;

/**
 * The scanner's answer to the firmware version query; "" for a part it did not give.
 */
public class NlsFirmwareVersionInfo {
    /**
     * Starting at "" lets a reply that lacks a part print that part as empty; a setter given null
     * replaces the value with null.
     */
    private String productName = "";
    private String cpuFirmwareVersion = "";
    private String btFirmwareVersion = "";

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCpuFirmwareVersion(String cpuFirmwareVersion) {
        this.cpuFirmwareVersion = cpuFirmwareVersion;
    }

    public void setBtFirmwareVersion(String btFirmwareVersion) {
        this.btFirmwareVersion = btFirmwareVersion;
    }

    @Override
    public String toString() {
        return "NlsFirmwareVersionInfo{productName=" + productName + ", cpuFirmwareVersion=" + cpuFirmwareVersion
                + ", btFirmwareVersion=" + btFirmwareVersion + '}';
    }
}
