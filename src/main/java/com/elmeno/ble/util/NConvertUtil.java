package com.elmeno.ble.util;

public class NConvertUtil {

    /**
     * Hex text to the text its bytes spell, e.g. "41423B" gives "AB;"; null for null.
     */
    public static String hexString2RealString(String hexString) {
        byte[] bytes = NBluetoothUtil.hexStringToBytes(hexString);
        // The bytes are decoded with the platform default charset.
        return bytes == null ? null : new String(bytes);
    }
}
