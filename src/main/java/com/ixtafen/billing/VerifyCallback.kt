/*
 * Single-method interface, so a lambda can receive the product once verified.
 */
package com.ixtafen.billing

fun interface VerifyCallback {
    fun onVerified(product: BillingItem)
}
