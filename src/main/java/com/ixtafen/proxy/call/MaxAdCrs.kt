/*
 * Reports AppLovin MAX ad revenue to Adjust: onAdRevenuePaid copies the MaxAd's revenue, network,
 * ad unit and placement into an AdjustAdRevenue and tracks it.
 */
package com.ixtafen.proxy.call

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.applovin.mediation.MaxAd
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib

/**
 * Sends AppLovin MAX impression revenue to Adjust (sdk-to-sdk ad revenue).
 */
object MaxAdCrs {

    init {
        Lib.Adjust.require()
    }

    @JvmStatic
    fun onAdRevenuePaid(ad: MaxAd?) {
        // This call comes before the null check, so it also runs for a null ad.
        EwProxyInnerSupport.appendSdk2sdkApplovin()
        if (ad == null) return
        val revenue = AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX)
        // The amount is always reported in USD.
        revenue.setRevenue(ad.revenue, "USD")
        revenue.setAdRevenueNetwork(ad.networkName)
        revenue.setAdRevenueUnit(ad.adUnitId)
        revenue.setAdRevenuePlacement(ad.placement)
        Adjust.trackAdRevenue(revenue)
    }
}
