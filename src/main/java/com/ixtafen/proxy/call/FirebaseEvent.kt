/*
 * Logs ad revenue to Firebase in two event shapes. ad_impression carries platform, unit, format,
 * source, value and currency, while revenue carries type, currency, amount and source. Each method
 * first records the call with EwProxyInnerSupport and then logs through EwEventSDK's Firebase
 * logger.
 */
package com.ixtafen.proxy.call

import android.content.Context

import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.EwProxyInnerSupport

object FirebaseEvent {

    fun adImpression(context: Context, revenue: Double, currency: String, networkName: String, adFormat: String, adUnit: String, platform: String) {
        EwProxyInnerSupport.appendAro()
        EwEventSDK.getFIREBASE().logEvent(context, "ad_impression", mapOf(
            "ad_platform" to platform,
            "ad_unit_name" to adUnit,
            "ad_format" to adFormat,
            "ad_source" to networkName,
            "value" to revenue,
            "currency" to currency
        ))
    }

    fun revenue(context: Context, revenue: Double, currency: String, networkName: String, adType: String) {
        EwProxyInnerSupport.appendFirebaseLro()
        EwEventSDK.getFIREBASE().logEvent(context, "revenue", mapOf(
            "type" to adType,
            "currency" to currency,
            "amount" to revenue,
            "source" to networkName
        ))
    }

}
