/*
 * Combines several revenue handlers behind one MaxAdRevenueListener for AppLovin MAX paid-revenue
 * callbacks. Each proxy method registers one handler through addListener and returns the builder
 * for chaining. create() returns a listener whose single callback hands the MaxAd to
 * notifyListeners, which passes it to the registered handlers.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.ixtafen.proxy.call.AdjustRevenue
import com.ixtafen.proxy.call.MaxAdCrs
import com.ixtafen.proxy.call.Taichi30
import com.ixtafen.proxy.imp.MaxAdRevenueAROImp
import com.ixtafen.proxy.imp.MaxAdRevenueFirebaseEventImp
import com.ixtafen.proxy.imp.MaxAdRevenueYifanEventImp

class MaxAdRevenueListenerProxyBuilder(listener: MaxAdRevenueListener): BaseBuilder<MaxAdRevenueListener>(listener) {

    /**
     * Hands the whole MaxAd to MaxAdCrs.onAdRevenuePaid, not just its revenue value.
     */
    fun proxyAdjustAdLtv() : MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueListener { ad ->
            MaxAdCrs.onAdRevenuePaid(ad)
        })
        return this
    }

    fun proxyYifanEvent(context: Context): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueYifanEventImp(context))
        return this
    }

    fun proxyFirebaseEvent(context: Context): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueFirebaseEventImp(context))
        return this
    }

    /**
     * The lambda keeps context and adjustEvent for later callbacks. A null ad is reported as
     * revenue 0.0 instead of being skipped, so ad == null leads to onAdRevenue(context,
     * adjustEvent, 0.0).
     */
    fun proxyAdjustRevenue(context: Context, adjustEvent: String): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueListener { ad ->
            AdjustRevenue.onAdRevenue(context, adjustEvent, ad?.revenue ?: 0.0)
        })
        return this
    }

    /**
     * Uses the same null rule as proxyAdjustRevenue, so a null ad is reported as 0.0.
     */
    fun proxyTaichi30(context: Context): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueListener { ad ->
            Taichi30.onAdRevenue(context, ad?.revenue ?: 0.0)
        })
        return this
    }

    /**
     * Differs from proxyTaichi30 only in calling Taichi30.onAdRevenue005.
     */
    fun proxyTaichi005(context: Context): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueListener { ad ->
            Taichi30.onAdRevenue005(context, ad?.revenue ?: 0.0)
        })
        return this
    }

    /**
     * Calls Taichi30.onAdRevenue001 with the same 0.0 fallback for a null ad.
     */
    fun proxyTaichi001(context: Context): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueListener { ad ->
            Taichi30.onAdRevenue001(context, ad?.revenue ?: 0.0)
        })
        return this
    }

    fun proxyARO(context: Context): MaxAdRevenueListenerProxyBuilder {
        addListener(MaxAdRevenueAROImp(context))
        return this
    }

    override fun create(): MaxAdRevenueListener {
        // The ad is passed on as received, even when it is null. Only the handlers registered
        // above turn a null ad into 0.0.
        return MaxAdRevenueListener { ad ->
            notifyListeners {
                it.onAdRevenuePaid(ad)
            }
        }
    }
}
