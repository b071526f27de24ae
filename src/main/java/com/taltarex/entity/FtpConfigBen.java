/*
 * Keeps a path type and two path strings as one lazily created shared instance, loaded from the
 * app config entry "config_setting_ftp" on first use. parseJsonStr and toJSON convert between the
 * object and a JSON object with the keys pathType, autoPath and manualPath. Nothing in this class
 * writes the JSON back to the config.
 */
package com.taltarex.entity;

import com.lib.common.BaseApplication;
import com.lib.common.config.AppConfig;
import com.lib.common.util.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FtpConfigBen {
    public static final int PATH_TYPE_AUTO = 0;
    public static final int PATH_TYPE_MANUAL = 1;
    private int pathType;
    private String autoPath;
    private String manualPath;

    private FtpConfigBen() {
    }

    private static FtpConfigBen instance;

    public static FtpConfigBen getInstance() {
        // The stored config is read only on the first call, or after setInstance(null). Later
        // changes to the stored string are not seen.
        if (instance == null) {
            String configStr = AppConfig.getConfigString(BaseApplication.getInstance(), "config_setting_ftp", "");
            instance = parseJsonStr(configStr);
        }
        return instance;
    }

    /**
     * Replaces the cached instance in memory only; nothing is persisted here.
     */
    public static void setInstance(FtpConfigBen ftpConfigBen) {
        instance = ftpConfigBen;
    }

    public int getPathType() {
        return pathType;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public String getAutoPath() {
        return autoPath;
    }

    public void setAutoPath(String autoPath) {
        this.autoPath = autoPath;
    }

    public String getManualPath() {
        return manualPath;
    }

    public void setManualPath(String manualPath) {
        this.manualPath = manualPath;
    }

    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pathType", pathType);
            jo.put("autoPath", autoPath);
            jo.put("manualPath", manualPath);
            KLog.i("MyTag","toJSON:"+jo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    public static FtpConfigBen parseJsonStr(String jsonStr) {
        KLog.i("MyTag","parseJsonStr:"+jsonStr);
        FtpConfigBen ftpConfigBen = new FtpConfigBen();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            // pathType is read first, so if the text is not valid JSON or pathType is missing or
            // not an int, the exception skips both paths. The result then has pathType 0, which
            // equals PATH_TYPE_AUTO, and null paths.
            ftpConfigBen.setPathType(jo.getInt("pathType"));
            if (!jo.isNull("autoPath")) {
                ftpConfigBen.setAutoPath(jo.getString("autoPath"));
            }
            if (!jo.isNull("manualPath")) {
                ftpConfigBen.setManualPath(jo.getString("manualPath"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ftpConfigBen;
    }
}
