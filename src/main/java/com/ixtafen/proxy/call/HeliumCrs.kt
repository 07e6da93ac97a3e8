/*
 * Sends Chartboost Helium impression revenue to Adjust as ad revenue under the source
 * helium_chartboost_sdk. It takes input either as raw impression data or as already extracted
 * values delivered through the transfer observer callback, and both paths record the call first.
 */
package com.ixtafen.proxy.call

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.chartboost.heliumsdk.HeliumImpressionData
import com.ixtafen.proxy.transfer.HeliumIlrdTransferObserver
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib

object HeliumCrs : HeliumIlrdTransferObserver {

    /**
     * Runs once on first use of the object, before either entry point executes.
     */
    init {
        Lib.EwEventSDK.require()
    }

    @JvmStatic
    fun onAdRevenuePaid(impData: HeliumImpressionData?) {
        // The call is recorded before the null check, so a null impression still counts.
        EwProxyInnerSupport.appendSdk2sdkChartboost()
        if (impData == null) return
        val revenue = AdjustAdRevenue("helium_chartboost_sdk")
        val ilrdInfo = impData.getIlrdInfo()
        // A missing revenue gives -1.0, which returns without tracking, while a zero revenue is
        // still sent. A missing currency defaults to USD, and the other fields default to unknown.
        val revenueValue = ilrdInfo.optDouble("ad_revenue", -1.0)
        if (revenueValue < 0) return
        val currencyCode = ilrdInfo.optString("currency_type", "USD")
        revenue.setRevenue(revenueValue, currencyCode)
        revenue.setAdRevenueNetwork(ilrdInfo.optString("network_name", "unknown"))
        // The unit comes from placement_name, and the Adjust placement comes from line_item_name.
        revenue.setAdRevenueUnit(ilrdInfo.optString("placement_name", "unknown"))
        revenue.setAdRevenuePlacement(ilrdInfo.optString("line_item_name", "unknown"))

        Adjust.trackAdRevenue(revenue)
    }

    override fun onImpression(
        revenue: Double,
        currency: String,
        networkName: String,
        adType: String,
        placement: String,
        adUnit: String
    ) {
        // Uses the same source name as onAdRevenuePaid, but takes the values unchanged and does no
        // check on the revenue.
        EwProxyInnerSupport.appendSdk2sdkChartboost()
        val adjustAD = AdjustAdRevenue("helium_chartboost_sdk")
        adjustAD.setRevenue(revenue, currency)
        adjustAD.setAdRevenueNetwork(networkName)
        adjustAD.setAdRevenueUnit(adUnit)
        adjustAD.setAdRevenuePlacement(placement)
        Adjust.trackAdRevenue(adjustAD)
    }

}
