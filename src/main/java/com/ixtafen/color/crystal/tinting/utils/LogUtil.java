package com.ixtafen.color.crystal.tinting.utils;

import com.zaldelia.utils.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志，输出经 LogUtils
 */
public class LogUtil {
    private static final String TAG = "CrystalTinting";

    public static void i(String msg) {
        LogUtils.info(TAG, msg);
    }

    /**
     * 记录异常的堆栈并返回其文本
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also writes causes and suppressed exceptions.
        throwable.printStackTrace(new PrintWriter(writer));
        String trace = writer.toString();
        LogUtils.err(TAG, trace);
        return trace;
    }

    public static void exception(Throwable throwable) {
        // Logs the trace at error level and drops the returned text.
        getStackTrace(throwable);
    }
}
