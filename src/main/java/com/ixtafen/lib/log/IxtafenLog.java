/*
 * Writes the app's log lines to Android logcat under one tag, using a global debug switch and one
 * switch per category. Each category method (lib, sdk, billing, ad, event, config) checks its own
 * flag and adds a bracketed prefix. It then hands the text to i, w or e, which print only when
 * debug is on. A line therefore appears only when both its category flag and debug are true. Every
 * flag is static, so a setter call changes output for all callers in the process.
 */
package com.ixtafen.lib.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class IxtafenLog {
    /**
     * Public and not final, so it can be reassigned; each print reads it at call time, so a new
     * value applies to every later line.
     */
    public static String TAG = "IxtafenLog";

    /**
     * Defaults to false, so nothing is printed until setDebug(true) is called, whatever the
     * category flags are.
     */
    private static boolean isDebug;
    /**
     * The category flags default to true, and each can only hold back its own category; none of
     * them can turn output on while debug is off.
     */
    private static boolean billingLog = true;
    private static boolean eventLog = true;
    private static boolean adLog = true;
    private static boolean libLog = true;
    private static boolean sdkLog = true;
    private static boolean configLog = true;

    /**
     * 设置是否输出广告log, 默认输出
     */
    public static void setAdLog(boolean adLog) {
        IxtafenLog.adLog = adLog;
    }

    /**
     * 设置是否输出在线配置log, 默认输出
     */
    public static void setConfigLog(boolean configLog) {
        IxtafenLog.configLog = configLog;
    }

    /**
     * 设置是否输出事件log, 默认输出
     */
    public static void setEventLog(boolean eventLog) {
        IxtafenLog.eventLog = eventLog;
    }

    /**
     * 设置是否输出sdk log, 默认输出
     */
    public static void setSdkLog(boolean sdkLog) {
        IxtafenLog.sdkLog = sdkLog;
    }

    /**
     * 设置是否输出内购log, 默认输出
     */
    public static void setBillingLog(boolean billingLog) {
        IxtafenLog.billingLog = billingLog;
    }

    /**
     * 设置是否输出sdk功能性log, 默认输出
     */
    public static void setLibLog(boolean libLog) {
        IxtafenLog.libLog = libLog;
    }

    /**
     * 设置是否debug模式
     */
    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * 获取当前是否debug模式
     *
     * @return 当前是否debug模式
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 以Infomation等级输出
     */
    public static void i(String msg) {
        // Of the methods shown, only i, w and the two e methods call Log, and every category
        // method goes through them, so this check gates all output. The caller has already built
        // the message string before this check runs.
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * 以Warning等级输出
     */
    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    /**
     * 以Error等级输出
     */
    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 以Error等级输出
     */
    public static void e(String msg, Throwable tr) {
        if (isDebug) {
            Log.e(TAG, msg, tr);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void logLibInfo(String action, String content) {
        // The action goes in its own brackets after the Lib tag; for example, action "init" and
        // content "ok" print "【Lib】【init】ok".
        if (libLog) {
            i("【Lib】" + "【" + action + "】" + content);
        }
    }

    public static void logLibWarn(String action, String content) {
        if (libLog) {
            w("【Lib】" + "【" + action + "】" + content);
        }
    }

    public static void logLibError(String action, String content) {
        if (libLog) {
            e("【Lib】" + "【" + action + "】" + content);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static void logLibError(String action, String content, Throwable tr) {
        if (libLog) {
            e("【Lib】" + "【" + action + "】" + content, tr);
        }
    }

    public static void logSdkInfo(String content) {
        if (sdkLog) {
            i("【sdk】" + content);
        }
    }

    public static void logSdkError(String content) {
        if (sdkLog) {
            e("【sdk】" + content);
        }
    }

    public static void logBilling(String content) {
        if (billingLog) {
            i("【内购】" + content);
        }
    }

    public static void logAdInfo(String content) {
        if (adLog) {
            i("【广告】" + content);
        }
    }

    public static void logAdError(String content) {
        if (adLog) {
            e("【广告】" + content);
        }
    }

    /**
     * eventName must not be null, because isEmpty is called on it. An empty name is logged at
     * error level with a fixed error text in place of the name, and id labels the line.
     */
    public static void logEvent(String id, String eventName) {
        if (eventLog) {
            if (eventName.isEmpty()) {
                e("【埋点-" + id + "】" + "错误！事件名为空！");
            } else {
                i("【埋点-" + id + "】" + eventName);
            }
        }
    }

    /**
     * For example, id "x", name "level_start" and params {level=3} print "【埋点-x】level_start"
     * followed by "\n【参数】level======>3".
     */
    public static void logEvent(String id, String eventName, Map<String, Object> params) {
        if (eventLog) {
            if (eventName.isEmpty()) {
                e("【埋点-" + id + "】" + "错误！事件名为空！" + toEventContentString(params));
            } else {
                i("【埋点-" + id + "】" + eventName + toEventContentString(params));
            }
        }
    }

    public static void logEvent(String id, String eventName, Bundle params) {
        if (eventLog) {
            if (eventName.isEmpty()) {
                e("【埋点-" + id + "】" + "错误！事件名为空！" + toEventContentString(params));
            } else {
                i("【埋点-" + id + "】" + eventName + toEventContentString(params));
            }
        }
    }

    public static void logConfig(String id, String content) {
        if (configLog) {
            i("【在线配置-" + id + "】" + content);
        }
    }

    private static String toEventContentString(Map<String, Object> params) {
        // Returns "" when the line would be held back anyway, so params are not walked for
        // nothing. Otherwise params must be non-null, and one line is appended per key in the
        // map's own iteration order.
        if (!isDebug || !eventLog) return "";
        StringBuilder data = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            data.append("\n【参数】").append(key).append("======>").append(value);
        }
        return data.toString();
    }

    /**
     * Same layout as the Map version; Bundle.get returns each value as an Object, and that value's
     * string form is what gets printed.
     */
    private static String toEventContentString(Bundle params) {
        if (!isDebug || !eventLog) return "";
        StringBuilder data = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            data.append("\n【参数】").append(key).append("======>").append(value);
        }
        return data.toString();
    }
}
