/*
 * Forwards each Helium impression to YifanEvent.adRevenue; currency, placement and ad unit are
 * dropped, so revenue is passed on without any currency.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.ixtafen.proxy.call.YifanEvent
import com.ixtafen.proxy.transfer.HeliumIlrdTransferObserver

class HeliumIlrdObserverYifanEventImp(private val context: Context): HeliumIlrdTransferObserver {

    override fun onImpression(
        revenue: Double,
        currency: String,
        networkName: String,
        adType: String,
        placement: String,
        adUnit: String
    ) {
        YifanEvent.adRevenue(context, revenue, networkName, adType)
    }
}
