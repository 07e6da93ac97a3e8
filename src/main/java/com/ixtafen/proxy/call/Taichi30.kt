/*
 * Threshold-batched revenue reporting. Each onAdRevenue variant adds a positive revenue to a float
 * running total kept under its own key in the "ew_proxy" preferences. It sends one Firebase event
 * carrying the whole total in USD only once that total passes the variant's cutoff: 0.1, 0.05,
 * 0.01, 0.03, or a threshold the caller supplies. The fixed variants use separate keys, while
 * onAdRevenueCustom can point at any key, including theirs. onPurchaseRevenue skips accumulation,
 * and every public method first records its call through EwProxyInnerSupport.
 */
package com.ixtafen.proxy.call

import android.content.Context

import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.expand.SpfHelper
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib

/**
 * Accumulates ad revenue in preferences and logs a total revenue event
 * once the cached sum exceeds the threshold, then resets the cache.
 */
object Taichi30 {

    /**
     * Runs once, on first access to the object, before any method body executes.
     */
    init {
        Lib.EwEventSDK.require()
    }

    @JvmStatic
    fun onAdRevenue(context: Context, revenueValue: Double): Boolean {
        EwProxyInnerSupport.appendTaichi01()
        // Zero or negative revenue returns false before the stored total is read, so it neither
        // changes the cache nor triggers an event; the append call above still runs.
        if (revenueValue <= 0) return false
        var ret = false
        // Uses the store handed out by SpfHelper and falls back to the context's private
        // "ew_proxy" preferences only when that returns null.
        val spf = SpfHelper.getSpf("ew_proxy") ?: context.getSharedPreferences("ew_proxy", Context.MODE_PRIVATE)
        // Example: a cached 0.07 plus revenue 0.04 gives 0.11, which passes 0.1, so 0.11 is
        // logged, 0 is stored and true is returned; a cached 0.03 plus 0.04 gives 0.07, which is
        // stored and false is returned. The sum is a Float, so small amounts carry float rounding.
        var sum = revenueValue.toFloat() + spf.getFloat("revenue_cache", 0f)
        // The comparison is strict, so a total exactly equal to the cutoff stays cached.
        if (sum > 0.1f) {
            EwEventSDK.getFIREBASE().logEvent(context, "Total_Ads_Revenue_01", mapOf<String, Any>(
                "value" to sum.toDouble(),
                "currency" to "USD"
            ))
            ret = true
            // The whole total is reported, so the cache is cleared rather than reduced by the
            // cutoff, and nothing carries over.
            sum = 0f
        }
        val editor = spf.edit()
        editor.putFloat("revenue_cache", sum)
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
        // True only when this call sent the total event.
        return ret
    }

    @JvmStatic
    fun onAdRevenue005(context: Context, revenueValue: Double): Boolean {
        EwProxyInnerSupport.appendTaichi005()
        if (revenueValue <= 0) return false
        var ret = false
        val spf = SpfHelper.getSpf("ew_proxy") ?: context.getSharedPreferences("ew_proxy", Context.MODE_PRIVATE)
        var sum = revenueValue.toFloat() + spf.getFloat("revenue_cache005", 0f)
        if (sum > 0.05f) {
            EwEventSDK.getFIREBASE().logEvent(context, "Total_Ads_Revenue_005", mapOf<String, Any>(
                "value" to sum.toDouble(),
                "currency" to "USD"
            ))
            ret = true
            sum = 0f
        }
        val editor = spf.edit()
        editor.putFloat("revenue_cache005", sum)
        editor.apply()
        return ret
    }

    @JvmStatic
    fun onAdRevenue001(context: Context, revenueValue: Double): Boolean {
        EwProxyInnerSupport.appendTaichi001()
        if (revenueValue <= 0) return false
        var ret = false
        val spf = SpfHelper.getSpf("ew_proxy") ?: context.getSharedPreferences("ew_proxy", Context.MODE_PRIVATE)
        var sum = revenueValue.toFloat() + spf.getFloat("revenue_cache001", 0f)
        if (sum > 0.01f) {
            EwEventSDK.getFIREBASE().logEvent(context, "Total_Ads_Revenue_001", mapOf<String, Any>(
                "value" to sum.toDouble(),
                "currency" to "USD"
            ))
            ret = true
            sum = 0f
        }
        val editor = spf.edit()
        editor.putFloat("revenue_cache001", sum)
        editor.apply()
        return ret
    }

    @JvmStatic
    fun onAdRevenue003(context: Context, revenueValue: Double): Boolean {
        EwProxyInnerSupport.appendTaichi003()
        if (revenueValue <= 0) return false
        var ret = false
        val spf = SpfHelper.getSpf("ew_proxy") ?: context.getSharedPreferences("ew_proxy", Context.MODE_PRIVATE)
        var sum = revenueValue.toFloat() + spf.getFloat("revenue_cache003", 0f)
        if (sum > 0.03f) {
            EwEventSDK.getFIREBASE().logEvent(context, "Total_Ads_Revenue_003", mapOf<String, Any>(
                "value" to sum.toDouble(),
                "currency" to "USD"
            ))
            ret = true
            sum = 0f
        }
        val editor = spf.edit()
        editor.putFloat("revenue_cache003", sum)
        editor.apply()
        return ret
    }

    /**
     * spfKey chooses which running total is used; passing one of the fixed keys above shares that
     * total. The threshold is compared strictly, as in the fixed variants.
     */
    @JvmStatic
    fun onAdRevenueCustom(context: Context, revenueValue: Double, threshold: Float, spfKey: String, event: String): Boolean {
        EwProxyInnerSupport.appendTaichiCustom(threshold, event)
        if (revenueValue <= 0) return false
        var ret = false
        val spf = SpfHelper.getSpf("ew_proxy") ?: context.getSharedPreferences("ew_proxy", Context.MODE_PRIVATE)
        var sum = revenueValue.toFloat() + spf.getFloat(spfKey, 0f)
        if (sum > threshold) {
            EwEventSDK.getFIREBASE().logEvent(context, event, mapOf<String, Any>(
                "value" to sum.toDouble(),
                "currency" to "USD"
            ))
            ret = true
            sum = 0f
        }
        val editor = spf.edit()
        editor.putFloat(spfKey, sum)
        editor.apply()
        return ret
    }

    @JvmStatic
    fun onPurchaseRevenue(context: Context, revenueValue: Double, currency: String) {
        EwProxyInnerSupport.appendTaichiPurchase()
        // Logged on every call with the value and currency as given, with no positivity check and
        // no accumulation.
        EwEventSDK.getFIREBASE().logEvent(context, "purchase", mapOf<String, Any>(
            "value" to revenueValue,
            "currency" to currency
        ))
    }
}
