/*
 * Fans ad SDK callbacks out to registered listeners and logs analytics events. Acting as an SDK
 * listener itself, it forwards clicked, closed, failed-to-load, failed-to-show and loaded events
 * to each listener through notifyListeners. Revenue, rewarded and shown events are not forwarded.
 * Instead they are logged through the event SDK as ad_revenue, ad_ok and ad_show, with the ad type
 * mapped to a lowercase name.
 */
package com.ixtafen.numbers.ad

import com.ixtafen.event.EwEventSDK
import com.ixtafen.numbers.App
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdType

object AdNotifier : com.ixtafen.sdkx.AdListener {
    /**
     * A hash set, so registering the same listener twice keeps one entry, and that listener is
     * called once per event.
     */
    private val listeners = hashSetOf<com.ixtafen.sdkx.AdListener>()

    fun addListener(listener: com.ixtafen.sdkx.AdListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: com.ixtafen.sdkx.AdListener) {
        listeners.remove(listener)
    }

    private fun hasListeners() = listeners.isNotEmpty()

    fun notifyListeners(call: (listener: com.ixtafen.sdkx.AdListener) -> Unit) {
        // With no listeners it returns early, skipping the lock and the list copy.
        if (!hasListeners()) return

        // Iteration runs over a copy, so a callback may add or remove listeners; such changes
        // take effect from the next event.
        synchronized(listeners) {
            for (listener in listeners.toList()) {
                call(listener)
            }
        }
    }

    override fun onAdClicked(ad: Ad) {
        notifyListeners { it.onAdClicked(ad) }
    }

    override fun onAdClosed(ad: Ad) {
        notifyListeners { it.onAdClosed(ad) }
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        notifyListeners { it.onAdFailedToLoad(ad, e) }
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        notifyListeners { it.onAdFailedToShow(ad, e) }
    }

    override fun onAdLoaded(ad: Ad) {
        notifyListeners { it.onAdLoaded(ad) }
    }

    override fun onAdRevenue(ad: Ad) {
        // No event is logged when the ad carries no revenue.
        val revenue = ad.revenue ?: return
        // Any type outside these five ends the callback without logging.
        val type = when(ad.type) {
            AdType.VIDEO -> "video"
            AdType.BANNER -> "banner"
            AdType.INTERSTITIAL -> "interstitial"
            AdType.SPLASH -> "splash"
            AdType.NATIVE -> "native"
            else -> return
        }
        EwEventSDK.getYIFAN().logEvent(App.instance, "ad_revenue", mapOf("ad_type" to type, "ad_provider" to ad.networkName, "revenue" to revenue.value, "ad_currency" to revenue.currencyCode))
    }

    override fun onAdRewarded(ad: Ad) {
        // Only video rewards are logged; rewards from other types are ignored.
        if (ad.type == AdType.VIDEO) {
            EwEventSDK.getYIFAN().logEvent(App.instance, "ad_ok", mapOf("ad_type" to "video", "ad_provider" to ad.networkName))
        }
    }

    override fun onAdShown(ad: Ad) {
        val type = when(ad.type) {
            AdType.VIDEO -> "video"
            AdType.BANNER -> "banner"
            AdType.INTERSTITIAL -> "interstitial"
            AdType.SPLASH -> "splash"
            AdType.NATIVE -> "native"
            else -> return
        }
        EwEventSDK.getYIFAN().logEvent(App.instance, "ad_show", mapOf("ad_type" to type, "ad_provider" to ad.networkName))
    }
}
