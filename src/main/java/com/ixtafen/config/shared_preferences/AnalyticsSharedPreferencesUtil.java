package com.ixtafen.config.shared_preferences;

import android.content.Context;

/**
 * The config library's own preferences file.
 */
public class AnalyticsSharedPreferencesUtil {
    public static AnalyticsSafeSharedPreferences getSharePrefer(Context context) {
        return new AnalyticsSafeSharedPreferences(
                context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE));
    }
}
