/*
 * Holds the network, server and FTP settings and carries them between components as a Parcel or
 * through Java serialisation. The Parcel form is positional. The Parcel constructor must read the
 * same fields, in the same order and with the same types, that writeToParcel writes, so a new
 * field has to be added at the same place in both.
 */
package com.taltarex.backentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltarex.entity.dictionary.CommunSettingEnum;
import com.taltarex.entity.FilenameParameterBean;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 通信设置
 */
public class CommunSettingBean implements Parcelable, Serializable {
    private CommunSettingEnum.EthernetIpConfig ipConfig;//IP设置
    private String serverIP;//服务器地址
    private String serverPort;//服务器端口
    private CommunSettingEnum.AiServer aiServer;//服务器接入点
    private String ftpServerIP;//FTP地址
    private String ftpServerPort;//FTP端口
    private String ftpUserName;//FTP用户名
    private String ftpPassword;//FTP密码
    /**
     * Java serialisation of this bean also needs the list and its FilenameParameterBean elements
     * to be serializable; the Parcel form only needs them to be Parcelable.
     */
    private List<FilenameParameterBean> selectedFilenameParameterBeanList;//导出文件命名参数

    /**
     * Used by Android, and by ConfigBean's readParcelable, to rebuild the bean from a Parcel.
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

    public CommunSettingBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; an enum ordinal of -1 reads
     * back as null.
     */
    protected CommunSettingBean(Parcel in) {
        int tmpIpConfig = in.readInt();
        // Enums travel as ordinals, so the order of the EthernetIpConfig and AiServer constants
        // must not change. An ordinal outside values() throws ArrayIndexOutOfBoundsException.
        ipConfig = tmpIpConfig == -1 ? null : CommunSettingEnum.EthernetIpConfig.values()[tmpIpConfig];
        serverIP = in.readString();
        serverPort = in.readString();
        int tmpAiServer = in.readInt();
        aiServer = tmpAiServer == -1 ? null : CommunSettingEnum.AiServer.values()[tmpAiServer];
        ftpServerIP = in.readString();
        ftpServerPort = in.readString();
        ftpUserName = in.readString();
        ftpPassword = in.readString();
        // writeTypedList writes a null list as a marker that reads back here as null. Each element
        // is rebuilt through FilenameParameterBean.CREATOR.
        selectedFilenameParameterBeanList = in.createTypedArrayList(FilenameParameterBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 marks a null enum; valid ordinals start at 0, so the two cannot clash.
        dest.writeInt(ipConfig == null ? -1 : ipConfig.ordinal());
        dest.writeString(serverIP);
        dest.writeString(serverPort);
        dest.writeInt(aiServer == null ? -1 : aiServer.ordinal());
        dest.writeString(ftpServerIP);
        dest.writeString(ftpServerPort);
        dest.writeString(ftpUserName);
        dest.writeString(ftpPassword);
        dest.writeTypedList(selectedFilenameParameterBeanList);
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    public CommunSettingEnum.EthernetIpConfig getIpConfig() {
        return ipConfig;
    }

    public void setIpConfig(CommunSettingEnum.EthernetIpConfig ipConfig) {
        this.ipConfig = ipConfig;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public CommunSettingEnum.AiServer getAiServer() {
        return aiServer;
    }

    public void setAiServer(CommunSettingEnum.AiServer aiServer) {
        this.aiServer = aiServer;
    }

    public String getFtpServerIP() {
        return ftpServerIP;
    }

    public void setFtpServerIP(String ftpServerIP) {
        this.ftpServerIP = ftpServerIP;
    }

    public String getFtpServerPort() {
        return ftpServerPort;
    }

    public void setFtpServerPort(String ftpServerPort) {
        this.ftpServerPort = ftpServerPort;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public void setFtpUserName(String ftpUserName) {
        this.ftpUserName = ftpUserName;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        this.ftpPassword = ftpPassword;
    }

    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<FilenameParameterBean> getSelectedFilenameParameterBeanList() {
        return selectedFilenameParameterBeanList;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public void setSelectedFilenameParameterBeanList(List<FilenameParameterBean> selectedFilenameParameterBeanList) {
        this.selectedFilenameParameterBeanList = selectedFilenameParameterBeanList;
    }
}
