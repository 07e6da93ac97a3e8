/*
 * Provides a main-thread Handler that can be silenced: after onDestroy, dispatchMessage drops
 * every message and callback instead of running it. The companion holds one shared main-looper
 * instance for posting work.
 */
package com.ixtafen.util

import android.os.Handler
import android.os.Looper
import android.os.Message

class MemoryHandler(looper: Looper, callBack: Callback?): Handler(looper, callBack) {
    var stopHandler = false

    constructor() : this(Looper.getMainLooper(), null)

    constructor(callback: Callback) : this(Looper.getMainLooper(), callback)

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    override fun dispatchMessage(msg: Message) {
        // Queued messages stay in the queue and are discarded only when they come due; none are
        // removed.
        if(!stopHandler) {
            super.dispatchMessage(msg)
        }
    }

    fun onDestroy() {
        stopHandler = true
    }

    companion object {
        @JvmStatic
        val mainHandler = MemoryHandler()

        @JvmStatic
        fun post(callback: ()->Unit) {
            // On the main thread the callback runs synchronously, before post returns.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback.invoke()
            } else {
                mainHandler.post { callback.invoke() }
            }
        }

        @JvmStatic
        fun postDelay(runnable: Runnable) {
            mainHandler.post(runnable)
        }

        @JvmStatic
        fun postDelayed(runnable: Runnable, delayed: Long) {
            mainHandler.postDelayed(runnable, delayed)
        }
    }
}
