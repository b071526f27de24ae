/*
 * Command and tag strings; the firmware query is an at-sign followed by the three tag constants
 * joined with semicolons.
 */
package com.elmeno.ble.protocol;

public class BleCmd {
    public static final String CMD_QUERY_FIRMWARE_VERSION = "@QRYPDN;QRYFWV;QRYBFW";

    public static final String CMD_QUERY_DEVICE_CONFIG = "@*";

    public static final String TAG_QUERY_PRODUCT_NAME = "QRYPDN";

    public static final String TAG_QUERY_CPU_FIRMWARE_VERSION = "QRYFWV";

    public static final String TAG_QUERY_BT_FIRMWARE_VERSION = "QRYBFW";
}
