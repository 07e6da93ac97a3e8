/*
 * Gates and shows interstitial ads for subclasses that supply an enable rule and a loading dialog.
 * Every path first checks isAdEnable, which reads a remote switch that defaults to true. Timed
 * paths also require the configured interval to have passed since lastInterstitialTime. A timed
 * show records that time, shows the subclass dialog, asks the SDK for the ad three seconds later
 * and closes the dialog after six. The time and dialog sit in the companion object, so all
 * instances share them.
 */
package com.ixtafen.numbers.ad

import android.app.Dialog
import android.content.Context
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.numbers.notifier.GlobalVar
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.ixtafen.util.MemoryHandler

abstract class InterstitialProxy {

    fun hasAd(): Boolean? {
        if (!isAdEnable()) return null
        return ads.hasAd(AdType.INTERSTITIAL)
    }

    fun hasAd(checkTime: Boolean): Boolean? {
        if (checkTime && !checkTime()) {
            return null
        }
        if (!isAdEnable()) {
            return null
        }
        return ads.hasAd(AdType.INTERSTITIAL)
    }

    // Minimum seconds between timed interstitials; a negative value disables them.
    private fun checkTime(): Boolean {
        val remoteValue = EwConfigSDK.get("ew_interstitial_time_limited")
        val staticValue = EwConfigSDK.get("interstitial_ad")
        // When both keys report the same source, the first non-blank key wins, falling back to 30
        // seconds. When the sources differ, the branches below choose by which key reports REMOTE
        // or STATIC.
        val intervalTime = if (remoteValue.source == staticValue.source) {
            when {
                remoteValue.asString().isNotBlank() -> remoteValue.asInt()
                staticValue.asString().isNotBlank() -> staticValue.asInt()
                else -> 30
            }
        } else if (remoteValue.source == EwConfigSDK.ValueSource.REMOTE) {
            remoteValue.asInt()
        } else if (remoteValue.source == EwConfigSDK.ValueSource.STATIC) {
            staticValue.asInt()
        } else if (staticValue.source == EwConfigSDK.ValueSource.REMOTE) {
            staticValue.asInt()
        } else {
            remoteValue.asInt()
        }
        if (intervalTime < 0) return false
        val currentTimeMillis = System.currentTimeMillis()
        // For example, an interval of 30 passes only once more than 30000 ms have elapsed. Because
        // lastInterstitialTime starts at 0, the first check passes.
        return currentTimeMillis - lastInterstitialTime > intervalTime * 1000
    }

    fun showAd(callback: ((AdResult) -> Unit)?): Boolean? {
        if (!isAdEnable()) {
            return null
        }
        if (ads.hasAd(AdType.INTERSTITIAL)) {
            // This untimed path increments the global counter but neither checks nor updates
            // lastInterstitialTime.
            GlobalVar.InterstitialCount.value ++
            ads.showAd(AdType.INTERSTITIAL) {
                callback?.invoke(it)
            }
        }
        return null
    }

    fun showAd(context: Context, checkTime: Boolean, callback: ((AdResult) -> Unit)?): Boolean? {
        if (!checkTime) {
            return showAd(callback)
        }

        if (!isAdEnable()) {
            return null
        }

        if (!checkTime()) {
            return null
        }

        if (ads.hasAd(AdType.INTERSTITIAL)) {
            // The time is stamped before the delayed show, so further timed calls within the
            // interval are refused at once.
            lastInterstitialTime = System.currentTimeMillis()
            getInterstitialDialog(context).also {
                it.show()
                dialog = it
            }
            MemoryHandler.postDelayed({ ads.showAd(AdType.INTERSTITIAL) {
                callback?.invoke(it)
            } }, 3000)
            // The dialog is closed three seconds after the show is requested, whether or not the
            // ad appeared.
            MemoryHandler.postDelayed({
                closeLoadingDialog()
            }, 6000L)
            return true
        }

        return false
    }

    open fun isAdEnable(): Boolean {
        return EwConfigSDK.getBooleanValue("ew_interstitial_switch", true)
    }

    abstract fun getInterstitialDialog(context: Context): Dialog

    companion object {
        private var lastInterstitialTime: Long = 0

        private var dialog: Dialog? = null

        fun setLoadingDialog(dialog: Dialog) {
            this.dialog = dialog
        }

        fun closeLoadingDialog() {
            val dialog = this.dialog ?: return
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (ignored: Exception) {
                }
                this.dialog = null
            }
        }
    }
}
