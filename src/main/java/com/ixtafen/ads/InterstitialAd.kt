/*
 * Wraps one MAX interstitial for sdkX, forwarding its events and revenue to the AdListener. After
 * a failed load or a failed display, a reload is scheduled on the main handler with capped
 * exponential backoff. After a close, the next load is queued. Loads run on the shared network
 * executor. show keeps the caller's callback only when an ad is ready, and the listener's hide or
 * display-failure event answers it once.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class InterstitialAd(
    activity: Activity,
    adUnitId: String,
    private val listener: AdListener
) : BaseAd(activity, adUnitId, listener) {
    private val ad = Ad(AdType.INTERSTITIAL, "applovinMax", adUnitId)
    private val impl = MaxInterstitialAd(adUnitId, activity).apply {
        setRevenueListener { _ad ->
            listener.onAdRevenue(_ad.toAd().copy(revenue = AdRevenue(_ad.revenue, "USD")))
        }
        setListener(object : MaxAdListener {
            // Shared by load and display failures, and reset on each successful load.
            var retryAttempt = initRetryCount

            override fun onAdLoaded(maxAd: MaxAd) {
                retryAttempt = initRetryCount
                listener.onAdLoaded(maxAd.toAd())
            }

            // Same backoff as the rewarded ad: 2^attempt seconds, capped, times the error factor, plus jitter.
            fun reload(error: MaxError) {
                val delay = TimeUnit.SECONDS.toMillis(
                    2.0.pow(minOf(maxRetryCount, retryAttempt++)).toLong()) * delayFactor(error)
                handler.postDelayed({ loadAd() }, delay + (2000 * Math.random()).toLong())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                reload(error)
                listener.onAdFailedToLoad(this@InterstitialAd.ad, Exception("errCode:${error.code} msg:${error.message}"))
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                reload(error)
                listener.onAdFailedToShow(this@InterstitialAd.ad, Exception("errCode:${error.code} msg:${error.message}"))
                // The show's callback hears FAIL once, after the listener is told.
                sendResult(AdResult.FAIL)
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener.onAdShown(maxAd.toAd())
            }

            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked(maxAd.toAd())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                // The next load is queued before the callback runs, so a fresh ad is already
                // requested when the caller continues.
                handler.post(::loadAd)
                listener.onAdClosed(maxAd.toAd())
                sendResult(AdResult.COMPLETE)
            }
        })
    }

    override fun loadAd() {
        networkExecutor.execute {
            impl.loadAd()
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        // Only a ready ad keeps the callback. Otherwise FAIL is answered at once and nothing is
        // stored.
        if (isLoaded()) {
            setOneshotCallback(callback)
            impl.showAd()
        } else {
            callback?.invoke(AdResult.FAIL)
        }
    }

    override fun isLoaded(): Boolean {
        return impl.isReady
    }
}
