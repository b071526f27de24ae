package com.util;

/**
 * The Wi-Fi page keeps one while it lives; the work is done by org.ralneno.wifihelper.WifiHelper.
 */
public class WifiManage {
}
