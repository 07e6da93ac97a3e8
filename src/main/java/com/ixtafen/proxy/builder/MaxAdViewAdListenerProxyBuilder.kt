/*
 * Wraps a banner ad listener and adds optional tracking listeners, all behind a single
 * MaxAdViewAdListener. The caller chains proxyFirebaseEvent or proxyYifanEvent on the builder,
 * then calls create to get the object that is handed to the ad view.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.ixtafen.proxy.imp.MaxAdViewAdListenerYifanEventImp
import com.ixtafen.proxy.imp.MaxBannerFirebaseEventImp

class MaxAdViewAdListenerProxyBuilder(listener: MaxAdViewAdListener)
    : BaseBuilder<MaxAdViewAdListener>(listener) {

    /**
     * Returns this builder through also, so registrations can be chained before create.
     */
    fun proxyFirebaseEvent(context: Context) = also { addListener(MaxBannerFirebaseEventImp(context)) }

    /**
     * isShowing is passed without being called here, so it is read only if the implementation
     * calls it later.
     */
    fun proxyYifanEvent(context: Context, isShowing: () -> Boolean) = also {
        addListener(MaxAdViewAdListenerYifanEventImp(context, isShowing))
    }

    /**
     * Each call builds a new anonymous listener, which sends every callback through
     * notifyListeners.
     */
    override fun create(): MaxAdViewAdListener {
        // Each callback is forwarded to every registered listener; the lambda's receiver is that listener.
        return object : MaxAdViewAdListener {
            override fun onAdLoaded(ad: MaxAd?) {
                notifyListeners { onAdLoaded(ad) }
            }

            override fun onAdDisplayed(ad: MaxAd?) {
                notifyListeners { onAdDisplayed(ad) }
            }

            override fun onAdHidden(ad: MaxAd?) {
                notifyListeners { onAdHidden(ad) }
            }

            override fun onAdClicked(ad: MaxAd?) {
                notifyListeners { onAdClicked(ad) }
            }

            /**
             * A load failure has no MaxAd, only the ad unit id and error, and both are passed on
             * unchanged, even when null.
             */
            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                notifyListeners { onAdLoadFailed(adUnitId, error) }
            }

            override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                notifyListeners { onAdDisplayFailed(ad, error) }
            }

            override fun onAdExpanded(ad: MaxAd?) {
                notifyListeners { onAdExpanded(ad) }
            }

            override fun onAdCollapsed(ad: MaxAd?) {
                notifyListeners { onAdCollapsed(ad) }
            }
        }
    }
}
