/*
 * Tracks rewarded video play starts and clicks as Adjust events under the token given at
 * construction. The "show" event is sent at play start, not on reward. Each event carries the
 * placement id, ad type "video", the network name from TopOnHelper, an "ad_event" code ("1" for
 * start, "2" for click) and a timestamp in seconds. EwProxyInnerSupport.appendSdk2sdkYifan runs
 * before each event. The reward, end, failure and close callbacks do nothing.
 */
package com.ixtafen.proxy.imp

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper

class TopOnVideoTrackAdjustAdLtvImp(private val eventToken: String) : ATRewardVideoListener {

    init {
        // Runs at construction, so the Lib check for Adjust happens before any event is tracked.
        Lib.Adjust.require()
    }

    override fun onReward(atAdInfo: ATAdInfo?) {}
    override fun onRewardedVideoAdLoaded() {}
    override fun onRewardedVideoAdFailed(adError: AdError?) {}
    override fun onRewardedVideoAdPlayStart(atAdInfo: ATAdInfo?) {
        // Called on each play start, before the event is built and tracked.
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            // "unknown" stands in when atAdInfo or its placement id is null.
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "video")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            addCallbackParameter("ad_event", "1")
            // Integer division gives whole seconds; for example, 1234567 ms gives "1234".
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onRewardedVideoAdPlayEnd(atAdInfo: ATAdInfo?) {}
    override fun onRewardedVideoAdPlayFailed(adError: AdError?, atAdInfo: ATAdInfo?) {}
    /**
     * This matches onRewardedVideoAdPlayStart except that "ad_event" is "2".
     */
    override fun onRewardedVideoAdPlayClicked(atAdInfo: ATAdInfo?) {
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).apply {
            addCallbackParameter("ad_pid", (atAdInfo?.networkPlacementId ?: "unknown"))
            addCallbackParameter("ad_adtype", "video")
            addCallbackParameter("ad_adnet", TopOnHelper[atAdInfo?.networkFirmId])
            addCallbackParameter("ad_event", "2")
            addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onRewardedVideoAdClosed(atAdInfo: ATAdInfo?) {}

}
