package com.ixtafen.lib.core.manager;

/**
 * Which optional SDKs the app carries, told by whether their entry classes are on the class path.
 */
public class SdkManager {

    public static boolean hasEwPolicy() {
        return hasClass("com.ixtafen.policy.EwPolicySDK");
    }

    public static boolean hasMax() {
        return hasClass("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean hasAdmob() {
        return hasClass("com.google.android.gms.ads.MobileAds");
    }

    public static boolean hasTopOn() {
        return hasClass("com.anythink.core.api.ATSDK");
    }

    public static boolean hasHuaweiAds() {
        return hasClass("com.huawei.hms.ads.HwAds");
    }

    private static boolean hasClass(String name) {
        try {
            // With initialize false the class is only looked up; its static code does not run.
            Class.forName(name, false, SdkManager.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
