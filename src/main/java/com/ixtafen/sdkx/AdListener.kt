package com.ixtafen.sdkx

/** Ad callbacks; every one has an empty default body, so implementers override only what they need. */
interface AdListener {
    fun onAdLoaded(ad: Ad) {}
    fun onAdFailedToLoad(ad: Ad, e: Exception) {}
    fun onAdFailedToShow(ad: Ad, e: Exception) {}
    fun onAdShown(ad: Ad) {}
    fun onAdClicked(ad: Ad) {}
    fun onAdClosed(ad: Ad) {}
    fun onAdRewarded(ad: Ad) {}
    fun onAdRevenue(ad: Ad) {}
}

/** A link of the listener chain: each callback goes on to the wrapped listener; subclasses add their work around super. */
abstract class WrapAdListener(private val adListener: AdListener) : AdListener {
    /**
     * A subclass that overrides a callback without calling super ends the chain: the wrapped
     * listener is not told.
     */
    override fun onAdLoaded(ad: Ad) = adListener.onAdLoaded(ad)
    override fun onAdFailedToLoad(ad: Ad, e: Exception) = adListener.onAdFailedToLoad(ad, e)
    override fun onAdFailedToShow(ad: Ad, e: Exception) = adListener.onAdFailedToShow(ad, e)
    override fun onAdShown(ad: Ad) = adListener.onAdShown(ad)
    override fun onAdClicked(ad: Ad) = adListener.onAdClicked(ad)
    override fun onAdClosed(ad: Ad) = adListener.onAdClosed(ad)
    override fun onAdRewarded(ad: Ad) = adListener.onAdRewarded(ad)
    override fun onAdRevenue(ad: Ad) = adListener.onAdRevenue(ad)
}
