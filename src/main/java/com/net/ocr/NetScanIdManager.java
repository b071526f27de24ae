/*
 * Sends one image to an OCR service and hands the parsed result, or a failure, to a
 * GsonResponseHandler on the main thread. The image bytes go as Base64 text in a JSON "images"
 * array, POSTed to the address stored in MMKV under KEY_SERVER_URL. A lazily created single
 * instance is shared, and destroy() drops it so the next getInstance() builds a fresh one. The
 * requestResultIng flag is only stored here for callers to read and set.
 */
package com.net.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.lib.common.util.Http.OkHttpNetUtils;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.tencent.mmkv.MMKV;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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
        // NO_WRAP keeps the Base64 text on one line, so the JSON string holds no newline
        // characters.
        values.put(Base64.encodeToString(imageDate, Base64.NO_WRAP));

        try {
            // If this put fails, the exception is only printed and an empty JSON object is still
            // posted.
            jsonMain.put("images", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The OCR service answers in its own form (status, msg, results), not in the platform's
        // retCode form that OkHttpNetUtils' handlers check: the body goes to the handler as it is.
        Request request = new Request.Builder()
                .url(MMKV.defaultMMKV().decodeString(KEY_SERVER_URL, "http://ocr.scanservice.example/predict/ocr_system"))
                .post(RequestBody.create(OkHttpNetUtils.JSON, jsonMain.toString()))
                .tag(context)
                .build();
        // OkHttp runs its callbacks on a worker thread, so every handler call is posted through
        // this main-looper Handler.
        Handler handler = new Handler(Looper.getMainLooper());
        OkHttpNetUtils.get().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no HTTP status, so code 0 is reported with the exception
                // message.
                handler.post(() -> responseHandler.onFailure(0, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread because reading it is blocking I/O
                // and a body can be read only once.
                String body = response.body().string();
                handler.post(() -> {
                    // A non-2xx status reports its code and reason phrase, and the body is not
                    // passed on.
                    if (!response.isSuccessful()) {
                        responseHandler.onFailure(response.code(), response.message());
                        return;
                    }
                    try {
                        // A 200 with malformed JSON makes Gson throw a RuntimeException, which
                        // becomes onFailure with the raw body text.
                        responseHandler.onSuccessObj(response.code(), new Gson().fromJson(body, responseHandler.getType()));
                    } catch (RuntimeException e) {
                        responseHandler.onFailure(response.code(), "fail parse gson, body=" + body);
                    }
                });
            }
        });
    }


    public boolean isRequestResultIng() {
        return requestResultIng;
    }

    public void setRequestResultIng(boolean requestResultIng) {
        this.requestResultIng = requestResultIng;
    }
}
