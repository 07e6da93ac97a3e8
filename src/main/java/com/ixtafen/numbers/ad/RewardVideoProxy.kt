/*
 * Gates rewarded video ads behind a remote config switch that defaults to on, and bumps a shared
 * global video counter on every ad callback before passing the result on.
 */
package com.ixtafen.numbers.ad

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads

open class RewardVideoProxy {

    /**
     * Open so subclasses can replace the config lookup.
     */
    open val isAdEnable: Boolean
        get() = EwConfigSDK.getBooleanValue("ew_video_switch", true)

    fun hasAd() = when {
        isAdEnable -> ads.hasAd(AdType.VIDEO)
        else -> null
    }

    /**
     * Returns null on every path; the outcome reaches the caller only through the callback.
     */
    fun showAd(callback: ((AdResult) -> Unit)?): Boolean? {
        if (isAdEnable && ads.hasAd(AdType.VIDEO)) {
            ads.showAd(AdType.VIDEO) {
                // Counted on every callback, whatever the AdResult.
                GlobalVar.VideoCount.value = GlobalVar.VideoCount.value + 1
                callback?.invoke(it)
            }
        }
        return null
    }
}
