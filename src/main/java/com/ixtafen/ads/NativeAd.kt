/*
 * Loads one AppLovin MAX native ad at a time and shows it inside a full-screen FrameLayout overlay
 * added to the activity's content. loadAd creates the hidden overlay once, then starts a request
 * unless one is already in flight. Each successful load destroys the ad it replaces. show(params)
 * renders into a view built once and only repositions that view on later calls. hide destroys the
 * ad and view, empties the overlay and starts the next load.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.sdkX

internal class NativeAd(
  private val activity: Activity, adUnitId: String, private val listener: AdListener
) : BaseAd(activity, adUnitId, listener) {
  private val nativeAdLoader: MaxNativeAdLoader
  /**
   * Built and rendered on the first show after construction or a hide, then reused while it is
   * non-null, so later shows change only its layout.
   */
  private var adView: MaxNativeAdView? = null
  private var container: ViewGroup? = null
  private val ad = Ad(AdType.NATIVE, sdkX.channel, adUnitId)
  /**
   * Holds the newest loaded ad, and isLoaded reports whether it is non-null.
   */
  private var loadedNativeAd: MaxAd? = null
  private var loading = false

  init {
    nativeAdLoader = MaxNativeAdLoader(adUnitId, activity)
    nativeAdLoader.setRevenueListener { ad -> listener.onAdRevenue(ad.toAd().copy(revenue = AdRevenue(ad.revenue, "USD"))) }
    nativeAdLoader.setNativeAdListener(
      object : MaxNativeAdListener() {
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
          listener.onAdLoaded(ad.toAd())
          // Only one loaded ad is kept, so the previous one is destroyed before it is replaced.
          if (loadedNativeAd != null) {
            nativeAdLoader.destroy(loadedNativeAd)
          }
          loadedNativeAd = ad
          loading = false
        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
          loading = false
          val e = Exception("errCode:${error.code} msg:${error.message}")
          listener.onAdFailedToLoad(ad, e)
        }

        override fun onNativeAdClicked(ad: MaxAd) {
          listener.onAdClicked(ad.toAd())
        }

        override fun onNativeAdExpired(ad: MaxAd) {
          // An expired ad is dropped only while its view is not attached or was never built. An ad
          // already on screen stays until hide.
          if (loadedNativeAd != null && adView?.parent == null) {
            nativeAdLoader.destroy(loadedNativeAd)
            loadedNativeAd = null
          }
        }
      })
  }

  override fun loadAd() {
    if (container == null) {
      val containerView = FrameLayout(activity)
      containerView.visibility = View.GONE
      container = containerView
      // The overlay is attached to the content view in a posted task, so it appears a step later.
      // Setting container beforehand keeps repeated calls from creating a second overlay.
      handler.post { activity.addContentView(container, FrameLayout.LayoutParams(-1, -1)) }
    }
    if (!loading) {
      loading = true
      nativeAdLoader.loadAd()
    }
  }

  /** Shows with the defaults; the callback hears COMPLETE, or FAIL when none is loaded. */
  override fun show(callback: ((AdResult) -> Unit)?) {
    // The callback's result is checked after show was requested. Because isLoaded starts a load
    // when nothing is held, a FAIL also triggers a new request.
    show(NativeAdParams(true, 0))
    callback?.invoke(if (isLoaded()) AdResult.COMPLETE else AdResult.FAIL)
  }

  private fun createView(layoutId: Int): MaxNativeAdView {
    // Binds the layout's primary, secondary, icon, rating_bar, media_view, options and cta views
    // to MAX's title, body, icon, star rating, media, options and call-to-action slots.
    val binder: MaxNativeAdViewBinder = MaxNativeAdViewBinder.Builder(layoutId).setTitleTextViewId(R.id.primary).setBodyTextViewId(R.id.secondary).setIconImageViewId(R.id.icon).setStarRatingContentViewGroupId(R.id.rating_bar).setMediaContentViewGroupId(R.id.media_view).setOptionsContentViewGroupId(R.id.options).setCallToActionButtonId(R.id.cta).build()
    return MaxNativeAdView(binder, activity)
  }

  fun show(params: NativeAdParams) {
    if (!isLoaded()) return
    // The isLoaded check just above ensures this value is non-null here, and the UI block then
    // uses the captured ad.
    val ad = loadedNativeAd!!
    activity.runOnUiThread {
      val containerView = container ?: return@runOnUiThread
      containerView.visibility = View.VISIBLE
      containerView.bringToFront()
      val alignBottom = params.alignBottom
      val localAdView = adView
      if (localAdView == null) {
        adView = createView(params.layoutId)
        // If the ad has a star rating, the rating bar is made visible; otherwise the secondary
        // text view is.
        val mediaView = if (ad.nativeAd?.starRating != null) adView!!.findViewById<View>(R.id.rating_bar) else adView!!.findViewById<View>(R.id.secondary)
        mediaView?.visibility = View.VISIBLE
        nativeAdLoader.render(adView, ad)
      }
      var layoutParams: FrameLayout.LayoutParams?
      if (adView!!.parent == null) {
        layoutParams = FrameLayout.LayoutParams(params.width, params.height)
        // With marginStart 0, the view is centred horizontally at the bottom or top depending on
        // alignBottom. Any other value pins it to the top-left, offset by marginStart.
        layoutParams.gravity = if (params.marginStart == 0) {
          if (alignBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.TOP or Gravity.CENTER_HORIZONTAL
        } else {
          Gravity.TOP or Gravity.LEFT
        }
        if (alignBottom) {
          layoutParams.bottomMargin = params.marginVertical
        } else {
          layoutParams.topMargin = params.marginVertical
        }
        layoutParams.leftMargin = params.marginStart
        containerView.addView(adView, layoutParams)
        // onAdShown fires only when the view is first attached, and repositioning an attached view
        // reports nothing.
        listener.onAdShown(ad.toAd())
      } else {
        layoutParams = adView!!.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = if (params.marginStart == 0) {
          if (alignBottom) Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL else Gravity.TOP or Gravity.CENTER_HORIZONTAL
        } else {
          Gravity.TOP or Gravity.LEFT
        }
        if (alignBottom) {
          // Reused layout params still hold the old margins, so the unused side is set to zero.
          // Without this, switching from top to bottom alignment would keep the old top margin.
          layoutParams.topMargin = 0
          layoutParams.bottomMargin = params.marginVertical
        } else {
          layoutParams.topMargin = params.marginVertical
          layoutParams.bottomMargin = 0
        }
        layoutParams.leftMargin = params.marginStart
        layoutParams.width = params.width
        layoutParams.height = params.height
      }
      adView!!.layoutParams = layoutParams
    }
  }

  fun hide() {
    // onAdClosed is reported at once, while destroying the ad and removing the views happen in a
    // block run on the UI thread.
    val ad = loadedNativeAd
    if (ad != null) {
      listener.onAdClosed(ad.toAd())
    }
    activity.runOnUiThread {
      if (loadedNativeAd != null) {
        nativeAdLoader.destroy(loadedNativeAd)
        loadedNativeAd = null
        adView = null
      }
      container?.removeAllViews()
      container?.visibility = View.GONE
    }
    // A new request starts here unless one is already in flight.
    loadAd()
  }

  override fun isLoaded(): Boolean {
    // Checking readiness also starts a load whenever nothing is held, so polling isLoaded also
    // retries loading.
    return (loadedNativeAd != null).apply { if (!this) loadAd() }
  }
}
