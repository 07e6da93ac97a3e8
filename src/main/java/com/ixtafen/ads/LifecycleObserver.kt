package com.ixtafen.ads

import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ixtafen.sdkx.EventEndPoint

internal class LifecycleObserver: LifecycleEventObserver {
  /**
   * Long.MAX_VALUE makes the elapsed difference negative, so no hot launch is counted before the
   * first ON_STOP or twice for one stop.
   */
  private var hideTime = Long.MAX_VALUE

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    when (event) {
      // Counts a hot launch once the app was in the background for at least 3 seconds
      Lifecycle.Event.ON_START -> if (SystemClock.elapsedRealtime() - hideTime >= 3000) {
        // Reset so a later ON_START without a new ON_STOP is not counted again.
        hideTime = Long.MAX_VALUE
        SdkX.trackEvent(EventEndPoint.YF, "counting", mapOf("target_key" to "hot_launch"))
      }
      Lifecycle.Event.ON_STOP -> hideTime = SystemClock.elapsedRealtime()
      else -> {}
    }
  }
}
