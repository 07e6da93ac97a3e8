/*
 * Runs callbacks on the main thread through one Handler bound to the main looper.
 */
package com.ixtafen.notifier

import android.os.Handler
import android.os.Looper

object NotifierHandler {

    private val handler: Handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(onlyMainThread : Boolean = true, call: () -> Unit) {
        // The call runs at once if it is already on the main thread, or if onlyMainThread is
        // false.
        if (onlyMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            handler.post {
                call()
            }
        } else call()
    }

    @JvmStatic
    fun postDelay(call: () -> Unit) {
        handler.post {
            call()
        }
    }
}
