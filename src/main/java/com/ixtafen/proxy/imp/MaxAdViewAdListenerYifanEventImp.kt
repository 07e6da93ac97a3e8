/*
 * Reports MAX banner view callbacks to Yifan with ad_type fixed to "banner": a load counts as
 * "ad_show", a display failure gives "ad_error" and a click gives "ad_click". The provider is the
 * network name, or "unknown" when it is missing. Expand, collapse, display, hide and load-failure
 * callbacks do nothing.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.ixtafen.event.EwEventSDK

class MaxAdViewAdListenerYifanEventImp(
    private val context: Context,
    private val isShowing: () -> Boolean
): MaxAdViewAdListener {

    override fun onAdLoaded(ad: MaxAd?) {
        // isShowing is called on each load, and a load while it returns false is not counted.
        // Because onAdDisplayed is empty, this is the only place banner shows are logged.
        if (isShowing()) {
            EwEventSDK.getYIFAN().logEvent(context, "ad_show", mapOf<String, Any?>(
                "ad_type" to "banner",
                "ad_provider" to (ad?.networkName ?: "unknown")
            ))
        }
    }

    override fun onAdExpanded(ad: MaxAd?) {

    }

    override fun onAdCollapsed(ad: MaxAd?) {

    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {

    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_error", mapOf<String, Any?>(
            "ad_type" to "banner",
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }

    override fun onAdDisplayed(ad: MaxAd?) {

    }

    override fun onAdHidden(ad: MaxAd?) {

    }

    override fun onAdClicked(ad: MaxAd?) {
        EwEventSDK.getYIFAN().logEvent(context, "ad_click", mapOf<String, Any?>(
            "ad_type" to "banner",
            "ad_provider" to (ad?.networkName ?: "unknown")
        ))
    }


}
