/*
 * Reports the rewarded-video lifecycle from the TopOn listener to the Yifan event logger. Each
 * event is tagged with ad type "video", the network name resolved by TopOnHelper and, when
 * StatePool holds one, an ad_id. A single reward flag decides the event logged at close. It is
 * cleared at play start and set by onReward, so onReward must arrive before
 * onRewardedVideoAdClosed for the view to log as "ad_ok" rather than "ad_cancel".
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.StatePool
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper

internal class TopOnVideoYifanEventImp(private val context: Context) : ATRewardVideoListener {
    private var reward = false

    init {
        // Construction fails with the library's missing-dependency message when the event SDK is
        // not on the classpath.
        Lib.EwEventSDK.require()
    }

    override fun onRewardedVideoAdLoaded() {
    }

    override fun onRewardedVideoAdFailed(adError: AdError?) {
    }

    override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
        // Clearing here stops a reward from an earlier play from marking this one as completed.
        reward = false
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", getParams(TopOnHelper.get(adInfo?.networkFirmId)))
    }

    override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo?) {
    }

    override fun onRewardedVideoAdPlayFailed(adError: AdError?, adInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_error", getParams(TopOnHelper.get(adInfo?.networkFirmId)))
    }

    override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(
                context,
                if (reward) "ad_ok" else "ad_cancel",
                getParams(TopOnHelper.get(adInfo?.networkFirmId))
        )
        // Clearing after logging means a second close callback without a new reward logs
        // "ad_cancel".
        reward = false
    }

    override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", getParams(TopOnHelper.get(adInfo?.networkFirmId)))
    }

    override fun onReward(adInfo: ATAdInfo?) {
        reward = true
    }

    /**
     * A null adInfo gives a null networkFirmId, which TopOnHelper maps to "unknown"; when
     * StatePool has no ad_id the key is left out rather than set blank.
     */
    private fun getParams(adProvider: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["ad_type"] = "video"
        map["ad_provider"] = adProvider
        StatePool.getString("ad_id")?.let { map["ad_id"] = it }
        return map
    }
}
