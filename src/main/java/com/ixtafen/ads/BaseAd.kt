package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * One ad slot of one unit id: load, show with a result callback, loaded state. The callback given
 * to a show is kept for that show only and answered once through [sendResult].
 */
abstract class BaseAd(
    activity: Activity,
    val adUnitId: String,
    listener: AdListener
) {
    /**
     * Retries posted here run on the main thread.
     */
    protected val handler = Handler(Looper.getMainLooper())
    /** Retry exponent of the first reload after a failure: 2^1 = 2 s. */
    protected val initRetryCount = 1
    /** Highest retry exponent: reloads wait at most 2^6 = 64 s (before jitter and error factor). */
    protected val maxRetryCount = 6
    private var oneshotCallback: ((AdResult) -> Unit)? = null

    protected fun setOneshotCallback(callback: ((AdResult) -> Unit)?) {
        oneshotCallback = callback
    }

    protected fun sendResult(result: AdResult) {
        // The callback is cleared before it is called, so any result after the first is dropped. A
        // callback that starts a new show keeps that show's callback.
        val callback = oneshotCallback
        oneshotCallback = null
        callback?.invoke(result)
    }

    abstract fun loadAd()

    abstract fun show(callback: ((AdResult) -> Unit)? = null)

    abstract fun isLoaded(): Boolean

    companion object {
        /** Load requests leave the caller's thread here. */
        @JvmStatic
        protected val networkExecutor: Executor = Executors.newSingleThreadExecutor()
    }
}
