/*
 * Passes each revenue callback on to the wrapped listener, then reports it to Adjust as AppLovin
 * MAX ad revenue in USD, taking network, unit and placement from the raw MaxAd.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

class AdjustRevenueWrapAdListener(
    adListener: AdListener
): WrapAdListener(adListener) {

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        with(ad.rawInfo as MaxAd) {
            // With a null revenue, the callback is still forwarded but nothing reaches Adjust.
            ad.revenue?.let {
                val adjustAdRevenue = AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX)
                adjustAdRevenue.setRevenue(it.value, "USD")
                adjustAdRevenue.setAdRevenueNetwork(networkName)
                adjustAdRevenue.setAdRevenueUnit(adUnitId)
                adjustAdRevenue.setAdRevenuePlacement(placement)
                Adjust.trackAdRevenue(adjustAdRevenue)
            }
        }
    }
}
