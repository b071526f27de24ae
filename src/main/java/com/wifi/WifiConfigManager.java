/*
 * Lists the Wi-Fi networks saved on the device, each with its address settings. readSavedWifi asks
 * the system WifiManager for its configured networks and builds one WifiConfigBean per network.
 * Each bean pairs the SSID, with its double quotes removed, with the IpConfigBean that
 * readIpConfig derives from that network's configuration.
 */
package com.wifi;

import android.content.Context;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.StaticIpConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.lib.common.BaseApplication;
import com.wifi.entity.IpAssignmentEnum;
import com.wifi.entity.IpConfigBean;
import com.wifi.entity.WifiConfigBean;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.ralneno.wifihelper.WifiHelper;

/**
 * Reads the Wi-Fi networks the system has saved, with their address settings.
 */
public class WifiConfigManager {

    public static List<WifiConfigBean> readSavedWifi() {
        WifiManager wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfigBean> beans = new ArrayList<>();
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // The system list may be null; the caller then gets an empty list, never null.
        if (configs == null) {
            return beans;
        }
        for (WifiConfiguration config : configs) {
            // One bean per configuration, in the order the system returns them; networks sharing
            // an SSID each keep their own bean.
            beans.add(new WifiConfigBean(WifiHelper.removeDoubleQuotation(config.SSID), readIpConfig(config)));
        }
        return beans;
    }

    private static IpConfigBean readIpConfig(WifiConfiguration config) {
        StaticIpConfiguration staticIp = config.getStaticIpConfiguration();
        // Anything not STATIC, and a STATIC network with no static configuration, is reported as
        // DHCP: no address, prefix 0, no gateway and an empty DNS list.
        if (config.getIpAssignment() != IpConfiguration.IpAssignment.STATIC || staticIp == null) {
            return new IpConfigBean(IpAssignmentEnum.DHCP, null, 0, null, new ArrayList<>());
        }
        LinkAddress address = staticIp.getIpAddress();
        InetAddress gateway = staticIp.getGateway();
        List<String> dnsList = new ArrayList<>();
        // DNS servers keep their configured order, each as its textual address.
        for (InetAddress dns : staticIp.getDnsServers()) {
            dnsList.add(dns.getHostAddress());
        }
        return new IpConfigBean(IpAssignmentEnum.STATIC,
                address == null ? null : address.getAddress().getHostAddress(),
                address == null ? 0 : address.getPrefixLength(),
                gateway == null ? null : gateway.getHostAddress(),
                dnsList);
    }
}
