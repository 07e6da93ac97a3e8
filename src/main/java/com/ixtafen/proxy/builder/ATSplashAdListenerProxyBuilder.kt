/*
 * Builds an ATSplashAdListener that relays each splash-ad callback, with its arguments unchanged,
 * to the inherited notifyListeners. Before create, chain the proxy methods to register the Yifan
 * event and Adjust ad-revenue trackers that share these events.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.ixtafen.proxy.imp.TopOnSplashTrackAdjustAdLtvImp
import com.ixtafen.proxy.imp.TopOnSplashYifanEventImp

class ATSplashAdListenerProxyBuilder(listener: ATSplashAdListener) : BaseBuilder<ATSplashAdListener>(listener) {

    /**
     * Registers a TopOnSplashYifanEventImp built from the context, then returns this builder.
     */
    fun proxyYifanEvent(context: Context): ATSplashAdListenerProxyBuilder = apply {
        addListener(TopOnSplashYifanEventImp(context))
    }

    /**
     * The token is handed unchanged to TopOnSplashTrackAdjustAdLtvImp.
     */
    fun proxyAdjustAdLtv(adjustLtvToken: String): ATSplashAdListenerProxyBuilder = apply {
        addListener(TopOnSplashTrackAdjustAdLtvImp(adjustLtvToken))
    }

    /**
     * The returned object keeps a reference to this builder and calls notifyListeners at the
     * moment each event arrives.
     */
    override fun create(): ATSplashAdListener = object : ATSplashAdListener {
        override fun onAdLoaded(isLoaded: Boolean) {
            notifyListeners { onAdLoaded(isLoaded) }
        }

        override fun onAdLoadTimeout() {
            notifyListeners { onAdLoadTimeout() }
        }

        override fun onNoAdError(error: AdError?) {
            notifyListeners { onNoAdError(error) }
        }

        override fun onAdShow(info: ATAdInfo?) {
            notifyListeners { onAdShow(info) }
        }

        override fun onAdClick(info: ATAdInfo?) {
            notifyListeners { onAdClick(info) }
        }

        // The extra dismiss info is forwarded as it is, and it may be null.
        override fun onAdDismiss(info: ATAdInfo?, extraInfo: ATSplashAdExtraInfo?) {
            notifyListeners { onAdDismiss(info, extraInfo) }
        }
    }
}
