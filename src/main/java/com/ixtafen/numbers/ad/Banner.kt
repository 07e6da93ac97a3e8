/*
 * Thin wrapper that routes banner show, hide, availability and height queries to the shared ads
 * object.
 */
package com.ixtafen.numbers.ad

import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads

object Banner {
    fun showAd() {
        ads.showAd(AdType.BANNER)
    }

    fun hideAd() {
        ads.hideBanner()
    }

    fun hasAd() = ads.hasAd(AdType.BANNER)
    val height: Int
        get() = ads.bannerHeight

}
