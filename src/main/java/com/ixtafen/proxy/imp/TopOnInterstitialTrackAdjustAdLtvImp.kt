/*
 * Sends an Adjust event, under the token given at construction, for each interstitial show and
 * click. Each event carries callback parameters for the placement id, ad type, network name and a
 * timestamp in seconds. The "ad_event" parameter tells the two apart: "1" for a show and "2" for a
 * click. EwProxyInnerSupport.appendSdk2sdkYifan is called before each event is built, and the
 * other callbacks do nothing.
 */
package com.ixtafen.proxy.imp

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper

class TopOnInterstitialTrackAdjustAdLtvImp(private val eventToken: String) : ATInterstitialListener {

    init {
        // Runs at construction, so the Lib check for Adjust happens before any event is tracked.
        Lib.Adjust.require()
    }

    override fun onInterstitialAdLoaded() {}
    override fun onInterstitialAdLoadFail(adError: AdError?) {}
    override fun onInterstitialAdClicked(atAdInfo: ATAdInfo?) {
        // Called on every click, before the event is built and handed to Adjust.trackEvent.
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            // A null atAdInfo and a null placement id both give "unknown".
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "interstitial")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            addCallbackParameter("ad_event", "2")
            // Integer division turns milliseconds into whole seconds; for example, 1234567 ms
            // gives "1234".
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onInterstitialAdShow(atAdInfo: ATAdInfo?) {
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "interstitial")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            // This is the same as the click path except for the "ad_event" code.
            addCallbackParameter("ad_event", "1")
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onInterstitialAdClose(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoStart(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoEnd(atAdInfo: ATAdInfo?) {}
    override fun onInterstitialAdVideoError(adError: AdError?) {}

}
