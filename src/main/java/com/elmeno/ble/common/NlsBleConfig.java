package com.elmeno.ble.common;

/**
 * How the library connects the scanner. In every mode the scanner is bonded first.
 */
public class NlsBleConfig {
    /**
     * The library opens the GATT link once the scanner is bonded (default).
     */
    public static final int CONN_MODE_BLE = 0;
    /**
     * As CONN_MODE_BLE, and a larger ATT MTU is asked for once the link is up.
     */
    public static final int CONN_MODE_BLE_MTU = 1;
    /**
     * The scanner types its codes over its HID link; the library opens no GATT link.
     */
    public static final int CONN_MODE_HID = 2;

    private int connMode = CONN_MODE_BLE;

    public int getConnMode() {
        return connMode;
    }

    public boolean isHidConnMode() {
        return connMode == CONN_MODE_HID;
    }

    /**
     * Whether a GATT link is opened only to a bonded scanner: true in the GATT modes.
     */
    public boolean isBleConnNeedBond() {
        return connMode != CONN_MODE_HID;
    }

    public static class Builder {
        /**
         * build() hands out this same instance, so setter calls made after build() still change
         * it.
         */
        private final NlsBleConfig config = new NlsBleConfig();

        public Builder setConnMode(int connMode) {
            // Any int is taken. A value other than the three modes acts as CONN_MODE_BLE: it is
            // not HID, it needs a bond, and no MTU is asked for.
            config.connMode = connMode;
            return this;
        }

        public NlsBleConfig build() {
            return config;
        }
    }
}
