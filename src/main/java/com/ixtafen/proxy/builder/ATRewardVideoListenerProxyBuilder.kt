/*
 * Builds an ATRewardVideoListener that relays every rewarded-video callback, with its arguments
 * unchanged, to the inherited notifyListeners. Before calling create, chain proxyYifanEvent and
 * proxyAdjustAdLtv to register the tracking implementations that should receive the same events.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.ixtafen.proxy.imp.TopOnVideoTrackAdjustAdLtvImp
import com.ixtafen.proxy.imp.TopOnVideoYifanEventImp

class ATRewardVideoListenerProxyBuilder(listener: ATRewardVideoListener) : BaseBuilder<ATRewardVideoListener>(listener) {

    /**
     * Wraps the context in TopOnVideoYifanEventImp and registers it through addListener. apply
     * returns this same builder so calls can be chained.
     */
    fun proxyYifanEvent(context: Context): ATRewardVideoListenerProxyBuilder = apply {
        addListener(TopOnVideoYifanEventImp(context))
    }

    /**
     * The token goes unchanged into TopOnVideoTrackAdjustAdLtvImp, and nothing here checks it.
     */
    fun proxyAdjustAdLtv(adjustLtvToken: String): ATRewardVideoListenerProxyBuilder = apply {
        addListener(TopOnVideoTrackAdjustAdLtvImp(adjustLtvToken))
    }

    /**
     * Each call returns a new anonymous listener bound to this builder. It calls notifyListeners
     * when the SDK fires an event, not when create runs.
     */
    override fun create(): ATRewardVideoListener = object : ATRewardVideoListener {
        override fun onRewardedVideoAdLoaded() {
            notifyListeners { onRewardedVideoAdLoaded() }
        }

        override fun onRewardedVideoAdFailed(error: AdError?) {
            notifyListeners { onRewardedVideoAdFailed(error) }
        }

        override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
            notifyListeners { onRewardedVideoAdPlayStart(info) }
        }

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
            notifyListeners { onRewardedVideoAdPlayEnd(info) }
        }

        // Both the error and the info may be null, and they are passed on as they are, so every
        // receiving listener must tolerate null.
        override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
            notifyListeners { onRewardedVideoAdPlayFailed(error, info) }
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
            notifyListeners { onRewardedVideoAdClosed(info) }
        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
            notifyListeners { onRewardedVideoAdPlayClicked(info) }
        }

        // The reward callback is relayed like the others; this object does not check that the play
        // end came first.
        override fun onReward(info: ATAdInfo?) {
            notifyListeners { onReward(info) }
        }
    }
}
