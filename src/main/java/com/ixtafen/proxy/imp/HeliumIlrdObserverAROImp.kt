/*
 * Forwards each Helium impression to FirebaseEvent.adImpression tagged with the source
 * "chartboost", using the held context; the placement argument is dropped.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.ixtafen.proxy.call.FirebaseEvent
import com.ixtafen.proxy.transfer.HeliumIlrdTransferObserver

class HeliumIlrdObserverAROImp(private val context: Context): HeliumIlrdTransferObserver {

    override fun onImpression(
        revenue: Double,
        currency: String,
        networkName: String,
        adType: String,
        placement: String,
        adUnit: String
    ) {
        FirebaseEvent.adImpression(context, revenue, currency, networkName, adType, adUnit, "chartboost")
    }
}
