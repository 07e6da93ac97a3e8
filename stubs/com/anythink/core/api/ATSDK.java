// Stand-in for TopOn (AnyThink) ad SDK: SDK init, channel and network log switch; remembers what it was given.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    static String appId;
    static String channel;
    static boolean networkLog;

    public static void init(Context context, String appId, String appKey) { ATSDK.appId = appId; }

    public static void setChannel(String channel) { ATSDK.channel = channel; }

    public static void setNetworkLogDebug(boolean debug) { networkLog = debug; }

    public static boolean isNetworkLogDebug() { return networkLog; }

    /**
     * A fixed name, not a real SDK version.
     */
    public static String getSDKVersionName() { return "stub"; }
}
