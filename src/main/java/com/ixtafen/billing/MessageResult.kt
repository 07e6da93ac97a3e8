package com.ixtafen.billing

/**
 * Marks an Int that is one of the billing message strings (R.string.billing_msg_*) that
 * [OnBillingListener.onBillingMessage] is given.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
annotation class MessageResult
