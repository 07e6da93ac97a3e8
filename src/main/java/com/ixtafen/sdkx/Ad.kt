package com.ixtafen.sdkx

enum class AdType { BANNER, INTERSTITIAL, VIDEO, NATIVE, SPLASH, OTHER }

/** How a shown ad ended: REWARD when the user earned the reward, COMPLETE when it closed without one, FAIL when none was shown. */
enum class AdResult { REWARD, COMPLETE, FAIL }

/**
 * value is in the units of currencyCode; nothing converts it.
 */
data class AdRevenue(val value: Double, val currencyCode: String)

/**
 * One ad as the app sees it; [max] keeps the network's own ad object, read back as [rawInfo] by the
 * revenue trackers.
 */
data class Ad(
    val type: AdType,
    val networkName: String,
    val adUnitId: String,
    val revenue: AdRevenue? = null,
    val max: Any? = null
) {
    /**
     * The same object as max; null when no network object was kept.
     */
    val rawInfo: Any?
        get() = max
}
