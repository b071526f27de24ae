package com.net.ocr;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetScanIdManager {

    private static final String TAG = "NetScanIdManager";
    /** The setting that points at the OCR service; unset, its usual address. */
    public static final String KEY_SERVER_URL = "OCR_SERVER_URL";
    private static NetScanIdManager instance;
    private boolean requestResultIng;

    private NetScanIdManager() {
        requestResultIng = false;
    }

    public static NetScanIdManager getInstance() {
        if (instance == null) {
            instance = new NetScanIdManager();
        }

        return instance;
    }

    public void destroy() {
        instance = null;
    }

    public void init() {
    }

    public void requestScanResult(Context context, byte[] imageDate, GsonResponseHandler<NetIdResult> responseHandler) {
        Log.d(TAG, "requestScanResult");

        JSONObject jsonMain = new JSONObject();
        JSONArray values = new JSONArray();
        values.put(Base64.encodeToString(imageDate, Base64.NO_WRAP));

        try {
            jsonMain.put("images", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpNetUtils.get()
                .postJson(context,
                        MMKV.defaultMMKV().decodeString(KEY_SERVER_URL, "http://ocr.scanservice.example/predict/ocr_system"),
                        jsonMain.toString(),
                        responseHandler);
    }


    public boolean isRequestResultIng() {
        return requestResultIng;
    }

    public void setRequestResultIng(boolean requestResultIng) {
        this.requestResultIng = requestResultIng;
    }
}
