/*
 * Sends one Yifan "ad_revenue" event per call with ad type, network name as provider and the raw
 * revenue, after recording the call through EwProxyInnerSupport; no threshold or currency is
 * applied.
 */
package com.ixtafen.proxy.call

import android.content.Context

import com.ixtafen.event.EwEventSDK
import com.ixtafen.proxy.util.EwProxyInnerSupport

object YifanEvent {

    fun adRevenue(context: Context, revenue: Double, networkName: String, adType: String) {
        EwProxyInnerSupport.appendYifanLro()
        EwEventSDK.getYIFAN().logEvent(context, "ad_revenue", mapOf<String, Any>(
            "ad_type" to adType,
            "ad_provider" to networkName,
            "revenue" to revenue
        ))
    }
}
