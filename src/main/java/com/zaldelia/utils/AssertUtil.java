package com.zaldelia.utils;

import android.os.Looper;

public class AssertUtil {

    /**
     * Whether the calling thread is the main (UI) thread.
     */
    public static boolean isOnMainThread() {
        // A thread without a Looper gets null from myLooper(), which reads as false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
