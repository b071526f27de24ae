package com.elmeno.ble;

import com.elmeno.ble.util.NBluetoothUtil;

/**
 * Hex text of byte arrays for writing packets and logging them.
 */
public class HexDump {

    public static String toHexString(byte[] array) {
        return NBluetoothUtil.bytesToHexString(array);
    }

    public static String toHexString(byte[] array, int offset, int length) {
        // Only the slice is copied. If offset + length runs past the end of the array, arraycopy
        // throws an out-of-bounds exception.
        byte[] part = new byte[length];
        System.arraycopy(array, offset, part, 0, length);
        return NBluetoothUtil.bytesToHexString(part);
    }

    /**
     * Bytes as "7E 01 30" for the log.
     */
    public static String dumpHexString(byte[] array) {
        StringBuilder builder = new StringBuilder();
        for (byte b : array) {
            // A space goes before every byte except the first, so there is no trailing space, and
            // an empty array gives "".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // The 0xFF mask maps a negative byte to 0-255, so -1 prints as FF, not FFFFFFFF.
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
