package com.ixtafen.ads

import android.app.Activity
import android.content.res.Resources
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent
import com.ixtafen.sdkx.NativeAdParams
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import net.pubnative.lite.sdk.HyBid

object Ads : AdsComponent {

    /**
     * Every ad object gets the wrapped listener chain, whose innermost element is this holder;
     * setAdListener swaps the app listener here, so it may be called before or after init.
     */
    private val holderListener = PlaceHolderAdListener()
    private var rewardedAd: RewardedAd? = null
    private var interstitialAd: InterstitialAd? = null
    private var bannerAd: BannerAd? = null
    private var splashAd2: MaxSplashAd? = null
    private var splashAd: SplashAd? = null
    private var hotInterstitialAd: InterstitialAd? = null
    private var nativeAd: NativeAd? = null
    /**
     * Fallback of 56dp in pixels, used until init replaces it with the adaptive banner height; for
     * example density 2.0 gives 112 px.
     */
    private var bannerHeight = (56 * Resources.getSystem().displayMetrics.density).toInt()
    @Volatile
    private var inited = false
    @Volatile
    private var isInitComplete = false
    @Volatile
    private var showBannerWhenInit = false
    @Volatile
    private var bannerGravity = Gravity.BOTTOM

    fun init(activity: Activity) {
        // Guards repeat calls only; two threads calling at once can both pass this check because
        // the read and the write are not atomic.
        if (inited) return
        inited = true
        safeRun {
            HyBid.setVideoInterstitialSkipOffset(5)
            HyBid.setHtmlInterstitialSkipOffset(5)
        }
        bannerHeight = (MaxAdFormat.BANNER.getAdaptiveSize(activity).height * activity.resources.displayMetrics.density).toInt()

        var hasFirebase = false
        // Referencing the class throws when Firebase is not on the classpath, which safeRun
        // absorbs and leaves hasFirebase false.
        safeRun { hasFirebase = FirebaseAnalytics::class.java.name.isNotEmpty() }

        var listener: WrapAdListener = LogWrapAdListener(holderListener)
        val notTrackSet = ArrayList<String>()
        "sdkX_ads_revenue_not_track".getSdkXString().takeIf { it.isValid() }?.also {
            notTrackSet.addAll(it.lowercase(Locale.ROOT).split(","))
        }
        // Revenue tracking listeners wrap each other, unless disabled by config
        if (hasFirebase) {
            val configs = listOf(
                Triple("total", "Total_Ads_Revenue_01", 0.1f),
                Triple("total001", "Total_Ads_Revenue_001", 0.01f),
                Triple("total005", "Total_Ads_Revenue_005", 0.05f),
                Triple("total02", "Total_Ads_Revenue_02", 0.2f),
                Triple("total03", "Total_Ads_Revenue_03", 0.3f),
                Triple("total05", "Total_Ads_Revenue_05", 0.5f),
            )
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            if (!notTrackSet.contains("taichi")) {
                // Each threshold adds one more wrapper, so six Taichi layers sit between the ARO
                // layer and the log listener.
                configs.forEach {
                    listener = TaichiRevenueWrapAdListener(listener, activity, firebaseAnalytics, it.first, it.second, it.third)
                }
            }
            if (!notTrackSet.contains("aro")) {
                listener = ARORevenueWrapAdListener(listener, firebaseAnalytics)
            }
        }
        if (!notTrackSet.contains("adjust") && "sdkX_adjustId".getSdkXString().isValid()) {
            listener = AdjustRevenueWrapAdListener(listener)
        }

        val amazonAppId = "sdkX_amazon_appId".getSdkXString().run {
            if (isValid()) this else null
        }
        var amazonBannerId = "sdkX_amazon_bannerId".getSdkXString().run {
            if (isValid()) this else null
        }
        val amazonBannerId2 = "sdkX_amazon_bannerId2".getSdkXString().run {
            if (isValid()) this else null
        }
        var isTablet = false
        if (null != amazonAppId && null != amazonBannerId) {
            // If any Amazon setup call throws, the Amazon banner id is cleared so the banner loads
            // without Amazon.
            safeRun({
                amazonBannerId = null
            }) {
                if (isTest) {
                    AdRegistration.enableTesting(true)
                    AdRegistration.enableLogging(true)
                }
                AdRegistration.getInstance(amazonAppId, activity)
                AdRegistration.setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.MAX))
                AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
                // The tablet id replaces the phone id only when one is configured.
                if (AppLovinSdkUtils.isTablet(activity) && !TextUtils.isEmpty(amazonBannerId2)) {
                    amazonBannerId = amazonBannerId2
                    isTablet = true
                }
            }
        }


        "sdkX_videoId".getSdkXString().takeIf { it.isValid() }?.let {
            rewardedAd = RewardedAd(activity, it, listener)
        }
        "sdkX_interstitialId".getSdkXString().takeIf { it.isValid() }?.let {
            interstitialAd = InterstitialAd(activity, it, listener)
        }
        "sdkX_bannerId".getSdkXString().takeIf { it.isValid() }?.let {
            bannerAd = BannerAd(activity, it, amazonBannerId, isTablet, listener)
        }
        "sdkX_splashId".getSdkXString().takeIf { it.isValid() }?.let {
            splashAd2 = MaxSplashAd(activity, it, listener)
        }
        // A MAX splash id disables both the hot-start interstitial and the AdMob splash; only one
        // splash path is ever active.
        if (splashAd2 == null) {
            "sdkX_hotInterstitialId".getSdkXString().takeIf { it.isValid() }?.let {
                ProcessLifecycleOwner.get().lifecycle.addObserver(HotSplashLifecycleObserver())
                hotInterstitialAd = InterstitialAd(activity, it, listener)
            }
            "sdkX_admob_splashId".getSdkXString().takeIf { it.isValid() }?.let {
                splashAd = SplashAd(activity, it, listener)
                splashAd?.loadAd()
            }
        }
        "sdkX_nativeId".getSdkXString().takeIf { it.isValid() }?.let {
            nativeAd = NativeAd(activity, it, listener)
            nativeAd?.loadAd()
        }

        // Loads and a banner request made before init finished run on the main thread, after the
        // ad objects above exist.
        ContextCompat.getMainExecutor(activity).execute {
            rewardedAd?.loadAd()
            interstitialAd?.loadAd()
            bannerAd?.loadAd()
            if (showBannerWhenInit) {
                showBannerWhenInit = false
                bannerAd?.show(bannerGravity)
            }
        }

        // Set after the main-thread task is posted, not after it runs, so hasAd and showAd may see
        // init complete before loadAd has been called.
        isInitComplete = true
    }

    override fun setAdListener(adListener: AdListener) {
        holderListener.adListener = adListener
    }

    override fun hasAd(type: AdType): Boolean {
        // Returns false until init completes, even for ads whose objects already exist.
        return isInitComplete && when(type) {
            AdType.VIDEO -> rewardedAd?.isLoaded() == true
            AdType.INTERSTITIAL -> interstitialAd?.isLoaded() == true
            AdType.BANNER -> bannerAd?.isLoaded() == true
            // The MAX splash takes priority; the AdMob splash is consulted only when no MAX splash
            // was created.
            AdType.SPLASH -> if (splashAd2 != null) splashAd2!!.isLoaded() else splashAd?.isLoaded() == true
            AdType.NATIVE -> nativeAd?.isLoaded() == true
            else -> false
        }
    }

    override fun showAd(type: AdType, callback: ((AdResult) -> Unit)?) {
        if (isInitComplete) {
            val adObj = when(type) {
                AdType.VIDEO -> rewardedAd
                AdType.INTERSTITIAL -> interstitialAd
                AdType.BANNER -> bannerAd
                AdType.SPLASH -> splashAd2 ?: splashAd
                AdType.NATIVE -> nativeAd
                else -> null
            }
            if (adObj != null) {
                adObj.show(callback)
            } else {
                callback?.invoke(AdResult.FAIL)
            }
        } else if (type == AdType.BANNER) {
            showBannerWhenInit = true
        }
    }

    override fun showBanner(gravity: Int) {
        // Stored even after init so that a banner queued earlier is shown at the latest requested
        // gravity.
        bannerGravity = gravity
        if (isInitComplete) {
            bannerAd?.show(gravity)
        } else {
            showBannerWhenInit = true
        }
    }

    override fun hideBanner() {
        if (isInitComplete) {
            bannerAd?.hide()
        }
        // Cleared regardless of init state, cancelling a queued banner show.
        showBannerWhenInit = false
    }

    override fun getBannerHeight(): Int {
        return bannerHeight
    }

    override fun showDebugger(activity: Activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger()
    }

    fun showHotInterstitialIfAvailable() {
        hotInterstitialAd?.show()
    }

    fun loadHotInterstitial() {
        hotInterstitialAd?.loadAd()
    }

    internal var firstLaunch = true

    /**
     * The first call with firstLaunch = true unlocks later calls; until then calls with the
     * default argument do nothing. Only that first-launch call waits up to 3000 ms for an ad that
     * is not loaded yet; later calls show only an ad that is already loaded.
     */
    fun showSplashIfAvailable(firstLaunch: Boolean = false) {
        if (splashAd2 != null) {
            if (firstLaunch) {
                this.firstLaunch = false
            }
            if (!this.firstLaunch) {
                if (splashAd2!!.isLoaded()) {
                    splashAd2!!.show()
                } else if (firstLaunch) {
                    splashAd2!!.showDelay(3000)
                }
            }
        } else if (splashAd != null) {
            if (firstLaunch) {
                this.firstLaunch = false
            }
            if (!this.firstLaunch) {
                if (splashAd!!.isLoaded()) {
                    splashAd!!.show()
                } else if (firstLaunch) {
                    splashAd!!.showDelay(3000)
                }
            }
        }
    }

    override fun showNative(params: NativeAdParams) {
        nativeAd?.show(params)
    }

    override fun hideNative() {
        nativeAd?.hide()
    }

}
