/*
 * Turns the numeric type and state codes of MixCore AdsListener callbacks into events on the
 * logger from EwEventSDK.getYIFAN(). Each call first maps the type to a label and returns early
 * for an unknown type, then branches on state. A videoReward flag kept across calls lets a video
 * close choose "ad_ok" or "ad_cancel". getParams adds ad_id from StatePool when one is stored.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.Lib
import com.ixtafen.quantum.mixcore.core.listener.AdsListener

class MixCoreYifanEventImp(private val context: Context): AdsListener {
    /**
     * Lib.EwEventSDK.require() runs at construction, before any callback can reach the logger.
     */
    init {
        Lib.EwEventSDK.require()
    }

    /**
     * Cleared when a video is shown and after a video closes; set by state 3.
     */
    private var videoReward = false
    override fun onAdsListener(adsInfo: AdsListener.AdsInfo) {
        // ad types: 0 banner, 1 interstitial, 2 video
        val type = when (adsInfo.type) {
            0 -> "banner"
            1 -> "interstitial"
            2 -> "video"
            else -> return
        }
        val providerName = adsInfo.name ?: "unknown"
        // ad states: 0 shown, 2 closed, 3 rewarded, 4 clicked
        when (adsInfo.state) {
            0 -> {
                if (adsInfo.type == 2) {
                    videoReward = false
                }
                EwEventSDK.getYIFAN().logEvent(context, "ad_show", getParams(type, providerName))
            }
            // Example: type 2 with states 0, 3, 2 logs ad_show then ad_ok and clears the flag,
            // while type 2 with states 0, 2 logs ad_cancel. Banner and interstitial closes always
            // log ad_ok.
            2 -> {
                if (adsInfo.type == 2) {
                    EwEventSDK.getYIFAN().logEvent(context, if (!videoReward) "ad_cancel" else "ad_ok", getParams(type, providerName))
                    videoReward = false
                } else {
                    EwEventSDK.getYIFAN().logEvent(context, "ad_ok", getParams(type, providerName))
                }
                // Only interstitial and video closes drop the ad_id default parameter; a banner
                // close keeps it.
                if (adsInfo.type == 2 || adsInfo.type == 1) {
                    EwEventSDK.getYIFAN().removeDefaultEventParameters(context, "ad_id")
                }
            }
            4 -> EwEventSDK.getYIFAN().logEvent(context, "ad_click", getParams(type, providerName))
            // State 3 sets the flag for any known type, but only a video close reads it. Any state
            // not listed logs nothing.
            3 -> videoReward = true
        }
    }

    /**
     * A new map is built for each event. ad_id is added only when StatePool returns a non-null
     * value, so the map has two or three keys.
     */
    private fun getParams(adType: String, adProvider: String): Map<String, String> {
        return HashMap<String, String>().also { map ->
            map["ad_type"] = adType
            map["ad_provider"] = adProvider
            StatePool.getString("ad_id")?.let { map["ad_id"] = it }
        }
    }
}
