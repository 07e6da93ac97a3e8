/*
 * Names each interstitial placement and binds it to an InterstitialProxy. That proxy is turned off
 * for subscribers and shows an AdLoadingDialog before a timed ad. The showAd overloads delegate to
 * the proxy. When the proxy returns a non-null result, they log an ad_call event tagged with the
 * placement name and whether an ad was available.
 */
package com.ixtafen.numbers.ad

import android.app.Dialog
import android.content.Context
import com.ixtafen.billing.BillingHelperGoogle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.numbers.App
import com.ixtafen.numbers.dialog.AdLoadingDialog
import com.ixtafen.sdkx.AdResult

enum class Interstitial(private val location: String) {
    PAGE_SWITCH("PageSwitch");

    private val imp = object : InterstitialProxy() {
        // Subscribed users get no interstitials, whatever the remote switch says.
        override fun isAdEnable() =
            super.isAdEnable() && !BillingHelperGoogle.isSubscribeUser()

        override fun getInterstitialDialog(context: Context): Dialog = AdLoadingDialog(context)
    }

    fun hasAd(): Boolean? = imp.hasAd()

    fun hasAd(checkTime: Boolean): Boolean? = imp.hasAd(checkTime)

    fun showAd(callback: ((AdResult) -> Unit)? = null): Boolean? = imp.showAd(callback)?.also {
        EwEventSDK.getYIFAN().logEvent(App.instance, "ad_call", mapOf("flags" to if (it) "has_ad" else "no_ad", "ad_id" to location, "ad_type" to "interstitial"))
    }

    fun showAd(context: Context, checkTime: Boolean, callback: ((AdResult) -> Unit)? = null): Boolean? = imp.showAd(context, checkTime, callback)?.also {
        EwEventSDK.getYIFAN().logEvent(App.instance, "ad_call", mapOf("flags" to if (it) "has_ad" else "no_ad", "ad_id" to location, "ad_type" to "interstitial"))
    }

}
