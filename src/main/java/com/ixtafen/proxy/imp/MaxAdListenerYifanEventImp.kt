/*
 * Maps AppLovin MAX full-screen ad callbacks for one fixed ad type onto Yifan events: display
 * becomes "ad_show", hide "ad_ok", click "ad_click" and display failure "ad_error". Each event
 * carries ad_type and the network name, or "unknown" when the ad or its name is null. Load success
 * and load failure send nothing.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.ixtafen.event.EwEventSDK

class MaxAdListenerYifanEventImp(private val context: Context, private val adType: String): MaxAdListener {

    override fun onAdLoaded(ad: MaxAd?) {
        // do nothing
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_show", mapOf<String, Any?>(
            "ad_type" to adType,
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }

    override fun onAdHidden(ad: MaxAd?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_ok", mapOf<String, Any?>(
            "ad_type" to adType,
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
        // Runs after the ad_ok log, so ad_ok is sent before the default "ad_id" parameter is
        // removed from Yifan.
        EwEventSDK.getYIFAN().removeDefaultEventParameters(context, "ad_id")
    }

    override fun onAdClicked(ad: MaxAd?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", mapOf<String, Any?>(
            "ad_type" to adType,
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        // do nothing
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_error", mapOf<String, Any?>(
            "ad_type" to adType,
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }
}
