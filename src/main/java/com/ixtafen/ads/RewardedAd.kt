/*
 * Wraps an AppLovin MAX rewarded ad as a BaseAd and translates each MAX callback into calls on the
 * shared AdListener and into an AdResult passed to sendResult. Load requests run on
 * networkExecutor. A failed load or display schedules another load with a growing delay, and
 * closing the ad posts a fresh load to handler. show only calls showAd when impl is ready, after
 * registering the caller's callback; otherwise the callback gets FAIL at once.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class RewardedAd(
    private val activity: Activity,
    adUnitId: String,
    private val listener: AdListener
): BaseAd(activity, adUnitId, listener) {
    /**
     * This fixed descriptor is reported on both failure paths instead of a converted MaxAd.
     */
    private val ad = Ad(AdType.VIDEO, "applovinMax", adUnitId)
    private val impl = MaxRewardedAd.getInstance(adUnitId, activity).apply {
        // The currency is hard-coded to USD, and the revenue is attached to a copy of the
        // converted Ad.
        setRevenueListener { _ad ->
            listener.onAdRevenue(_ad.toAd().copy(
                revenue = AdRevenue(_ad.revenue, "USD")
            ))
        }
        setListener(object : MaxRewardedAdListener {
            // Set by onUserRewarded and cleared in onAdHidden, so it decides between REWARD and
            // COMPLETE for a single showing only.
            var reward = false
            var retryAttempt = initRetryCount

            override fun onAdLoaded(maxAd: MaxAd) {
                // A successful load resets the backoff, so the next failure starts again from the
                // shortest delay.
                retryAttempt = initRetryCount
                listener.onAdLoaded(maxAd.toAd())
            }

            // Retry with exponential backoff plus up to 2s of random jitter
            fun reload(error: MaxError) {
                // The post-increment uses the current count and then raises it, with the exponent
                // capped at maxRetryCount. For example, retryAttempt 3, a cap of at least 3 and a
                // factor of 1 give 2^3 s = 8000 ms, plus 0 to 2000 ms of jitter.
                val delay = TimeUnit.SECONDS.toMillis(
                    2.0.pow(minOf(maxRetryCount, retryAttempt++)).toLong()) * delayFactor(error)
                handler.postDelayed({ loadAd() }, delay + (2000 * Math.random()).toLong())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                reload(error)
                val msg = "errCode:${error.code} msg:${error.message}"
                listener.onAdFailedToLoad(this@RewardedAd.ad, Exception(msg))
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                reload(error)
                val msg = "errCode:${error.code} msg:${error.message}"
                listener.onAdFailedToShow(this@RewardedAd.ad, Exception(msg))
                // A display failure also ends the pending show, so the caller receives FAIL
                // through sendResult.
                sendResult(AdResult.FAIL)
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener.onAdShown(maxAd.toAd())
            }

            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked(maxAd.toAd())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                // The next ad is requested first, posted to handler rather than loaded inline, and
                // only then are listeners and the show result notified.
                handler.post(::loadAd)
                listener.onAdClosed(maxAd.toAd())
                sendResult(if (reward) AdResult.REWARD else AdResult.COMPLETE)
                reward = false
            }

            override fun onUserRewarded(maxAd: MaxAd, maxReward: MaxReward) {
                listener.onAdRewarded(maxAd.toAd())
                this.reward = true
            }

            override fun onRewardedVideoStarted(maxAd: MaxAd) {

            }

            override fun onRewardedVideoCompleted(maxAd: MaxAd) {

            }
        })
    }

    override fun loadAd() {
        // impl.loadAd is called on networkExecutor, not on the caller's thread.
        networkExecutor.execute {
            impl.loadAd()
        }
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isLoaded()) {
            // The callback is registered before showAd because its result is only sent later, from
            // onAdHidden or onAdDisplayFailed.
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
