/*
 * Each getter and setter passes SP_NAME, so these values land in this library's own file rather
 * than in the pool's default one. The string getter opens the file itself and falls back to the
 * caller's default when it is unavailable. The boolean getter and both setters leave that case to
 * SpfHelper.
 */
package com.ixtafen.lib.core.tools;

import android.app.Application;
import android.content.Context;

import com.ixtafen.pool.StatePool;
import com.ixtafen.pool.expand.SpfHelper;

/**
 * The core library's own preferences file, kept through SpfHelper; init binds the application to
 * the pool when nothing has yet.
 */
public class SharedPreferencesHelper {
    public static final String SP_NAME = "ixtafen_core";

    public static void init(Context context) {
        // Only the first binding wins, so a later init leaves an application another library
        // already bound in place.
        if (StatePool.INSTANCE.getApplication() == null) {
            // The application context is bound, so an activity passed in is not the one held by
            // the pool.
            StatePool.bindApplication((Application) context.getApplicationContext());
        }
    }

    public static String getValue(String key, String defValue) {
        android.content.SharedPreferences spf = SpfHelper.getSpf(SP_NAME);
        // A null file yields defValue, so a read made before the pool can open the file returns
        // the caller's default.
        return spf == null ? defValue : spf.getString(key, defValue);
    }

    public static boolean getValue(String key, boolean defValue) {
        return SpfHelper.getBoolean(key, defValue, SP_NAME);
    }

    public static void setValue(String key, String value) {
        SpfHelper.set(key, value, SP_NAME);
    }

    public static void setValue(String key, boolean value) {
        SpfHelper.set(key, value, SP_NAME);
    }
}
