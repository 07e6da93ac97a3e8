/*
 * Holds one AppLovin MAX app-open ad for the splash slot. It starts loading when constructed and
 * loads again after each close or failed load. The ad is shown when the process comes back to the
 * foreground after a stop, or on request through show or showDelay. The isLoading flag stops
 * loadAd from sending a second request while one is pending, and readiness is read from
 * impl.isReady.
 */
package com.ixtafen.ads

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

internal class MaxSplashAd(
  private val activity: Activity, adUnitId: String, private val listener: AdListener
) : BaseAd(activity, adUnitId, listener), LifecycleEventObserver {
  private var impl: MaxAppOpenAd
  private val ad = Ad(AdType.SPLASH, "applovinMax", adUnitId)
  private var shouldShowSplashAd = false
  /**
   * Starts as true because init begins the first load. A successful load or a failed display
   * clears it, which lets loadAd send a new request.
   */
  private var isLoading = true

  init {
    impl = MaxAppOpenAd(adUnitId, activity.applicationContext)
    // Revenue events pass on the MAX revenue value, tagged as USD.
    impl.setRevenueListener { ad -> listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(ad.revenue, "USD"))) }
    impl.setListener(object : MaxAdListener {
      override fun onAdLoaded(ad: MaxAd) {
        isLoading = false
      }

      override fun onAdDisplayed(ad: MaxAd) {
        listener.onAdShown(ad.toAd())
      }

      override fun onAdHidden(ad: MaxAd) {
        listener.onAdClosed(ad.toAd())
        isLoading = true
        impl.loadAd()
      }

      override fun onAdClicked(ad: MaxAd) {
        listener.onAdClicked(ad.toAd())
      }

      // A failed load is retried at once, and isLoading stays set.
      override fun onAdLoadFailed(msg: String, error: MaxError) {
        listener.onAdFailedToLoad(this@MaxSplashAd.ad, Exception("errCode:${error.code} msg:${error.message}"))
        isLoading = true
        impl.loadAd()
      }

      override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener.onAdFailedToShow(this@MaxSplashAd.ad, Exception("errCode:${error.code} msg:${error.message}"))
        isLoading = false
      }
    })
    impl.loadAd()
    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
  }

  override fun loadAd() {
    if (isLoading) return
    impl.loadAd()
    isLoading = true
  }

  override fun show(callback: ((AdResult) -> Unit)?) {
    if (!isLoaded()) {
      callback?.invoke(AdResult.FAIL)
      loadAd()
      return
    }
    // COMPLETE is reported before the ad actually appears, and the show call itself runs on the UI
    // thread.
    callback?.invoke(AdResult.COMPLETE)
    activity.runOnUiThread {
      impl.showAd()
    }
  }

  override fun isLoaded(): Boolean {
    return impl.isReady
  }

  /**
   * Readiness is checked when the delay ends rather than now, so an ad that finishes loading
   * during the wait is still shown.
   */
  fun showDelay(delay: Long) {
    handler.postDelayed({
      if (isLoaded()) {
        show()
      }
    }, delay)
  }

  /**
   * ON_STOP sets the flag, and the next ON_START shows the ad once and clears it. A foreground
   * return with no stop before it shows nothing.
   */
  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    if (event == Lifecycle.Event.ON_START) {
      if (shouldShowSplashAd) {
        show()
      }
      shouldShowSplashAd = false
    } else if (event == Lifecycle.Event.ON_STOP) {
      shouldShowSplashAd = true
    }
  }
}
