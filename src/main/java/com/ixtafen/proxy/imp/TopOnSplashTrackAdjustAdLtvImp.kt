/*
 * Tracks splash ad shows and clicks as Adjust events under the token given at construction. Each
 * event carries the placement id, ad type "splash", the network name from TopOnHelper, an
 * "ad_event" code and a timestamp in seconds. EwProxyInnerSupport.appendSdk2sdkYifan is called
 * before each event. The load, no-ad, dismiss and timeout callbacks do nothing.
 */
package com.ixtafen.proxy.imp

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper

class TopOnSplashTrackAdjustAdLtvImp(private val eventToken: String) : ATSplashAdListener {

    init {
        // Runs at construction, so the Lib check for Adjust happens before any event is tracked.
        Lib.Adjust.require()
    }

    override fun onAdLoaded(b: Boolean) {}
    override fun onNoAdError(adError: AdError?) {}
    override fun onAdShow(atAdInfo: ATAdInfo?) {
        // Called on every show, before the event is built and tracked.
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            // A null atAdInfo or placement id falls back to "unknown".
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "splash")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            // "1" marks a show; onAdClick sends "2".
            addCallbackParameter("ad_event", "1")
            // Milliseconds divided by 1000 with integer division; for example, 1234567 ms gives
            // "1234".
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onAdClick(atAdInfo: ATAdInfo?) {
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "splash")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            addCallbackParameter("ad_event", "2")
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onAdDismiss(atAdInfo: ATAdInfo?, atSplashAdExtraInfo: ATSplashAdExtraInfo?) {}
    override fun onAdLoadTimeout() {}

}
