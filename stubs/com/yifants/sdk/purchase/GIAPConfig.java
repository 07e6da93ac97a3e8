// Stand-in for the yifants purchase verification SDK (com.yifants.sdk.purchase), not served here: it verifies nothing by itself.
package com.yifants.sdk.purchase;

public final class GIAPConfig {
    private static boolean debugAble;
    private static int maxVerifyTime;

    private GIAPConfig() {
    }

    public static void setDebugAble(boolean debugAble) {
        GIAPConfig.debugAble = debugAble;
    }

    public static void setMaxVerifyTime(int maxVerifyTime) {
        GIAPConfig.maxVerifyTime = maxVerifyTime;
    }
}
