// Stand-in for Google Play Billing Library (com.android.billingclient:billing, v5+), not served here: a store with no purchases.
// It answers as Play does, on the main thread: the connection sets up, product details come back for
// the ids asked (plain prices), a purchase flow ends USER_CANCELED, and nothing is owned unless a
// test sets it through setOwnedForTest (which nothing in src/main calls).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases the store owns; empty unless a test sets them. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> history = new ArrayList<>();
    private static int tokens;

    /**
     * TEST ONLY: makes the store own exactly these products of this type (none: owns nothing), each a
     * fresh purchase not yet acknowledged, also listed in the purchase history.
     */
    public static void setOwnedForTest(String productType, String... productIds) {
        owned.clear();
        history.clear();
        for (String id : productIds) {
            owned.add(new Purchase(productType, id, "token" + (++tokens), System.currentTimeMillis()));
            history.add(new PurchaseHistoryRecord(productType, id));
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored; the library uses it to bind to the Play Store service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing here, and build() does not require it, unlike the library, whose build()
         * throws IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in store: response " + code);
    }

    private BillingResult connection() {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds on the next main-loop turn and never calls onBillingServiceDisconnected,
     * unlike the library, which can fail or lose the service connection.
     */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    /**
     * Answers OK for any feature once connected, unlike the library, which reports
     * FEATURE_NOT_SUPPORTED for features the device's store lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return connection();
    }

    /**
     * Returns details for every id asked, where the library returns only products set up in the
     * Play Console.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = connection();
        List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                details.add(new ProductDetails(product.zza(), product.zzb()));
            }
        }
        main.post(() -> listener.onProductDetailsResponse(result, details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = connection();
        List<Purchase> list = new ArrayList<>();
        if (ready) {
            for (Purchase purchase : owned) {
                if (purchase.productType.equals(params.productType)) list.add(purchase);
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(result, list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        BillingResult result = connection();
        List<PurchaseHistoryRecord> list = null;
        if (ready) {
            list = new ArrayList<>();
            for (PurchaseHistoryRecord record : history) {
                if (record.productType.equals(params.productType)) list.add(record);
            }
        }
        List<PurchaseHistoryRecord> records = list;
        main.post(() -> listener.onPurchaseHistoryResponse(result, records));
    }

    /** The flow starts and ends unpaid: the user cancels. An owned product answers ITEM_ALREADY_OWNED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return connection();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            for (Purchase purchase : owned) {
                if (purchase.getProducts().contains(p.productDetails.getProductId())) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED);
                }
            }
        }
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = ready ? find(params.purchaseToken) : null;
        if (purchase != null) purchase.acknowledged = true;
        BillingResult result = purchase != null ? result(BillingResponseCode.OK)
                : result(ready ? BillingResponseCode.ERROR : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = ready ? find(params.purchaseToken) : null;
        if (purchase != null) owned.remove(purchase);
        BillingResult result = purchase != null ? result(BillingResponseCode.OK)
                : result(ready ? BillingResponseCode.ERROR : BillingResponseCode.SERVICE_DISCONNECTED);
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }
}
