/*
 * Turns Helium impression-level revenue callbacks into calls on HeliumIlrdTransferObserver
 * listeners. The builder is itself the HeliumIlrdObserver to register. Its onImpression hands the
 * raw data to the wrapped observer, parses the ilrdInfo JSON into revenue, currency, network,
 * format and names, and fans those out to every listener added through the chained proxy methods.
 * The base is built with null, so the wrapped observer is kept out of the listener set.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.chartboost.heliumsdk.HeliumIlrdObserver
import com.chartboost.heliumsdk.HeliumImpressionData
import com.ixtafen.proxy.call.AdjustRevenue
import com.ixtafen.proxy.call.HeliumCrs
import com.ixtafen.proxy.call.Taichi30
import com.ixtafen.proxy.imp.HeliumIlrdObserverAROImp
import com.ixtafen.proxy.imp.HeliumIlrdObserverFirebaseEventImp
import com.ixtafen.proxy.imp.HeliumIlrdObserverYifanEventImp
import com.ixtafen.proxy.transfer.HeliumIlrdTransferObserver

class HeliumIlrdObserverProxyBuilder(private val listener: HeliumIlrdObserver?) :
    BaseBuilder<HeliumIlrdTransferObserver>(null),
    HeliumIlrdObserver {
    override fun onImpression(impData: HeliumImpressionData) {
        // The wrapped observer sees every impression, including ones dropped below for lacking
        // revenue.
        listener?.onImpression(impData)
        val ilrdInfo = impData.ilrdInfo
        val revenue = ilrdInfo.optDouble("ad_revenue", -1.0)
        // optDouble gives -1.0 when ad_revenue is absent or not numeric, so those impressions and
        // negative revenues reach no listener; zero revenue still passes.
        if (revenue < 0) {
            return
        }
        // Absent fields fall back to USD or unknown instead of failing the impression.
        val currency = ilrdInfo.optString("currency_type", "USD")
        val networkName = ilrdInfo.optString("network_name", "unknown")
        val placementName = ilrdInfo.optString("placement_name", "unknown")
        val lineItemName = ilrdInfo.optString("line_item_name", "unknown")
        // Example: placement_type rewarded reaches listeners as video; an unmatched type,
        // including the unknown fallback, passes through unchanged.
        val adType = ilrdInfo.optString("placement_type", "unknown")
        // Map Helium placement types to the ad type names used by the listeners
        val format = when (adType) {
            "interstitial" -> "interstitial"
            "rewarded" -> "video"
            "banner" -> "banner"
            else -> adType
        }
        notifyListeners {
            // Positional: the line item name fills the observer's placement parameter and the
            // placement name fills adUnit.
            it.onImpression(
                revenue,
                currency,
                networkName,
                format,
                lineItemName,
                placementName
            )
        }
    }

    fun proxyAdjustAdLtv(): HeliumIlrdObserverProxyBuilder {
        // HeliumCrs is added as one shared instance, so repeated calls on a builder leave a single
        // entry in the set.
        addListener(HeliumCrs)
        return this
    }

    fun proxyYifanEvent(context: Context): HeliumIlrdObserverProxyBuilder {
        addListener(HeliumIlrdObserverYifanEventImp(context))
        return this
    }

    fun proxyFirebaseEvent(context: Context): HeliumIlrdObserverProxyBuilder {
        addListener(HeliumIlrdObserverFirebaseEventImp(context))
        return this
    }

    fun proxyAdjustRevenue(context: Context, adjustEvent: String): HeliumIlrdObserverProxyBuilder {
        // Each call adds a new anonymous observer, so two calls invoke AdjustRevenue.onAdRevenue
        // twice per impression; only the revenue is used.
        addListener(object : HeliumIlrdTransferObserver {
            override fun onImpression(
                revenue: Double,
                currency: String,
                networkName: String,
                adType: String,
                placement: String,
                adUnit: String
            ) {
                AdjustRevenue.onAdRevenue(context, adjustEvent, revenue)
            }
        })
        return this
    }

    fun proxyTaichi30(context: Context): HeliumIlrdObserverProxyBuilder {
        // Only the revenue is forwarded; the currency is dropped, so the value goes on in whatever
        // currency the impression reported.
        addListener(object : HeliumIlrdTransferObserver {
            override fun onImpression(
                revenue: Double,
                currency: String,
                networkName: String,
                adType: String,
                placement: String,
                adUnit: String
            ) {
                Taichi30.onAdRevenue(context, revenue)
            }
        })
        return this
    }

    fun proxyTaichi005(context: Context): HeliumIlrdObserverProxyBuilder {
        addListener(object : HeliumIlrdTransferObserver {
            override fun onImpression(
                revenue: Double,
                currency: String,
                networkName: String,
                adType: String,
                placement: String,
                adUnit: String
            ) {
                Taichi30.onAdRevenue005(context, revenue)
            }
        })
        return this
    }

    fun proxyTaichi001(context: Context): HeliumIlrdObserverProxyBuilder {
        addListener(object : HeliumIlrdTransferObserver {
            override fun onImpression(
                revenue: Double,
                currency: String,
                networkName: String,
                adType: String,
                placement: String,
                adUnit: String
            ) {
                Taichi30.onAdRevenue001(context, revenue)
            }
        })
        return this
    }

    fun proxyARO(context: Context): HeliumIlrdObserverProxyBuilder {
        addListener(HeliumIlrdObserverAROImp(context))
        return this
    }

    // No-op observer; impressions are dispatched through onImpression of this builder
    override fun create(): HeliumIlrdTransferObserver {
        return object : HeliumIlrdTransferObserver {
            override fun onImpression(
                revenue: Double,
                currency: String,
                networkName: String,
                adType: String,
                placement: String,
                adUnit: String
            ) {
            }
        }
    }

    /**
     * Returns the builder, which dispatches to the added listeners, unlike the observer from
     * create.
     */
    fun create2(): HeliumIlrdObserverProxyBuilder {
        return this
    }
}
