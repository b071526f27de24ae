package com.lib.common.util;

import com.lib.common.util.encode.EncodeMD5;

/**
 * Run-time switches of the app and the credentials of its requests to the diagnosis servers.
 * The server addresses themselves come from the communication settings (SettingManager).
 */
public class Setting {

    /** Card IoT server (true) or diagnosis platform (false); set from the stored AI server. */
    public static boolean CARDIOT = true;

    /** Session token: the card IoT login result, or the platform's session cookie. */
    public static String APP_TOKEN = "";

    /** Test-staff mode, switched on the test page only. */
    public static boolean DEBUG = false;

    public static boolean LOG_CAT_ON = false;

    public static boolean BATTERY_SAVING_MODE = false;

    /** True while the upgrade check asks the official upgrade server (sent without a token). */
    public static boolean IS_OFFICIAL_UPGRADE = false;

    /**
     * The app id the server issues for this kind of device (none is part of this tree); sent with
     * the login and each request.
     */
    private static final String APP_KEY = "";

    public static String getAppKey() {
        return APP_KEY;
    }

    /**
     * Signature of a card IoT request: MD5 of app key, token, language, nonce and body, in that
     * order. A null body counts as "".
     */
    public static String getSign(String token, String language, String nonce, String body) {
        StringBuilder sb = new StringBuilder();
        // The order is part of the signature, so the server must join the same fields in the same
        // order. A null language or nonce appends the text "null". E.g. key K, token "t", language
        // "en", nonce "7" and body null sign K + "ten7".
        sb.append(getAppKey())
                .append(token == null ? "" : token)
                .append(language)
                .append(nonce)
                .append(body == null ? "" : body);
        return EncodeMD5.getMd5(sb.toString());
    }

    /**
     * Cookie of a platform request: the session id (APP_TOKEN, from the last Set-Cookie) and the
     * MD5 of the body with it.
     */
    public static String getCookie(String body) {
        String json = body == null ? "" : body;
        // Body first, then token. E.g. body "{}" and APP_TOKEN "abc" give "SID=abc; sign=" + MD5
        // of "{}abc". APP_TOKEN is read at each call.
        return String.format("SID=%s; sign=%s", APP_TOKEN, EncodeMD5.getMd5(json + APP_TOKEN));
    }
}
