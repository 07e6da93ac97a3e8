/*
 * Three subscription products, each with a SKU, an analytics event name and a BillingItem built
 * from the SKU, 0.0 and its trial flag; skuValues returns those items in declaration order.
 */
package com.ixtafen.numbers.enums

import com.ixtafen.billing.BillingItem

enum class Commodity(val sku: String, isTrial: Boolean, val uEvent: String) {
    WEEKLY("weekly", true, "subscribe_weekly"),
    MONTHLY("monthly",false, "subscribe_monthly"),
    YEARLY("yearly",false, "subscribe_yearly");

    val commodityInfo = BillingItem(sku, 0.0, isTrial)

    companion object {
        fun skuValues() = values().run {
            Array(size) {
                this[it].commodityInfo
            }
        }
    }
}
