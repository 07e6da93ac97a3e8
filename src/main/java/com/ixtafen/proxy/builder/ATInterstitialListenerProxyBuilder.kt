/*
 * Wraps an ATInterstitialListener so that each interstitial callback can also reach extra tracking
 * handlers. The constructor hands the given listener to BaseBuilder. proxyYifanEvent and
 * proxyAdjustAdLtv each register one more handler through addListener and return the same builder,
 * so the calls can be chained. create then yields a listener whose callbacks each pass a block to
 * notifyListeners, and that block repeats the call with its original arguments.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
import com.ixtafen.proxy.imp.TopOnInterstitialTrackAdjustAdLtvImp
import com.ixtafen.proxy.imp.TopOnInterstitialYifanEventImp

class ATInterstitialListenerProxyBuilder(listener: ATInterstitialListener) : BaseBuilder<ATInterstitialListener>(listener) {

    /**
     * 使用TopOnInterstitialYifanEventImp记录事件上报
     */
    fun proxyYifanEvent(context: Context): ATInterstitialListenerProxyBuilder {
        // The context is handed to the handler unchanged, and each call constructs a separate
        // handler instance.
        addListener(TopOnInterstitialYifanEventImp(context))
        return this
    }

    /**
     * 使用TopOnInterstitialTrackAdjustAdLtvImp代理监听器以监听Adjust广告Ltv事件
     */
    fun proxyAdjustAdLtv(adjustLtvToken: String): ATInterstitialListenerProxyBuilder {
        addListener(TopOnInterstitialTrackAdjustAdLtvImp(adjustLtvToken))
        return this
    }

    /**
     * All eight overrides forward their nullable arguments without checking them, so null ad info
     * or null errors from the SDK reach the handlers as null.
     */
    override fun create(): ATInterstitialListener {
        return object : ATInterstitialListener {
            override fun onInterstitialAdLoaded() {
                notifyListeners { onInterstitialAdLoaded() }
            }

            override fun onInterstitialAdLoadFail(p0: AdError?) {
                notifyListeners { onInterstitialAdLoadFail(p0) }
            }

            override fun onInterstitialAdClicked(p0: ATAdInfo?) {
                notifyListeners { onInterstitialAdClicked(p0) }
            }

            override fun onInterstitialAdShow(p0: ATAdInfo?) {
                notifyListeners { onInterstitialAdShow(p0) }
            }

            override fun onInterstitialAdClose(p0: ATAdInfo?) {
                notifyListeners { onInterstitialAdClose(p0) }
            }

            override fun onInterstitialAdVideoStart(p0: ATAdInfo?) {
                notifyListeners { onInterstitialAdVideoStart(p0) }
            }

            override fun onInterstitialAdVideoEnd(p0: ATAdInfo?) {
                notifyListeners { onInterstitialAdVideoEnd(p0) }
            }

            override fun onInterstitialAdVideoError(p0: AdError?) {
                notifyListeners { onInterstitialAdVideoError(p0) }
            }
        }
    }
}
