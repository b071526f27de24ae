/*
 * Answers questions about the device's network. checkNetwork and getNetworkType both read the
 * active network from the connectivity service through activeNetwork; getIpAddress walks the
 * network interfaces; getGateWay works on address text checked by Util.isIP; the mobile data state
 * is read from the telephony service and set through a reflective call. Failures are logged and
 * turned into a neutral result such as false, 0 or "".
 */
package com.lib.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lib.common.util.log.KLog;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network: whether it is up, which kind, its address, and mobile data.
 */
public class Reachability {

    /** Network kinds of getNetworkType. */
    private static final int NET_NONE = 0;
    private static final int NET_2G = 1;
    private static final int NET_3G = 2;
    private static final int NET_4G = 3;
    private static final int NET_WIFI = 4;
    private static final int NET_ETHERNET = 5;

    public static boolean checkNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 none, 1 2G, 2 3G, 3 4G, 4 Wi-Fi, 5 Ethernet.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Connected networks of another type, such as Bluetooth or VPN, fall to the default and
        // give 0, even though checkNetwork is true for them.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    // LTE and NR both give 3.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return NET_4G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return NET_3G;
                    // Any other mobile subtype, including unknown ones such as EDGE, gives 1.
                    default:
                        return NET_2G;
                }
            default:
                return NET_NONE;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when the service is missing or no network is active; callers treat both as no
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or "" when there is
     * none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are taken in the order the system lists them, and the first
            // IPv4 match wins; IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a socket error while checking an interface, ends in the empty
            // result.
            KLog.e("getIpAddress", e);
        }
        return "";
    }

    /**
     * The usual gateway of a /24 network: the address with its last part 1, e.g. 192.168.1.23
     * gives 192.168.1.1; "" for text that is not an IPv4 address.
     */
    public static String getGateWay(String ip) {
        if (!Util.isIP(ip)) {
            return "";
        }
        String address = ip.trim();
        return address.substring(0, address.lastIndexOf('.')) + ".1";
    }

    public static boolean getMobileDataState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the needed phone permission isDataEnabled throws, and the catch gives false.
            return tm != null && tm.isDataEnabled();
        } catch (Exception e) {
            KLog.e("getMobileDataState", e);
            return false;
        }
    }

    /**
     * Switches mobile data on or off (a system app's right).
     */
    public static void setMobileData(Context context, boolean enabled) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looked up by name at run time; a missing method or a refused call lands in the
            // catch, and the caller gets no sign of it.
            Method method = TelephonyManager.class.getMethod("setDataEnabled", boolean.class);
            method.invoke(tm, enabled);
        } catch (Exception e) {
            KLog.e("setMobileData", e);
        }
    }
}
