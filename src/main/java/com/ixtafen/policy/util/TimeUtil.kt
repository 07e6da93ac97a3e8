package com.ixtafen.policy.util

import android.content.Context
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.pool.expand.SpfHelper

/**
 * The device clock and its correction by a server's time.
 */
object TimeUtil {
    fun curTime(): Long = System.currentTimeMillis()

    /** Stores how far the server clock is from the device clock, for [EwPolicySDK.curServerTime]. */
    @Suppress("UNUSED_PARAMETER")
    fun correctingByServerTime(context: Context, serverTime: Long) {
        // A server 5000 ms ahead stores 5000, and curServerTime adds that to every device reading.
        SpfHelper[EwPolicySDK.SERVER_TIME_OFFSET] = serverTime - curTime()
    }
}
