/*
 * Callback contract for receiving the revenue of each ad impression together with its network, ad
 * type, placement and unit.
 */
package com.ixtafen.proxy.transfer

/**
 * Helium 广告展示收益(ILRD)的监听器
 */
interface HeliumIlrdTransferObserver {
    fun onImpression(revenue: Double, currency: String, networkName: String, adType: String, placement: String, adUnit: String)
}
