/*
 * Builds a VerifyHelper.VerifyPurchaseListener that relays purchase verification results to the
 * listeners gathered in BaseBuilder, starting from the listener passed in, which may be null.
 * proxyTaichi30 adds a YifanTaichi30Imp and returns the builder for chaining. create returns the
 * relaying listener.
 */
package com.ixtafen.proxy.builder

import android.content.Context
import com.ixtafen.proxy.imp.YifanTaichi30Imp
import com.yifants.sdk.purchase.GooglePurchase
import com.yifants.sdk.purchase.VerifyHelper

class VerifyPurchaseListenerProxyBuilder(listener: VerifyHelper.VerifyPurchaseListener?) :
    BaseBuilder<VerifyHelper.VerifyPurchaseListener>(listener) {

    /**
     * value and currency look up an amount and a currency code from an order id, and both are
     * handed to YifanTaichi30Imp unchanged.
     */
    fun proxyTaichi30(
        context: Context,
        value: (orderID: String) -> Double,
        currency: (orderID: String) -> String
    ): VerifyPurchaseListenerProxyBuilder {
        addListener(YifanTaichi30Imp(context, value, currency))
        return this
    }

    override fun create(): VerifyHelper.VerifyPurchaseListener {
        return object : VerifyHelper.VerifyPurchaseListener {
            override fun onVerifyFinish(purchase: GooglePurchase?) {
                notifyListeners { onVerifyFinish(purchase) }
            }

            override fun onVerifyError(code: Int, purchase: GooglePurchase?) {
                notifyListeners { onVerifyError(code, purchase) }
            }
        }
    }

}
