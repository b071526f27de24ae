package com.wifi.entity;

/**
 * A saved Wi-Fi network: its name (without quotes) and its address settings.
 */
public class WifiConfigBean {

    private final String ssid;
    /**
     * Never null when built by WifiConfigManager; a DHCP network still has one.
     */
    private final IpConfigBean ipConfigBean;

    public WifiConfigBean(String ssid, IpConfigBean ipConfigBean) {
        this.ssid = ssid;
        this.ipConfigBean = ipConfigBean;
    }

    public String getSsid() {
        return ssid;
    }

    public IpConfigBean getIpConfigBean() {
        return ipConfigBean;
    }
}
