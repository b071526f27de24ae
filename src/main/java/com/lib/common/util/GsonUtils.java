/*
 * Holds one Gson for the process, created lazily with double-checked locking.
 */
package com.lib.common.util;

import com.google.gson.Gson;

/**
 * The app's one Gson instance.
 */
public class GsonUtils {

    private static volatile GsonUtils instance;
    private final Gson gson;

    private GsonUtils() {
        gson = new Gson();
    }

    /**
     * volatile on instance makes other threads that skip the lock see a fully built object; the
     * second null check stops two threads that both passed the first from creating two instances.
     */
    public static GsonUtils getInstance() {
        if (instance == null) {
            synchronized (GsonUtils.class) {
                if (instance == null) {
                    instance = new GsonUtils();
                }
            }
        }
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
