/*
 * Wraps an AdListener and, for each ad callback, first passes the event on to the wrapped listener
 * through super, then writes a log line. The line begins with the ad type in lowercase. The two
 * failure callbacks log through loge and add the exception message; every other event goes through
 * log.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

internal open class LogWrapAdListener(adListener: AdListener) : WrapAdListener(adListener) {
  override fun onAdLoaded(ad: Ad) {
    super.onAdLoaded(ad)
    // Logging runs after the wrapped listener has handled the event, so it is written only if that
    // call returns without throwing.
    log("${ad.type.toString().lowercase()} onAdLoaded")
  }

  override fun onAdFailedToLoad(ad: Ad, e: Exception) {
    super.onAdFailedToLoad(ad, e)
    loge("${ad.type.toString().lowercase()} onAdFailedToLoad msg:${e.message}")
  }

  override fun onAdFailedToShow(ad: Ad, e: Exception) {
    super.onAdFailedToShow(ad, e)
    loge("${ad.type.toString().lowercase()} onAdFailedToShow msg:${e.message}")
  }

  override fun onAdShown(ad: Ad) {
    super.onAdShown(ad)
    log("${ad.type.toString().lowercase()} onAdShown")
  }

  override fun onAdClicked(ad: Ad) {
    super.onAdClicked(ad)
    log("${ad.type.toString().lowercase()} onAdClicked")
  }

  override fun onAdClosed(ad: Ad) {
    super.onAdClosed(ad)
    log("${ad.type.toString().lowercase()} onAdClosed")
  }

  override fun onAdRewarded(ad: Ad) {
    super.onAdRewarded(ad)
    log("${ad.type.toString().lowercase()} onAdRewarded")
  }

  override fun onAdRevenue(ad: Ad) {
    super.onAdRevenue(ad)
    log("${ad.type.toString().lowercase()} onAdRevenue")
  }
}
