package com.util;

/**
 * A network of the Wi-Fi page's list; the list itself holds org.ralneno.wifihelper.Wifi items.
 */
public class WifiInfo {
}
