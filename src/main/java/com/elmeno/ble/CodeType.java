package com.elmeno.ble;

import java.util.Locale;

/**
 * Barcode type ids of scan result packets.
 */
public class CodeType {

    /**
     * The type id as the log shows it, e.g. "0x11".
     */
    public static String getCodeTypeString(int codeType) {
        // Locale.US keeps the digits ASCII on any device locale, so 5 gives "0x05" and 17 gives
        // "0x11".
        return String.format(Locale.US, "0x%02X", codeType);
    }
}
