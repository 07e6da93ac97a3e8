/*
 * Holds one price: display text, micros amount, currency code and product type.
 */
package com.ixtafen.billing

import com.android.billingclient.api.BillingClient

data class ProducePriceInfo(
    @BillingClient.ProductType val skuType: String,
    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String
)
