/*
 * Passes each ad revenue callback on to the wrapped listener, then reports the impression to
 * Firebase Analytics as an "ad_impression" event. The value comes from the sdkx Ad's revenue and
 * is always tagged USD.
 */
package com.ixtafen.ads

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

class ARORevenueWrapAdListener(
    adListener: AdListener,
    private val firebaseTracker: FirebaseAnalytics
): WrapAdListener(adListener) {
    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        // The cast expects AppLovin MAX ads; inside the block, networkName, format and adUnitId
        // read from the MaxAd, while ad still means the sdkx Ad.
        with(ad.rawInfo as MaxAd) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin")
            bundle.putString(FirebaseAnalytics.Param.AD_SOURCE, networkName)
            bundle.putString(FirebaseAnalytics.Param.AD_FORMAT, format.displayName)
            bundle.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitId)
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, ad.revenue!!.value)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            log("aro value:" + ad.revenue!!.value)
            firebaseTracker.logEvent("ad_impression", bundle)
        }
    }
}
