package com.lib.common.utils;

/**
 * Little-endian ("low byte first") numbers of the ECG files and the printer protocol.
 */
public class FormatTransfer {

    /** The 2 bytes of n, low byte first. */
    public static byte[] toLH(short n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /** The short in the first 2 bytes, low byte first. */
    public static short lBytesToShort(byte[] b) {
        // Masking each byte with 0xff stops sign extension: bytes 34 12 give 0x1234. The cast
        // keeps the high byte's sign.
        return (short) ((b[0] & 0xff) | (b[1] & 0xff) << 8);
    }

    /** The int in the first 4 bytes, low byte first. */
    public static int lBytesToInt(byte[] b) {
        // b needs at least 4 bytes; bytes past the fourth are ignored.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** The byte as an unsigned number 0 to 255. */
    public static int byteToInt(byte b) {
        return b & 0xff;
    }
}
