/*
 * Logs native ad impressions and clicks to the YIFAN logger from EwEventSDK. Impressions go under
 * "ad_show", the same name the other formats use for a show. Each event carries ad type "native",
 * the TopOnHelper provider string and StatePool's "ad_id" when it is set. The video callbacks do
 * nothing, so no "ad_ok" is logged for this format.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper
import java.util.HashMap

class TopOnNativeYifanEventImp(private val context: Context) : ATNativeEventListener {

    init {
        // Runs at construction, so the Lib check for EwEventSDK happens before any callback logs.
        Lib.EwEventSDK.require()
    }

    override fun onAdImpressed(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onAdClicked(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onAdVideoStart(atNativeAdView: ATNativeAdView?) {}
    override fun onAdVideoProgress(atNativeAdView: ATNativeAdView?, i: Int) {}
    override fun onAdVideoEnd(atNativeAdView: ATNativeAdView?) {}

    /**
     * Builds a new map for each event, reading "ad_id" at call time. If StatePool returns null,
     * the key is left out.
     */
    private fun params(adProvider: String): Map<String, String> {
        @Suppress("UNCHECKED_CAST") val params = hashMapOf(
            "ad_type" to "native",
            "ad_provider" to adProvider
        ) as HashMap<String, String>
        val adId = StatePool.getString("ad_id")
        if (adId != null) params["ad_id"] = adId
        return params
    }

}
