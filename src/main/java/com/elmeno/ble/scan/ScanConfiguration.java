package com.elmeno.ble.scan;

/**
 * Scan settings: results weaker than rssiLowLimit (dBm) are dropped.
 */
public class ScanConfiguration {
    /**
     * This is fixed at -120 dBm and there is no setter.
     */
    private final int rssiLowLimit = -120;

    public int getRssiLowLimit() {
        return rssiLowLimit;
    }
}
