/*
 * Handler bound to the main looper, so it can be built on any thread yet runs its work on the main
 * thread.
 */
package com.ixtafen.color.crystal.tinting.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler：post 的任务与发送的消息都在主线程执行
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
