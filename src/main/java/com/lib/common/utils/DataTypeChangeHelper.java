package com.lib.common.utils;

/**
 * Numbers to bytes for the printer protocol.
 */
public class DataTypeChangeHelper {

    /** The 2 bytes of value, low byte first when littleEndian. */
    public static byte[] shortToByteArray(short value, boolean littleEndian) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < 2; i++) {
            // Byte i of value, counted from the low end, goes to slot i, or to 1 - i for
            // big-endian. For example, 0x1234 gives 34 12 or 12 34.
            int index = littleEndian ? i : 1 - i;
            // The cast keeps only the low 8 bits of the shifted value.
            bytes[index] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /** The 4 bytes of value, low byte first when littleEndian. */
    public static byte[] intToByteArray(int value, boolean littleEndian) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Same mirroring over 4 slots: 0x01020304 big-endian gives 01 02 03 04.
            int index = littleEndian ? i : 3 - i;
            bytes[index] = (byte) (value >> (8 * i));
        }
        return bytes;
    }
}
