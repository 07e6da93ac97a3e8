package com.ixtafen.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * On the process lifecycle: when the app goes to the background the hot-start interstitial is
 * loaded, and when it comes back it is shown if ready. The first start is no hot start.
 */
internal class HotSplashLifecycleObserver : LifecycleEventObserver {
    /**
     * False at first, so the cold start's ON_START shows nothing.
     */
    private var stopped = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> if (stopped) {
                stopped = false
                Ads.showHotInterstitialIfAvailable()
            }
            Lifecycle.Event.ON_STOP -> {
                stopped = true
                // Loading starts on stop, so the ad can fill while the app is in the background.
                Ads.loadHotInterstitial()
            }
            else -> {}
        }
    }
}
