/*
 * Logs interstitial shows, clicks and closes to the YIFAN logger from EwEventSDK as "ad_show",
 * "ad_click" and "ad_ok". Each event carries ad type "interstitial", the TopOnHelper provider
 * string for the network firm id, and StatePool's "ad_id" when one is present. The load, failure
 * and video callbacks are ignored.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper
import java.util.HashMap

class TopOnInterstitialYifanEventImp(private val context: Context) : ATInterstitialListener {

    init {
        // Runs at construction, so the Lib check for EwEventSDK happens before any callback logs.
        Lib.EwEventSDK.require()
    }

    override fun onInterstitialAdLoaded() {}
    override fun onInterstitialAdLoadFail(adError: AdError?) {}
    override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {
        // A close is logged under "ad_ok". This is the only one of the three events that marks the
        // end of the ad.
        EwEventSDK.getYIFAN().logEvent(context, "ad_ok", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoError(adError: AdError?) {}

    /**
     * Returns a fresh map for each event. "ad_id" is read from StatePool when the event fires and
     * is left out when StatePool returns null.
     */
    private fun params(adProvider: String): Map<String, String> {
        @Suppress("UNCHECKED_CAST") val params = hashMapOf(
            "ad_type" to "interstitial",
            "ad_provider" to adProvider
        ) as HashMap<String, String>
        val adId = StatePool.getString("ad_id")
        if (adId != null) params["ad_id"] = adId
        return params
    }

}
