/*
 * Adds up ad revenue and logs one Firebase event each time the running total exceeds threshold,
 * then restarts the total from zero. Every event still reaches the wrapped listener first through
 * WrapAdListener. The total is stored under prefKey after each update, so it carries across
 * restarts.
 */
package com.ixtafen.ads

import android.content.Context
import android.os.Bundle
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class TaichiRevenueWrapAdListener(adListener: AdListener, context: Context,
                                  private val firebaseTracker: FirebaseAnalytics,
                                  private val prefKey: String, private val eventKey: String,
                                  private val threshold: Float): WrapAdListener(adListener) {
    private val prefs = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private val editor = prefs?.edit()
    private var total = prefs.getFloat(prefKey, 0f)

    private fun track(revenue: AdRevenue) {
        total += revenue.value.toFloat()
        // For example, threshold 0.1, a stored total of 0.08 and revenue of 0.03 give 0.11. An
        // event with value 0.11 is logged and 0 is saved.
        if (total > threshold) {
            log("taichi event:$eventKey value:$total")
            val bundle = Bundle()
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, total.toDouble())
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, revenue.currencyCode)
            firebaseTracker.logEvent(eventKey, bundle)
            total = 0f
        }
        editor?.let {
            it.putFloat(prefKey, total)
            it.apply()
        }
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // Ads without revenue leave the total unchanged.
        ad.revenue?.let {
            track(it)
        }
    }
}
