/*
 * Sends an Adjust event, with the eventId given at construction, each time an ad is shown or
 * clicked, after first passing the callback on to the wrapped listener. The ad_event parameter
 * tells the two apart, "1" for shown and "2" for clicked.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

open class AdLtvWrapAdListener(
    private val eventId: String,
    adListener: AdListener
): WrapAdListener(adListener) {

    override fun onAdShown(ad: Ad) {
        super.onAdShown(ad)
        adLtv(ad, "1")
    }

    override fun onAdClicked(ad: Ad) {
        super.onAdClicked(ad)
        adLtv(ad, "2")
    }

    private fun adLtv(ad: Ad, event: String) {
        val adjustEvent = AdjustEvent(eventId)
        adjustEvent.addCallbackParameter("ad_pid", ad.adUnitId)
        adjustEvent.addCallbackParameter("ad_adtype", ad.type.toString().lowercase())
        adjustEvent.addCallbackParameter("ad_adnet", ad.networkName)
        adjustEvent.addCallbackParameter("ad_event", event)
        // Whole seconds since the epoch, truncated to Int; for example 5999 ms becomes "5".
        adjustEvent.addCallbackParameter("ad_date", (System.currentTimeMillis() / 1000).toInt().toString())

        // The map rebuilds the same values only to print one key:value line when logging is on; it
        // is not what gets sent to Adjust.
        if (isLoggable) {
            val map = mapOf(
                Pair("ad_pid", ad.adUnitId),
                Pair("ad_adtype", ad.type.toString().lowercase()),
                Pair("ad_adnet", ad.networkName),
                Pair("ad_event", event),
                Pair("ad_event", event),
                Pair("ad_date", (System.currentTimeMillis() / 1000).toInt().toString())
            )
            val builder = StringBuilder("adLtv ")
            map.keys.forEach {
                builder.append("$it:${map[it]} ")
            }
            log(builder.toString())
        }

        // The event is tracked whether or not logging is on.
        Adjust.trackEvent(adjustEvent)
    }
}
