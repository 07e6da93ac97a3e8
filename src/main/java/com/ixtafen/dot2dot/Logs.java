package com.ixtafen.dot2dot;

import android.util.Log;

/**
 * Log lines of the dot-to-dot engine, all under one tag.
 */
class Logs {
    private static final String TAG = "dot2dot";

    private Logs() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
