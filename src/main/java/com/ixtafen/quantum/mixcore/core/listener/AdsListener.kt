package com.ixtafen.quantum.mixcore.core.listener

/**
 * MixCore's ad callback: one call per ad state change.
 */
fun interface AdsListener {

    /**
     * A fun interface, so Kotlin callers may pass a lambda. The codes in AdsInfo are plain Ints
     * and are not checked here.
     */
    fun onAdsListener(adsInfo: AdsInfo)

    /**
     * @param type 0 banner, 1 interstitial, 2 video
     * @param state 0 shown, 1 loaded, 2 closed, 3 rewarded, 4 clicked
     * @param name the ad network's name
     */
    class AdsInfo(val type: Int, val state: Int, val name: String?)
}
