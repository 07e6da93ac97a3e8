/*
 * Sends MAX paid revenue to FirebaseEvent.revenue in USD, but only for banner, interstitial,
 * rewarded and native formats, each mapped to a short label.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.ixtafen.proxy.call.FirebaseEvent

class MaxAdRevenueFirebaseEventImp(private val context: Context): MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd?) {
        ad ?: return
        val format = when (ad.format) {
            MaxAdFormat.BANNER -> "banner"
            MaxAdFormat.INTERSTITIAL -> "interstitial"
            // Rewarded ads are reported as "video"; any other format falls to else and returns
            // without an event.
            MaxAdFormat.REWARDED -> "video"
            MaxAdFormat.NATIVE -> "native"
            else -> return
        }
        FirebaseEvent.revenue(context, ad.revenue, "USD", ad.networkName, format)
    }
}
