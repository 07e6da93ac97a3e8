/*
 * Forwards each paid MAX revenue to FirebaseEvent.adImpression, always labelled "USD" and
 * "appLovin" and using the format's display name; a null ad is ignored.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.ixtafen.proxy.call.FirebaseEvent

class MaxAdRevenueAROImp(private val context: Context): MaxAdRevenueListener {
    override fun onAdRevenuePaid(ad: MaxAd?) {
        ad ?: return
        FirebaseEvent.adImpression(context, ad.revenue, "USD", ad.networkName, ad.format.displayName, ad.adUnitId, "appLovin")
    }
}
