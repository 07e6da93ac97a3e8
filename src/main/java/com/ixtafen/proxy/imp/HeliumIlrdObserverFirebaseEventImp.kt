/*
 * Forwards each Helium impression to FirebaseEvent.revenue with revenue, currency, network and ad
 * type only; placement and ad unit are dropped.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.ixtafen.proxy.call.FirebaseEvent
import com.ixtafen.proxy.transfer.HeliumIlrdTransferObserver

class HeliumIlrdObserverFirebaseEventImp(private val context: Context): HeliumIlrdTransferObserver {

    override fun onImpression(
        revenue: Double,
        currency: String,
        networkName: String,
        adType: String,
        placement: String,
        adUnit: String
    ) {
        FirebaseEvent.revenue(context, revenue, currency, networkName, adType)
    }
}
