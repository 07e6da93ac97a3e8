// Stand-in for the yifants purchase verification SDK (com.yifants.sdk.purchase), not served here: it verifies nothing by itself.
package com.yifants.sdk.purchase;

public final class GooglePurchase {
    private final String productId;
    private final String orderId;

    GooglePurchase(String productId, String orderId) {
        this.productId = productId;
        this.orderId = orderId;
    }

    /** The purchase state of a verified purchase: 0 purchased (the only kind this stand-in carries). */
    public int getState() {
        return 0;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "GooglePurchase{productId=" + productId + ", orderId=" + orderId + "}";
    }
}
