package com.ixtafen.event;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event facade: each {@link EventPlatform} hands events and user properties to its analytics SDK,
 * adding the platform's default event parameters to every event. The static calls go to the
 * platforms given to {@link #initialize}.
 */
public final class EwEventSDK {

    public static final EventPlatform YIFAN = new YifanPlatform();
    public static final EventPlatform FIREBASE = new FirebasePlatform();

    private static final String SPF_NAME = "ew_event_property";

    private static Application application;
    /**
     * Empty until initialize, so events and user properties sent before it reach no platform,
     * though setUserProperty still stores the value.
     */
    private static EventPlatform[] platforms = new EventPlatform[0];

    private EwEventSDK() {
    }

    public static EventPlatform getYIFAN() {
        return YIFAN;
    }

    public static EventPlatform getFIREBASE() {
        return FIREBASE;
    }

    /**
     * @param usedSdkX true when the sdkX bootstrap starts the platforms' SDKs; either way each
     *                 platform's SDK is started by its own initialisation, not here
     */
    public static void initialize(Application app, EventPlatform[] eventPlatforms, boolean usedSdkX) {
        application = app;
        // Cloned so a later change to the caller's array does not change which platforms receive
        // events.
        platforms = eventPlatforms.clone();
    }

    public static void logEvent(Context context, String event, Map<String, ?> params) {
        for (EventPlatform platform : platforms) {
            platform.logEvent(context, event, params);
        }
    }

    /**
     * Sets the property on every platform and remembers it, so {@link #propertyValue} reads it
     * back (also after a restart).
     */
    public static void setUserProperty(Context context, String key, String value) {
        for (EventPlatform platform : platforms) {
            platform.setUserProperty(context, key, value);
        }
        // Written through the application context, which is the same preferences file
        // propertyValue reads through the stored Application.
        properties(context).edit().putString(key, value).apply();
    }

    /**
     * The value last set through {@link #setUserProperty}, or null when it was never set.
     */
    public static String propertyValue(String key) {
        // Without initialize there is no context to read from, so this is null even for a stored
        // value.
        if (application == null) return null;
        return properties(application).getString(key, null);
    }

    public static void trackAdjustEvent(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    public static void trackAdjustEvent(String token, float revenue) {
        AdjustEvent event = new AdjustEvent(token);
        // Revenue is always reported in USD; the caller passes the amount only.
        event.setRevenue(revenue, "USD");
        Adjust.trackEvent(event);
    }

    private static SharedPreferences properties(Context context) {
        return context.getApplicationContext().getSharedPreferences(SPF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One analytics platform; its default parameters are added to each event it logs (an event's
     * own parameters win over defaults of the same name).
     */
    public abstract static class EventPlatform {
        private final Map<String, Object> defaultParameters = Collections.synchronizedMap(new LinkedHashMap<>());

        public void logEvent(Context context, String event, Map<String, ?> params) {
            Map<String, Object> all;
            // Iterating a synchronized map needs its lock, and the copy constructor iterates, so
            // the copy is made under it.
            synchronized (defaultParameters) {
                all = new LinkedHashMap<>(defaultParameters);
            }
            // Event parameters go in after the defaults and so replace any default of the same
            // name; null params sends the defaults alone.
            if (params != null) all.putAll(params);
            onLogEvent(context, event, all);
        }

        public void addDefaultEventParameters(Context context, String key, Object value) {
            defaultParameters.put(key, value);
        }

        public void removeDefaultEventParameters(Context context, String key) {
            defaultParameters.remove(key);
        }

        public abstract void setUserProperty(Context context, String key, String value);

        protected abstract void onLogEvent(Context context, String event, Map<String, Object> params);
    }

    private static final class YifanPlatform extends EventPlatform {
        @Override
        public void setUserProperty(Context context, String key, String value) {
            // One single-entry map per call, so each property is sent on its own.
            Map<String, Object> map = new HashMap<>();
            map.put(key, value);
            YFDataAgent.trackUserSet(map);
        }

        @Override
        protected void onLogEvent(Context context, String event, Map<String, Object> params) {
            YFDataAgent.trackEvents(event, params);
        }
    }

    private static final class FirebasePlatform extends EventPlatform {
        @Override
        public void setUserProperty(Context context, String key, String value) {
            FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
        }

        @Override
        protected void onLogEvent(Context context, String event, Map<String, Object> params) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // Integer and Long go as long, every other Number (Float, Double, Short, Byte,
                // ...) as double, null values are dropped, and anything else goes as its
                // toString(), e.g. Boolean true becomes "true".
                if (value instanceof Integer || value instanceof Long) {
                    bundle.putLong(entry.getKey(), ((Number) value).longValue());
                } else if (value instanceof Number) {
                    bundle.putDouble(entry.getKey(), ((Number) value).doubleValue());
                } else if (value != null) {
                    bundle.putString(entry.getKey(), value.toString());
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        }
    }
}
