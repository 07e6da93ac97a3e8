/*
 * Forwards each overridden ad event to whatever listener is currently assigned to adListener, and
 * drops events while it is null.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener

class PlaceHolderAdListener: AdListener {
    /**
     * This is read at each callback, so assigning it later redirects only the events that arrive
     * afterwards.
     */
    var adListener: AdListener? = null

    override fun onAdLoaded(ad: Ad) {
        adListener?.onAdLoaded(ad)
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        adListener?.onAdFailedToLoad(ad, e)
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        adListener?.onAdFailedToShow(ad, e)
    }

    override fun onAdShown(ad: Ad) {
        adListener?.onAdShown(ad)
    }

    override fun onAdClicked(ad: Ad) {
        adListener?.onAdClicked(ad)
    }

    override fun onAdClosed(ad: Ad) {
        adListener?.onAdClosed(ad)
    }

    override fun onAdRewarded(ad: Ad) {
        adListener?.onAdRewarded(ad)
    }

    override fun onAdRevenue(ad: Ad) {
        adListener?.onAdRevenue(ad)
    }
}
