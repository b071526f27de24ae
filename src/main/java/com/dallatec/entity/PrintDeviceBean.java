/*
 * Stores one print device record. It holds an int id, a user id string, a long creation time, a
 * device type, a name, and a network address and port. Every field has a plain getter and setter
 * with no checks.
 */
package com.dallatec.entity;

public class PrintDeviceBean {
    private int Id;
    private String UserID;
    private long CreateTime;
    private PrintDeviceType Type;
    private String Name;
    private String NetIp;
    /**
     * The port is kept as a String, so any numeric parsing is left to the caller.
     */
    private String NetPort;

    public int getId() {
        return Id;
    }

    /**
     * The field starts with a capital letter and the parameter with a lowercase one. They are
     * different names, so the assignment needs no "this.".
     */
    public void setId(int id) {
        Id = id;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public long getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public PrintDeviceType getType() {
        return Type;
    }

    public void setType(PrintDeviceType type) {
        Type = type;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNetIp() {
        return NetIp;
    }

    public void setNetIp(String netIp) {
        NetIp = netIp;
    }

    public String getNetPort() {
        return NetPort;
    }

    public void setNetPort(String netPort) {
        NetPort = netPort;
    }

    /**
     * Three kinds of device; Type is null until setType is called.
     */
    public enum PrintDeviceType {
        THERMAL,
        USB,
        NET
    }
}
