/*
 * Describes one store product as either a one-time (INAPP) or subscription (SUBS) item and builds
 * its product-query entry up front; the price, offer and details fields start null and have
 * internal setters, so only this module fills them in.
 */
package com.ixtafen.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

data class BillingItem(
    var sku: String,
    val inappOrSub: Boolean,
    val isTrial: Boolean,
    val isGift: Boolean,
    val isNoAd: Boolean,
    val consume: Boolean,
    val price: Double) {
    /**
     * True selects INAPP, false selects SUBS.
     */
    val productType = if (inappOrSub) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS

    /**
     * Built once from the sku at construction, so later changes to the mutable sku do not reach
     * it.
     */
    @JvmSynthetic internal val product = QueryProductDetailsParams.Product.newBuilder()
        .setProductId(sku)
        .setProductType(productType)
        .build()

    var priceInfo: ProducePriceInfo? = null
        @JvmSynthetic internal set

    @JvmSynthetic internal var offerToken: String? = null
    @JvmSynthetic internal var productDetails: ProductDetails? = null
    @JvmSynthetic internal var offsetTokenMap: HashMap<String, String>? = null
    @JvmSynthetic var offerPriceMap: HashMap<String, ProducePriceInfo>? = null
        internal set

    /**
     * Subscription form: inappOrSub false, gift and no-ad off, consume on.
     */
    constructor(sku: String, price: Double, isTrial: Boolean) : this(sku, false, isTrial, false, false, true, price)
    /**
     * One-time form: inappOrSub true and never a trial.
     */
    constructor(sku: String, price: Double, isGift: Boolean = false, isNoAd: Boolean = false, consume: Boolean = true) :
            this(sku, true, false, isGift, isNoAd, consume, price)

    // Items are considered equal when they share the same sku
    override fun equals(other: Any?): Boolean {
        // super.equals is Any's identity check.
        return super.equals(other) || (other is BillingItem && sku == other.sku)
    }
}
