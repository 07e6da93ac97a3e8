// Stand-in for Meituan Walle's channel reader (com.meituan.android:walle library), which no Maven
// registry serves: an APK built here carries no Walle channel block, so no key has a value.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String get(Context context, String key) {
        return null;
    }

    public static ChannelInfo getChannelInfo(Context context) {
        return null;
    }
}
