/*
 * Sends an Adjust event under the constructor's eventToken each time a TopOn banner is shown or
 * clicked, with placement, ad type, network and time as callback parameters. Both handlers call
 * EwProxyInnerSupport.appendSdk2sdkYifan() first, then build a new AdjustEvent and pass it to
 * Adjust.trackEvent. The other banner callbacks do nothing.
 */
package com.ixtafen.proxy.imp

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.ixtafen.proxy.util.EwProxyInnerSupport
import com.ixtafen.proxy.util.Lib
import com.ixtafen.proxy.util.TopOnHelper

class TopOnBannerTrackAdjustAdLtvImp(private val eventToken: String): ATBannerListener {
    /**
     * Lib.Adjust.require() runs when the listener is built, before either handler calls the Adjust
     * SDK.
     */
    init {
        Lib.Adjust.require()
    }

    override fun onBannerLoaded() = Unit
    override fun onBannerFailed(error: AdError?) = Unit
    override fun onBannerClicked(entity: ATAdInfo?) {
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).also {
            it.addCallbackParameter("ad_pid", entity?.networkPlacementId ?: "unknown")
            it.addCallbackParameter("ad_adtype", "banner")
            // The network firm id, which is null when entity is null, goes through TopOnHelper.get
            // and is not sent as it is.
            it.addCallbackParameter("ad_adnet",  TopOnHelper.get(entity?.networkFirmId))
            // A click sends "2" and a show sends "1"; all other parameters are built the same way.
            it.addCallbackParameter("ad_event", "2")
            // Whole seconds, with the remainder dropped: 12,345,678 ms becomes "12345".
            it.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    override fun onBannerShow(entity: ATAdInfo?) {
        EwProxyInnerSupport.appendSdk2sdkYifan()
        AdjustEvent(eventToken).also {
            it.addCallbackParameter("ad_pid", entity?.networkPlacementId ?: "unknown")
            it.addCallbackParameter("ad_adtype", "banner")
            it.addCallbackParameter("ad_adnet",  TopOnHelper.get(entity?.networkFirmId))
            it.addCallbackParameter("ad_event", "1")
            it.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toString())
        }.also { Adjust.trackEvent(it) }
    }

    /**
     * Close and auto-refresh callbacks send nothing.
     */
    override fun onBannerClose(entity: ATAdInfo?) = Unit
    override fun onBannerAutoRefreshed(entity: ATAdInfo?) = Unit
    override fun onBannerAutoRefreshFail(error: AdError?) = Unit
}
