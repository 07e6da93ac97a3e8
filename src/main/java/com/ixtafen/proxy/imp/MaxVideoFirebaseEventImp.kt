/*
 * Reports AppLovin MAX rewarded-video callbacks to the logger from EwEventSDK.getFIREBASE() as
 * "ad" events with a result label, ad_type "video" and ad_platform. It keeps no reward flag. The
 * reward is logged at once as its own "onRewarded" event, and a close always logs "onAdClosed",
 * with or without a reward before it.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.ixtafen.event.EwEventSDK

class MaxVideoFirebaseEventImp(private val context: Context): MaxRewardedAdListener {
    /**
     * Start and completion do nothing, so the reward signal comes only through onUserRewarded.
     */
    override fun onRewardedVideoStarted(ad: MaxAd?) = Unit
    override fun onRewardedVideoCompleted(ad: MaxAd?) = Unit
    /**
     * The MaxReward argument is not read, so the reward's amount and label are not sent.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onRewarded", "ad_type" to "video", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdShow", "ad_type" to "video", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    /**
     * A load, display, reward and close give four separate "ad" events: onAdLoadSucceeded,
     * onAdShow, onRewarded and onAdClosed.
     */
    override fun onAdHidden(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdClosed", "ad_type" to "video", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdClicked", "ad_type" to "video", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onError", "ad_type" to "video", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdLoaded(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdLoadSucceeded", "ad_type" to "video", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    /**
     * A failed load logs nothing, and its error is dropped.
     */
    override fun onAdLoadFailed(unitId: String?, error: MaxError?) = Unit
}
