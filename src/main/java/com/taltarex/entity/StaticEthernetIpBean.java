/*
 * Holds a static Ethernet configuration (address, mask, gateway and two DNS servers) as strings,
 * and turns it into a JSONObject and back. toJson and parseJsonToBean use the same five keys, so a
 * key renamed on one side is lost on the round trip. No format check is made on any value.
 */
package com.taltarex.entity;

import com.lib.common.util.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 以太网静态IP设置, stored as a JSON string.
 */
public class StaticEthernetIpBean {
    private String ipAddress;
    private String mask;
    private String gateway;
    private String dns;
    private String backupDns;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public String getBackupDns() {
        return backupDns;
    }

    public void setBackupDns(String backupDns) {
        this.backupDns = backupDns;
    }

    public JSONObject toJson() {
        // With Android's org.json, put with a null value removes the key, so unset fields are left
        // out of the object, and parseJsonToBean's null default turns them back into null.
        JSONObject jo = new JSONObject();
        try {
            jo.put("ipAddress", ipAddress);
            jo.put("mask", mask);
            jo.put("gateway", gateway);
            jo.put("dns", dns);
            jo.put("backupDns", backupDns);
        } catch (JSONException e) {
            // A failure is only logged; the object is returned with whatever keys were put before
            // it.
            KLog.e(e.getMessage());
        }
        return jo;
    }

    /**
     * Missing keys stay null; a string that is no JSON gives a bean with every field null.
     */
    public static StaticEthernetIpBean parseJsonToBean(String jsonStr) {
        StaticEthernetIpBean bean = new StaticEthernetIpBean();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // optString gives the text form of a non-string value, such as a number.
            bean.setIpAddress(jo.optString("ipAddress", null));
            bean.setMask(jo.optString("mask", null));
            bean.setGateway(jo.optString("gateway", null));
            bean.setDns(jo.optString("dns", null));
            bean.setBackupDns(jo.optString("backupDns", null));
        } catch (JSONException e) {
            KLog.e(e.getMessage());
        }
        return bean;
    }
}
