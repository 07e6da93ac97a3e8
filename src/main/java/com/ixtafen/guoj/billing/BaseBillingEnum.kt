/*
 * Describes a billable product by SKU and flags; the subscription constructor fixes inappOrSub to
 * false, the in-app constructor to true.
 */
package com.ixtafen.guoj.billing

data class BaseBillingEnum constructor(var sku: String, val inappOrSub: Boolean, val isTrial: Boolean
                                       , val isGift: Boolean, val isNoAd: Boolean, val consume: Boolean){

    /** 订阅商品枚举*/
    constructor(sku: String, isTrial: Boolean): this(sku, false, isTrial, false, false, true)

    /** 内购商品枚举*/
    constructor(sku: String, isGift: Boolean = false, isNoAd: Boolean = false, consume: Boolean = true): this(sku, true, false, isGift, isNoAd, consume)

    /**
     * Instances are equal when identical or when their sku strings match, whatever their flags.
     */
    override fun equals(other: Any?): Boolean = super.equals(other) || (other is BaseBillingEnum && sku == other.sku)

}
