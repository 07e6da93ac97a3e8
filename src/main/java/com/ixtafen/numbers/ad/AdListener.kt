/*
 * Gives the SDK ad callbacks default bodies, so implementers override only what they need;
 * clicked, closed, rewarded and shown do nothing, and the others call the parent defaults.
 */
package com.ixtafen.numbers.ad

import com.ixtafen.sdkx.Ad

interface AdListener : com.ixtafen.sdkx.AdListener {
    override fun onAdClicked(ad: Ad) {}

    override fun onAdClosed(ad: Ad) {}

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        super.onAdFailedToLoad(ad, e)
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        super.onAdFailedToShow(ad, e)
    }

    override fun onAdLoaded(ad: Ad) {
        super.onAdLoaded(ad)
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
    }

    override fun onAdRewarded(ad: Ad) {}

    override fun onAdShown(ad: Ad) {}
}
