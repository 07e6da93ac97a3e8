/*
 * Reports banner shows and clicks to the YIFAN logger from EwEventSDK as "ad_show" and "ad_click".
 * Each event carries ad type "banner", the provider string that TopOnHelper gives for the ad's
 * network firm id, and StatePool's "ad_id" value when one is set. The load, failure, close and
 * refresh callbacks do nothing.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper
import java.util.HashMap

class TopOnBannerYifanEventImp(private val context: Context) : ATBannerListener {

    init {
        // Runs at construction, so the Lib check for EwEventSDK happens before any callback can
        // log.
        Lib.EwEventSDK.require()
    }

    override fun onBannerLoaded() {}
    override fun onBannerFailed(adError: AdError?) {}
    override fun onBannerClicked(atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onBannerShow(atAdInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", params(TopOnHelper[atAdInfo?.networkFirmId]))
    }

    override fun onBannerClose(atAdInfo: ATAdInfo?) {}
    override fun onBannerAutoRefreshed(atAdInfo: ATAdInfo?) {}
    override fun onBannerAutoRefreshFail(adError: AdError?) {}


    /**
     * Builds a new map for each event. "ad_id" is read from StatePool when the event fires, so a
     * value set after construction is still picked up; a null value leaves the key out.
     */
    private fun params(adProvider: String): Map<String, String> {
        @Suppress("UNCHECKED_CAST") val params = hashMapOf(
            "ad_type" to "banner",
            "ad_provider" to adProvider
        ) as HashMap<String, String>
        val adId = StatePool.getString("ad_id")
        if (adId != null) params["ad_id"] = adId
        return params
    }

}
