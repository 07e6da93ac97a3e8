// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), an ad network, which is not rebuilt
// here: registration of the app with APS.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static AdRegistration instance;
    private static boolean testing;
    private static boolean logging;
    private static DTBAdNetworkInfo networkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    /**
     * The context is ignored and nothing is initialised, unlike the APS SDK, which sets itself up
     * for this app from it.
     */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null) instance = new AdRegistration(appId);
        return instance;
    }

    public static void enableTesting(boolean enable) { testing = enable; }
    public static void enableLogging(boolean enable) { logging = enable; }
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { networkInfo = info; }
    public static void setMRAIDSupportedVersions(String[] versions) { mraidVersions = versions; }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }
}
