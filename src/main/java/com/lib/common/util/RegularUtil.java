package com.lib.common.util;

import java.util.regex.Pattern;

/**
 * Patterns of the addresses and numbers typed in the settings and patient pages.
 */
public class RegularUtil {

    private static final String IP = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    /**
     * Host is an IPv4 address, or a dotted name whose last label starts with a letter, or
     * localhost.
     */
    private static final String HOST = "(" + IP + "|([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)*[A-Za-z][A-Za-z0-9-]*|localhost)";

    private static final Pattern IP_PATTERN = Pattern.compile("^" + IP + "$");
    private static final Pattern HTTP_URL = Pattern.compile("^https?://" + HOST + "(:\\d{1,5})?(/\\S*)?$");
    /**
     * The scheme is optional here, unlike HTTP_URL, so a bare host or address passes.
     */
    private static final Pattern FTP_URL = Pattern.compile("^((s?ftp)://)?" + HOST + "(:\\d{1,5})?(/\\S*)?$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    /**
     * * allows the empty string, so "" counts as a bed number.
     */
    private static final Pattern BED_NUMBER = Pattern.compile("^[A-Za-z0-9-]*$");

    /** True for a dotted IPv4 address. */
    public static boolean checkIsIp(String ip) {
        return ip != null && IP_PATTERN.matcher(ip.trim()).matches();
    }

    /** The DICOM server address: an IPv4 address. */
    public static boolean dicomIpTest(String ip) {
        return checkIsIp(ip);
    }

    /** A server address with its scheme: http(s)://host[:port][/path]. */
    public static boolean httpUrlMatch(String url) {
        return url != null && HTTP_URL.matcher(url.trim()).matches();
    }

    /** An FTP server: host[:port][/path], optionally after ftp:// or sftp://. */
    public static boolean ftpUrlMatch(String url) {
        return url != null && FTP_URL.matcher(url.trim()).matches();
    }

    /** Only digits, at least one. */
    public static boolean isNumeric(String str) {
        // No trim, unlike the address checks, so " 12" fails.
        return str != null && NUMERIC.matcher(str).matches();
    }

    /** A bed number: letters, digits and '-'. */
    public static boolean isBedNumber(String str) {
        return str != null && BED_NUMBER.matcher(str).matches();
    }
}
