package com.zaldelia.utils;

import android.util.Log;

import java.util.Arrays;

/*
 * log 输出
 */
public class LogUtils {

    /**
     * Logging is on until isDebug(false) is called; every level checks this flag.
     */
    private static boolean log = true;

    public static void isDebug(boolean isDebug) {
        LogUtils.log = isDebug;
    }
    /**
     * 打印error级别的信息
     *
     * @param tag 信息标签
     * @param msg 信息内容
     */
    public static void err(String tag, Object... msg) {
        if (log) {
            // The tag is repeated inside the message, and the varargs are printed in
            // Arrays.toString form, such as "[a, b]".
            Log.e(tag,"------------"+ tag + "  " + Arrays.toString(msg));
        }
    }

    /**
     * 打印info级别的信息
     *
     * @param tag 信息标签
     * @param msg 信息内容
     */
    public static void info(String tag, Object... msg) {
        if (log) {
            Log.i(tag,"------------"+ tag + "  " + Arrays.toString(msg));
        }
    }

    /**
     * 打印debug级别的信息
     *
     * @param tag 信息标签
     * @param msg 信息内容
     */
    public static void debug(String tag, Object... msg) {
        if (log) {
            Log.d(tag,"------------"+ tag + "  " + Arrays.toString(msg));
        }
    }

    /**
     * 打印verbose级别的信息
     *
     * @param tag 信息标签
     * @param msg 信息内容
     */
    public static void verbose(String tag, Object... msg) {
        if (log) {
            Log.v(tag,"------------"+ tag + "  " + Arrays.toString(msg));
        }
    }

    /**
     * 打印warn级别的信息
     *
     * @param tag 信息标签
     * @param msg 信息内容
     */
    public static void warn(String tag, Object... msg) {
        if (log) {
            Log.w(tag,"------------"+ tag + "  " + Arrays.toString(msg));
        }
    }
}
