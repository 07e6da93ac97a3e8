/*
 * Wraps one MAX banner view and its listener, whose events are forwarded to the sdkX AdListener
 * along with the revenue of each impression. loadAd runs only once. When an Amazon id is given,
 * the Amazon request comes first and its response or error is handed to MAX before MAX loads.
 * show(gravity) attaches the view to the activity's content once, sizes it to the adaptive height,
 * and then makes it visible and refreshing. hide only hides the view and stops refresh; the view
 * stays attached. show and hide post their view work to the UI thread.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType

/**
 * An adaptive MAX banner laid over the activity's content at the top or bottom. With an Amazon
 * slot id the first request goes through Amazon's bid (the tablet 728x90 slot or the phone 320x50
 * one) before MAX loads; MAX refreshes it from then on.
 */
class BannerAd(
    private val activity: Activity,
    adUnitId: String,
    private val amazonBannerId: String?,
    private val isTablet: Boolean,
    private val listener: AdListener
) : BaseAd(activity, adUnitId, listener) {
    /**
     * A fallback Ad for failure reports, where no MaxAd exists. Loaded, shown and clicked events
     * report the network's own Ad through toAd.
     */
    private val ad = Ad(AdType.BANNER, "applovinMax", adUnitId)
    /**
     * Set on the first successful load and never cleared, so isLoaded stays true through later
     * refreshes and hides.
     */
    private var loaded = false
    /**
     * Makes the Amazon request and the MAX load happen at most once. Later calls, including the
     * one from each show, return at once.
     */
    private var requested = false
    private val adView = MaxAdView(adUnitId, activity).apply {
        setExtraParameter("adaptive_banner", "true")
        visibility = View.GONE
        // Revenue is the impression's reported value, tagged USD.
        setRevenueListener { _ad ->
            listener.onAdRevenue(_ad.toAd().copy(revenue = AdRevenue(_ad.revenue, "USD")))
        }
        setListener(object : MaxAdViewAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                loaded = true
                listener.onAdLoaded(maxAd.toAd())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                listener.onAdFailedToLoad(this@BannerAd.ad, Exception("errCode:${error.code} msg:${error.message}"))
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener.onAdShown(maxAd.toAd())
            }

            override fun onAdHidden(maxAd: MaxAd) {
                listener.onAdClosed(maxAd.toAd())
            }

            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked(maxAd.toAd())
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                listener.onAdFailedToShow(this@BannerAd.ad, Exception("errCode:${error.code} msg:${error.message}"))
            }

            override fun onAdExpanded(maxAd: MaxAd) {}

            override fun onAdCollapsed(maxAd: MaxAd) {}
        })
    }
    /**
     * Whether adView is already in the activity's content. It is never removed, so later shows
     * only replace its layout params.
     */
    private var attached = false

    override fun loadAd() {
        if (requested) return
        requested = true
        if (amazonBannerId == null) {
            adView.loadAd()
            return
        }
        // Tablets request 728x90 and phones 320x50; the slot id is the same in both cases.
        val size = if (isTablet) DTBAdSize(728, 90, amazonBannerId) else DTBAdSize(320, 50, amazonBannerId)
        val request = DTBAdRequest()
        request.setSizes(size)
        request.loadAd(object : DTBAdCallback {
            override fun onSuccess(response: DTBAdResponse) {
                // The response, or the error below, is set as a local extra before the load, so
                // MAX loads with or without a bid.
                adView.setLocalExtraParameter("amazon_ad_response", response)
                adView.loadAd()
            }

            override fun onFailure(error: AdError) {
                adView.setLocalExtraParameter("amazon_ad_error", error)
                adView.loadAd()
            }
        })
    }

    /** Shows the banner at the bottom; the callback hears COMPLETE, or FAIL when none is loaded. */
    override fun show(callback: ((AdResult) -> Unit)?) {
        show(Gravity.BOTTOM)
        // isLoaded is read right after the UI work is posted, so a call before the first load has
        // finished answers FAIL.
        callback?.invoke(if (isLoaded()) AdResult.COMPLETE else AdResult.FAIL)
    }

    fun show(gravity: Int) {
        activity.runOnUiThread {
            // The adaptive height comes in dp and density turns it into pixels. For example, 50 dp
            // at density 2.75 gives 137.5, truncated to 137 px.
            val height = (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()
            val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity)
            if (attached) {
                adView.layoutParams = params
            } else {
                activity.addContentView(adView, params)
                attached = true
            }
            adView.visibility = View.VISIBLE
            // Refresh runs only while the banner is shown; hide stops it.
            adView.startAutoRefresh()
        }
        // Runs on the caller's thread after the post, so the first show also starts the first
        // load.
        loadAd()
    }

    fun hide() {
        activity.runOnUiThread {
            adView.visibility = View.GONE
            adView.stopAutoRefresh()
        }
    }

    override fun isLoaded(): Boolean = loaded
}
