// Stand-in for the yifants purchase verification SDK (com.yifants.sdk.purchase), not served here: it verifies nothing by itself.
// With no verification server, every request ends in onVerifyError; onVerifyFinish is never called.
package com.yifants.sdk.purchase;

import android.content.Context;

public final class VerifyHelper {
    /** The error code given for every request: there is no server to verify against. */
    public static final int ERROR_NO_SERVER = -1;

    public interface VerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase googlePurchase);

        void onVerifyError(int code, GooglePurchase googlePurchase);
    }

    private static final VerifyHelper INSTANCE = new VerifyHelper();
    private VerifyPurchaseListener listener;

    private VerifyHelper() {
    }

    public static VerifyHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public void setOnVerifyPurchaseListener(VerifyPurchaseListener listener) {
        this.listener = listener;
    }

    public void verifyPurchase(String productType, String productId, String price, long priceAmountMicros,
                               String priceCurrencyCode, String orderId, String purchaseToken, long purchaseTime,
                               String developerPayload) {
        if (listener != null) {
            listener.onVerifyError(ERROR_NO_SERVER, new GooglePurchase(productId, orderId));
        }
    }
}
