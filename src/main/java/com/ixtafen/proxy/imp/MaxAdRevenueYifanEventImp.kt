/*
 * Sends MAX paid revenue to YifanEvent.adRevenue for banner, interstitial, rewarded, native and
 * app-open formats; other formats and null ads are skipped.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.ixtafen.proxy.call.YifanEvent

class MaxAdRevenueYifanEventImp(private val context: Context): MaxAdRevenueListener {

    override fun onAdRevenuePaid(ad: MaxAd?) {
        ad ?: return
        val format = when (ad.format) {
            MaxAdFormat.BANNER -> "banner"
            MaxAdFormat.INTERSTITIAL -> "interstitial"
            MaxAdFormat.REWARDED -> "video"
            MaxAdFormat.NATIVE -> "native"
            // App-open ads are reported here as "splash", although the Firebase revenue listener
            // skips them.
            MaxAdFormat.APP_OPEN -> "splash"
            else -> return
        }
        // A null network name is sent as "unknown".
        YifanEvent.adRevenue(context, ad.revenue, ad.networkName ?: "unknown", format)
    }
}
