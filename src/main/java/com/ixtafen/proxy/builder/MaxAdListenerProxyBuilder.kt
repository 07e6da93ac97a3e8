/*
 * Builds one MaxAdListener that forwards each AppLovin MAX ad lifecycle callback to the listeners
 * held by BaseBuilder. The constructor hands the wrapped listener to BaseBuilder. The proxy
 * methods register more listeners through addListener and return the builder so calls can be
 * chained. create() is called last to get the forwarding object.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.ixtafen.proxy.imp.MaxAdListenerYifanEventImp
import com.ixtafen.proxy.imp.MaxInterstitialFirebaseEventImp

class MaxAdListenerProxyBuilder(listener: MaxAdListener): BaseBuilder<MaxAdListener>(listener) {

    /**
     * Registers a Firebase event listener built from the given context and returns this same
     * builder, not a copy.
     */
    fun proxyFirebaseEvent(context: Context): MaxAdListenerProxyBuilder {
        addListener(MaxInterstitialFirebaseEventImp(context))
        return this
    }

    /**
     * adType is passed unchanged into the new listener's constructor.
     */
    fun proxyYifanEvent(context: Context, adType: String): MaxAdListenerProxyBuilder {
        addListener(MaxAdListenerYifanEventImp(context, adType))
        return this
    }

    override fun create(): MaxAdListener {
        // Each override passes its arguments untouched to notifyListeners, so every registered
        // listener gets the same MaxAd and MaxError instances.
        return object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                notifyListeners {
                    it.onAdLoaded(ad)
                }
            }

            override fun onAdDisplayed(ad: MaxAd) {
                notifyListeners {
                    it.onAdDisplayed(ad)
                }
            }

            override fun onAdHidden(ad: MaxAd) {
                notifyListeners {
                    it.onAdHidden(ad)
                }
            }

            override fun onAdClicked(ad: MaxAd) {
                notifyListeners {
                    it.onAdClicked(ad)
                }
            }

            /**
             * A load failure has no MaxAd, so only the ad unit id and the error are forwarded.
             */
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                notifyListeners {
                    it.onAdLoadFailed(adUnitId, error)
                }
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                notifyListeners {
                    it.onAdDisplayFailed(ad, error)
                }
            }
        }
    }
}
