/*
 * Holds communication settings and moves them through an Android Parcel: an Ethernet IP config
 * choice, a server address and port, an AI server choice, and an FTP address, port, user name and
 * password. The Parcel constructor and writeToParcel must agree on field order and encoding. Each
 * enum goes as an int ordinal, with -1 for null, and each string goes as it is. The only
 * constructor reads a Parcel and there are no setters, so an instance is filled only from a Parcel
 * and read through getters.
 */
package com.taltarex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.CommunSettingEnum;

/**
 * @Description 通信设置 (earlier version).
 * Settings kept by the earlier app version (Parcel under "appConfigMenuBean"); read once and
 * converted into com.taltarex.backentity.
 */
public class CommunSettingBean implements Parcelable {
    private CommunSettingEnum.EthernetIpConfig ipConfig;
    /**
     * Ports are kept as String and never parsed here, so any text round-trips unchanged.
     */
    private String serverIP;
    private String serverPort;
    private CommunSettingEnum.AiServer aiServer;
    private String ftpServerIP;
    private String ftpServerPort;
    private String ftpUserName;
    private String ftpPassword;

    /**
     * Android finds CREATOR by this field name to rebuild instances; it hands each Parcel to the
     * protected constructor.
     */
    public static final Creator<CommunSettingBean> CREATOR = new Creator<CommunSettingBean>() {
        @Override
        public CommunSettingBean createFromParcel(Parcel in) {
            return new CommunSettingBean(in);
        }

        @Override
        public CommunSettingBean[] newArray(int size) {
            return new CommunSettingBean[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected CommunSettingBean(Parcel in) {
        int tmpIpConfig = in.readInt();
        // Example: a stored 1 gives EthernetIpConfig.values()[1], the second constant, and -1
        // gives null. Reordering the enum constants changes what a stored ordinal maps to, and an
        // int past the enum's length throws ArrayIndexOutOfBoundsException.
        ipConfig = tmpIpConfig == -1 ? null : CommunSettingEnum.EthernetIpConfig.values()[tmpIpConfig];
        serverIP = in.readString();
        serverPort = in.readString();
        int tmpAiServer = in.readInt();
        aiServer = tmpAiServer == -1 ? null : CommunSettingEnum.AiServer.values()[tmpAiServer];
        ftpServerIP = in.readString();
        ftpServerPort = in.readString();
        ftpUserName = in.readString();
        ftpPassword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel carries no field names, so these writes must stay in the constructor's read
        // order; adding a field in only one of the two places shifts every later read.
        dest.writeInt(ipConfig == null ? -1 : ipConfig.ordinal());
        dest.writeString(serverIP);
        dest.writeString(serverPort);
        dest.writeInt(aiServer == null ? -1 : aiServer.ordinal());
        dest.writeString(ftpServerIP);
        dest.writeString(ftpServerPort);
        dest.writeString(ftpUserName);
        dest.writeString(ftpPassword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CommunSettingEnum.EthernetIpConfig getIpConfig() {
        return ipConfig;
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    public CommunSettingEnum.AiServer getAiServer() {
        return aiServer;
    }

    public String getFtpServerIP() {
        return ftpServerIP;
    }

    public String getFtpServerPort() {
        return ftpServerPort;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }
}
