/*
 * Adds up small ad revenues in shared preferences and reports them to Adjust as one revenue event
 * once the sum reaches a threshold read from remote config.
 */
package com.ixtafen.proxy.call

import android.content.Context

import androidx.core.content.edit

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.proxy.util.Lib

object AdjustRevenue {

    /**
     * This runs when the object is first used. Both library checks run before the config read, and
     * the threshold defaults to 0.001.
     */
    private val adjustRevenueThreshold = run {
        Lib.Adjust.require()
        Lib.EwConfigSDK.require()
        EwConfigSDK.getDoubleValue("adjustRevenueThreshold", 0.001)
    }

    // Small revenues are cached until their sum reaches the threshold, then sent as one event
    @JvmStatic
    fun onAdRevenue(context: Context, adjustEvent: String, revenueValue: Double) {
        if (revenueValue <= 0) return
        val sp = context.getSharedPreferences("ew_proxy", Context.MODE_PRIVATE)
        // Example: a cached 0.0004 plus 0.0007 gives 0.0011. That reaches the default 0.001, so it
        // is sent in USD and the cache is reset to 0.
        var revenue = sp.getFloat("adjust_revenue_cache", 0f) + revenueValue.toFloat()
        if (revenue >= adjustRevenueThreshold) {
            AdjustEvent(adjustEvent).run {
                setRevenue(revenue.toDouble(), "USD")
                Adjust.trackEvent(this)
            }
            revenue = 0f
        }
        // The cache is written on both paths, so a sum below the threshold carries over to the
        // next call.
        sp.edit {
            putFloat("adjust_revenue_cache", revenue)
        }
    }

}
