/*
 * Turns AppLovin MAX rewarded-video callbacks into events on the logger from
 * EwEventSDK.getYIFAN(), with ad_type "video" and ad_provider taken from the network name. A
 * reward flag links the callbacks: onAdDisplayed clears it, onUserRewarded sets it, and onAdHidden
 * reads it to choose "ad_ok" or "ad_cancel". This depends on the callbacks for one ad arriving in
 * that order.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.ixtafen.event.EwEventSDK

class MaxRewardedAdListenerYifanEventImp(private val context: Context): MaxRewardedAdListener {
    /**
     * True only if onUserRewarded ran after the latest onAdDisplayed.
     */
    private var reward: Boolean = false
    @Deprecated("Deprecated in Java")
    override fun onRewardedVideoStarted(ad: MaxAd?) = Unit
    @Deprecated("Deprecated in Java")
    override fun onRewardedVideoCompleted(ad: MaxAd?) = Unit
    /**
     * This only marks the reward, and the event waits until the ad is hidden. The parameter named
     * reward shadows the field, so the field is written as this.reward.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        this.reward = true
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        reward = false
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", mapOf(
            "ad_type" to "video",
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }

    /**
     * Example: displayed, rewarded, hidden logs "ad_show" then "ad_ok", while displayed then
     * hidden with no reward logs "ad_show" then "ad_cancel". The flag is not cleared here; the
     * next onAdDisplayed clears it.
     */
    override fun onAdHidden(ad: MaxAd?) {
        if (reward) {
            EwEventSDK.getYIFAN().logEvent(context, "ad_ok", mapOf(
                "ad_type" to "video",
                "ad_provider" to (ad?.networkName ?: "unknown")
            ))
        } else {
            EwEventSDK.getYIFAN().logEvent(context, "ad_cancel", mapOf(
                "ad_type" to "video",
                "ad_provider" to (ad?.networkName ?: "unknown")
            ))
        }
        // This runs after either outcome and drops the "ad_id" default parameter once the ad
        // closes.
        EwEventSDK.getYIFAN().removeDefaultEventParameters(context, "ad_id")
    }

    override fun onAdClicked(ad: MaxAd?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", mapOf(
            "ad_type" to "video",
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_error", mapOf(
            "ad_type" to "video",
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }

    /**
     * Load results, like the deprecated start and completion callbacks, log nothing.
     */
    override fun onAdLoadFailed(unitId: String?, error: MaxError?) = Unit
    override fun onAdLoaded(ad: MaxAd?) = Unit
}
