/*
 * Logs splash ad shows, clicks and dismissals to the YIFAN logger from EwEventSDK as "ad_show",
 * "ad_click" and "ad_ok". Each event carries ad type "splash", the TopOnHelper provider string for
 * the network firm id, and StatePool's "ad_id" when present. The load, no-ad and timeout callbacks
 * are ignored.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper
import java.util.HashMap

class TopOnSplashYifanEventImp(private val context: Context) : ATSplashAdListener {

    init {
        // Runs at construction, so the Lib check for EwEventSDK happens before any callback logs.
        Lib.EwEventSDK.require()
    }

    override fun onAdLoaded(b: Boolean) {}
    override fun onNoAdError(adError: AdError?) {}
    override fun onAdShow(atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onAdClick(atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onAdDismiss(atAdInfo: ATAdInfo?, atSplashAdExtraInfo: ATSplashAdExtraInfo?) {
        // A dismissal is logged as "ad_ok". The extra splash info is not used. A null atAdInfo
        // passes a null firm id to TopOnHelper.
        EwEventSDK.getYIFAN().logEvent(context, "ad_ok", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onAdLoadTimeout() {}

    /**
     * Returns a fresh map for each event. "ad_id" is read from StatePool at call time and omitted
     * when it is null.
     */
    private fun params(adProvider: String): Map<String, String> {
        @Suppress("UNCHECKED_CAST") val params = hashMapOf(
            "ad_type" to "splash",
            "ad_provider" to adProvider
        ) as HashMap<String, String>
        val adId = StatePool.getString("ad_id")
        if (adId != null) params["ad_id"] = adId
        return params
    }

}
