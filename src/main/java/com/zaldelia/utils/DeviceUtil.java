/*
 * Reads app version names through PackageManager and device details from Build. init must run
 * before either getAppVersion call, because both use the stored context.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * 设备工具
 */
public class DeviceUtil {
    private static Context APP_CONTEXT;
    public static void init(Context context) {
        // Keeping the application context stops the static field from holding an Activity.
        APP_CONTEXT = context.getApplicationContext();
    }

    /**获取app版本*/
    public static String getAppVersion() {
        // Without init, APP_CONTEXT is null and this call throws outside the try.
        return getAppVersion(APP_CONTEXT.getPackageName());
    }

    /**获取某个app版本*/
    public static String getAppVersion(String packageName) {
        String version = "";
        try {
            PackageInfo pi = APP_CONTEXT.getPackageManager().getPackageInfo(packageName, 0);
            // Any exception, such as an unknown package, yields "". versionName itself may still
            // be null.
            version = pi == null ? "" : pi.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**获取SDK版本*/
    public static String getSDKVersion() {
        return Build.VERSION.RELEASE;
    }

    /**获取设备制造商*/
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

}
