// Stand-in for Google Play Billing Library (com.android.billingclient:billing, v5+), not served here: a store with no purchases.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
