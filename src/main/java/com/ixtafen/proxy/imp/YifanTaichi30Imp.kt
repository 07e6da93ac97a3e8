/*
 * Forwards verified Google purchases to Taichi30 as revenue, using the supplied lambdas to turn a
 * product id into an amount and a currency code.
 */
package com.ixtafen.proxy.imp

import android.content.Context

import com.ixtafen.proxy.call.Taichi30
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyHelper

internal class YifanTaichi30Imp(
        private val context: Context,
        private val value: (String) -> Double,
        private val currency: (String) -> String
) : VerifyHelper.VerifyPurchaseListener {
    init {
        // 确保 Taichi30 已初始化
        Taichi30
    }

    override fun onVerifyFinish(p0: GooglePurchase?) {
        // Only state 0 is reported; null purchases, other states, a null productId and
        // verification errors log nothing.
        if (p0 != null && p0.state == 0) {
            val productId = p0.productId ?: return
            Taichi30.onPurchaseRevenue(context, value(productId), currency(productId))
        }
    }

    override fun onVerifyError(errorCode: Int, purchase: GooglePurchase?) {
    }
}
