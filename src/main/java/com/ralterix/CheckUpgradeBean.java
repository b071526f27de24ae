package com.ralterix;

/**
 * The upgrade server's answer: the newest version, what it changes and where to download it.
 * updateFlag "3" is a forced upgrade (no cancel button).
 */
public class CheckUpgradeBean {
    /**
     * There are no setters or constructor arguments, so Java code can only read these values.
     */
    private int versionCode;
    private String versionName;
    private String updateInfo;
    /**
     * A string, so compare it with "3", not with the number 3.
     */
    private String updateFlag;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
