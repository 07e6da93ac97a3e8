/*
 * Reports AppLovin MAX banner callbacks to the logger from EwEventSDK.getFIREBASE(), each as an
 * "ad" event. Every logged callback sends a result label, ad_type "banner" and ad_platform. The
 * class keeps no state of its own and only passes its Context on to logEvent.
 */
package com.ixtafen.proxy.imp

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.ixtafen.event.EwEventSDK

class MaxBannerFirebaseEventImp(private val context: Context): MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            // ad_platform is "unknown" when ad is null and also when its networkName is null.
            it.logEvent(context, "ad", mapOf("result" to "onAdLoadSucceeded", "ad_type" to "banner", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdClicked(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdClicked", "ad_type" to "banner", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onError", "ad_type" to "banner", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdExpanded(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            // Expanding is logged as "onAdShow" and collapsing as "onAdClosed", the labels the
            // other formats use for display and close.
            it.logEvent(context, "ad", mapOf("result" to "onAdShow", "ad_type" to "banner", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        EwEventSDK.getFIREBASE().let {
            it.logEvent(context, "ad", mapOf("result" to "onAdClosed", "ad_type" to "banner", "ad_platform" to (ad?.networkName ?: "unknown")))
        }
    }

    /**
     * These three callbacks log nothing, so a failed banner load produces no event.
     */
    override fun onAdDisplayed(ad: MaxAd?) = Unit
    override fun onAdHidden(ad: MaxAd?) = Unit
    override fun onAdLoadFailed(unitId: String?, error: MaxError?) = Unit
}
