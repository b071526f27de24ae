package com.wifi.entity;

import java.util.List;

/**
 * The address settings of a saved network; address, gateway, prefix length and DNS servers are
 * set only for a static address.
 */
public class IpConfigBean {

    private final IpAssignmentEnum ipAssignmentEnum;
    private final String address;
    private final int preLength;
    private final String gateway;
    private final List<String> dnsList;

    public IpConfigBean(IpAssignmentEnum ipAssignmentEnum, String address, int preLength, String gateway, List<String> dnsList) {
        this.ipAssignmentEnum = ipAssignmentEnum;
        this.address = address;
        this.preLength = preLength;
        this.gateway = gateway;
        // Held as given, not copied. Never null when built by WifiConfigManager; empty for DHCP.
        this.dnsList = dnsList;
    }

    public IpAssignmentEnum getIpAssignmentEnum() {
        return ipAssignmentEnum;
    }

    public String getAddress() {
        return address;
    }

    public int getPreLength() {
        return preLength;
    }

    public String getGateway() {
        return gateway;
    }

    public List<String> getDnsList() {
        return dnsList;
    }
}
