/*
 * Pairs each rewarded-video placement with a location label and wraps its own rewarded-video
 * proxy, so availability checks and show requests also log analytics events tagged with that
 * label. Once a show is reported as started, the label also becomes a default event parameter.
 */
package com.ixtafen.numbers.ad

import com.ixtafen.event.EwEventSDK
import com.ixtafen.numbers.App
import com.ixtafen.sdkx.AdResult

enum class RewardVideo(private val location: String) {
    POPUP_BUCKET("侧边栏油漆桶"),
    POPUP_BOMB("侧边栏炸弹"),
    POPUP_TIP("侧边栏提示"),
    POPUP("侧边栏预览"),
    BUCKET("油漆桶"),
    BOMB("炸弹"),
    TIP("提示"),
    MUSIC("音乐");

    /**
     * Each enum constant gets its own anonymous proxy instance.
     */
    private val imp = object : RewardVideoProxy() {}

    /**
     * A null from the proxy (ads switched off) skips logging; true or false is logged as has_ad or
     * no_ad.
     */
    fun hasAd() = imp.hasAd()?.also { hasAd ->
        EwEventSDK.getYIFAN().logEvent(App.instance, "ad_btnshow", mapOf("flags" to if (hasAd) "has_ad" else "no_ad", "ad_id" to location, "ad_type" to "video"))
    }

    fun showAd(callback: ((AdResult) -> Unit)?): Boolean? {
        return imp.showAd(callback)?.also { showAd ->
            if (showAd) {
                EwEventSDK.getYIFAN().addDefaultEventParameters(App.instance, "ad_id", location)
            }
            EwEventSDK.getYIFAN().logEvent(App.instance, "ad_call", mapOf("flags" to if (showAd) "has_ad" else "no_ad", "ad_id" to location, "ad_type" to "video"))
        }
    }
}
