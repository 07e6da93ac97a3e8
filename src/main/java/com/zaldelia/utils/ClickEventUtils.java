/*
 * Suppresses repeated taps by comparing System.currentTimeMillis against stored times. The static
 * state is one global last-accepted time, used by doubleEventView and the listener, plus a table
 * of last tap times keyed by view id, used by both doubleClickView overloads.
 */
package com.zaldelia.utils;

import android.view.View;

import java.util.Hashtable;
import java.util.Map;

/**
 * 点击事件
 */
public class ClickEventUtils {
    /**
     * The Hashtable is synchronized and keyed by view id. It gains one entry per distinct id and
     * is never cleared.
     */
    private static Map<Integer, Long> viewMap = new Hashtable<>();
    /**全局连点时间设置*/
    private static final long EVENT_ALL_TIME = 150;
    /**单个view连点时间设置*/
    private static final long EVENT_DUR_TIME = 800;
    /**全局上次点击时间*/
    private static long eventTime = 0;
    /**
     * 断定是否为连点事件（全局计时，不区分view）
     *
     * @param viewId 判定点击view的id
     * @return true为双击事件
     */
    public static boolean doubleEventView(int viewId) {
        boolean doubleClick = false;
        /**双击事件*/
        if (Math.abs(System.currentTimeMillis() - eventTime) < EVENT_ALL_TIME) {
            doubleClick = true;
        } else {
            eventTime = System.currentTimeMillis();
        }
        return doubleClick;
    }

    /**
     * 断定某个view是否为双击事件<br>
     * Hash表按view的id存储上次点击时间
     * @return true为双击事件
     */
    public static boolean doubleClickView(int viewId) {
        boolean doubleClick = false;
        if (viewMap.containsKey(viewId)) {
            /**双击事件*/
            if (Math.abs(System.currentTimeMillis() - viewMap.get(viewId)) < EVENT_DUR_TIME) {
                doubleClick = true;
            }
        }
        // The time is stored even for rejected taps, so taps every 500 ms keep being rejected
        // indefinitely.
        viewMap.put(viewId, System.currentTimeMillis());
        return doubleClick;
    }

    /**
     * Shares viewMap with the overload above, so each overload sees the timestamps the other
     * stored.
     */
    public static boolean doubleClickView(int viewId, long duration) {
        boolean doubleClick = false;
        if (viewMap.containsKey(viewId)) {
            /**双击事件*/
            if (Math.abs(System.currentTimeMillis() - viewMap.get(viewId)) < duration) {
                doubleClick = true;
            }
        }
        viewMap.put(viewId, System.currentTimeMillis());
        return doubleClick;
    }

    /**
     * 过滤连点的点击监听
     */
    public static class OnUnDoubleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The global timer ignores the id, so taps on different views within 150 ms are also
            // dropped. Subclasses override onUnDoubleClick.
            if (!ClickEventUtils.doubleEventView(v.getId())) {
                onUnDoubleClick(v);
            }
        }

        protected void onUnDoubleClick(View v) {
        }
    }
}
