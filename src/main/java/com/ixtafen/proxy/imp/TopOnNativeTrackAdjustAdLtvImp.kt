/*
 * Tracks native ad impressions and clicks as Adjust events under the token given at construction.
 * Each event carries the placement id, ad type "native", the network name from TopOnHelper, an
 * "ad_event" code ("1" for an impression, "2" for a click) and a timestamp in seconds.
 * EwProxyInnerSupport.appendSdk2sdkYifan runs before each event is built. The video callbacks do
 * nothing.
 */
package com.ixtafen.proxy.imp

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeEventListener
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper

class TopOnNativeTrackAdjustAdLtvImp(private val eventToken: String) : ATNativeEventListener {

    init {
        // Runs at construction, so the Lib check for Adjust happens before any event is tracked.
        Lib.Adjust.require()
    }

    override fun onAdImpressed(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            // atAdInfo is nullable. If it or its placement id is null, the parameter becomes
            // "unknown".
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "native")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            addCallbackParameter("ad_event", "1")
            // Whole seconds come from integer division; for example, 5999 ms gives "5".
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onAdClicked(atNativeAdView: ATNativeAdView?, atAdInfo: ATAdInfo?) {
        // This mirrors onAdImpressed; only the "ad_event" code differs, "2" here.
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "native")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            addCallbackParameter("ad_event", "2")
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onAdVideoStart(atNativeAdView: ATNativeAdView?) {}
    override fun onAdVideoProgress(atNativeAdView: ATNativeAdView?, i: Int) {}
    override fun onAdVideoEnd(atNativeAdView: ATNativeAdView?) {}

}
