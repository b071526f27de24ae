package com.elmeno.ble;

import android.content.Context;
import android.util.Xml;

import com.elmeno.ble.util.NLogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

public class StrUtil {
    /**
     * Which scanner family the library drives: "elmeno" (generic scanner protocol) or "sf".
     */
    public static final String MANUFACTURER = "elmeno";

    public static int byteToInt(byte b) {
        // Masks the sign extension so a byte gives 0..255, e.g. (byte) 0xF0 gives 240, not -16.
        return b & 0xFF;
    }

    public static char byteAsciiToChar(int ascii) {
        return (char) ascii;
    }

    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Reads a scanner config file (the EzsySet XML that GenericDataProtocol writes, one
     * Command CommandName/Value element a setting) and gives its settings as name+value joined
     * by ";;", e.g. "SCNMOD0;;GRBENA1"; "" when the file can't be read.
     */
    public static String getCommand(String xmlPath) {
        StringBuilder command = new StringBuilder();
        try (InputStream in = new FileInputStream(xmlPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "Command".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "CommandName");
                    String value = parser.getAttributeValue(null, "Value");
                    // A Command without CommandName is skipped. A Command with no Value adds its
                    // name alone.
                    if (name != null) {
                        // The separator goes only between entries, so a single setting gives no
                        // ";;".
                        if (command.length() > 0) {
                            command.append(";;");
                        }
                        command.append(name).append(value == null ? "" : value);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged. A parse failure partway through still returns the settings
            // read before it.
            NLogUtil.e("getCommand " + xmlPath + ": " + e);
        }
        return command.toString();
    }
}
