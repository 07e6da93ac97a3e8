/*
 * Manages a single AdMob app-open ad in portrait. loadAd fetches an ad unless one is loading or a
 * fresh one is already held, and show displays it on the UI thread. A held ad counts as available
 * for four hours after it loads. show reports COMPLETE to its callback as soon as it decides to
 * display. Dismissal or display failure clears the ad and starts the next load, and isShowingAd
 * rejects a show while one is on screen.
 */
package com.ixtafen.ads

import android.app.Activity
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class SplashAd(
    private val activity: Activity,
    adUnitId: String,
    val listener: AdListener
): BaseAd(activity, adUnitId, listener) {

    private val ad = Ad(AdType.SPLASH, "admob", adUnitId)
    /**
     * Prevents parallel loads, and is cleared in both load callbacks.
     */
    private var isLoadingAd = false
    var isShowingAd = false
    var appOpenAd: AppOpenAd? = null
    /**
     * Epoch milliseconds when the current ad loaded; it stays 0 until the first load succeeds.
     */
    private var loadTime: Long = 0

    override fun loadAd() {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || isAdAvailable()) {
            return
        }

        isLoadingAd = true
        val request = AdRequest.Builder().build()
        AppOpenAd.load(
            /* context = */ activity,
            /* adUnitId = */ ad.adUnitId,
            /* adRequest = */ request,
            /* orientation = */ AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            /* loadCallback = */ object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(openAd: AppOpenAd) {
                    appOpenAd = openAd
                    isLoadingAd = false
                    loadTime = Date().time

                    listener.onAdLoaded(this@SplashAd.ad)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                    listener.onAdFailedToLoad(ad,
                        Exception("code:${loadAdError.code} msg:${loadAdError.message}"))
                }
            }
        )
    }

    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // With numHours 4 the limit is 14,400,000 ms, so an ad loaded 3 h 59 min ago is still
        // usable and one loaded exactly 4 h ago is not.
        val dateDifference: Long = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    private fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    override fun show(callback: ((AdResult) -> Unit)?) {
        if (isShowingAd) {
            callback?.invoke(AdResult.FAIL)
            return
        }

        // A missing or expired ad triggers a load for the next attempt, and the caller fails
        // immediately.
        if (!isAdAvailable()) {
            loadAd()
            callback?.invoke(AdResult.FAIL)
            return
        }

        // COMPLETE is sent before the ad appears, so the callback does not wait for the user to
        // close it.
        callback?.invoke(AdResult.COMPLETE)

        activity.runOnUiThread {
            // The content callback is attached before show so that no full-screen event is missed.
            appOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdAvailable() returns false.
                    appOpenAd = null
                    isShowingAd = false

                    loadAd()
                    listener.onAdClosed(ad)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    appOpenAd = null
                    isShowingAd = false

                    loadAd()
                    listener.onAdFailedToShow(ad, Exception("errCode:${adError.code} msg:${adError.message}"))
                }

                override fun onAdShowedFullScreenContent() {
                    listener.onAdShown(ad)
                }
            }
            // Set on the UI thread right before showing, and cleared again by either the dismissal
            // or the failure callback.
            isShowingAd = true
            appOpenAd!!.show(activity)
        }
    }

    override fun isLoaded(): Boolean {
        return isAdAvailable()
    }

    fun showDelay(delay: Long) {
        handler.postDelayed({
            // The ad is shown only if it is still available when the delay ends, and show is
            // called without a callback.
            if (isLoaded()) show()
        }, delay)
    }

}
