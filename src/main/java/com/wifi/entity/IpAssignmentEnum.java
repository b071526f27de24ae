package com.wifi.entity;

/**
 * How a saved network gets its address.
 */
public enum IpAssignmentEnum {
    STATIC,
    /**
     * Every saved network that is not STATIC is reported as DHCP.
     */
    DHCP
}
