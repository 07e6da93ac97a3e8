/*
 * Lazily builds one Gson on the first get; double-checked locking on the class and the volatile
 * field let every thread see the same instance.
 */
package com.ixtafen.lib.core.tools;

import com.google.gson.Gson;

/**
 * One Gson shared by the libraries.
 */
public class GsonCache {
    private static volatile Gson gson;

    public static Gson get() {
        if (gson == null) {
            synchronized (GsonCache.class) {
                if (gson == null) gson = new Gson();
            }
        }
        return gson;
    }
}
