/*
 * Sends AppLovin MAX interstitial callbacks to the logger from EwEventSDK.getFIREBASE() as "ad"
 * events with a result label, ad_type "interstitial" and ad_platform, keeping no state between
 * calls.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.ixtafen.event.EwEventSDK

class MaxInterstitialFirebaseEventImp(private val context: Context): MaxAdListener {
    override fun onAdLoaded(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdLoadSucceeded", "ad_type" to "interstitial", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    /**
     * Display maps to "onAdShow" and hidden to "onAdClosed", the same labels the banner and video
     * listeners use.
     */
    override fun onAdDisplayed(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdShow", "ad_type" to "interstitial", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdHidden(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdClosed", "ad_type" to "interstitial", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdClicked", "ad_type" to "interstitial", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    /**
     * A display failure is logged only as "onError". Nothing from error is sent, and ad_platform
     * falls back to "unknown" when ad or its networkName is null.
     */
    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onError", "ad_type" to "interstitial", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    /**
     * Load failures are ignored, so onAdLoaded is the only callback that logs at the load stage.
     */
    override fun onAdLoadFailed(unitId: String?, error: MaxError?) = Unit
}
