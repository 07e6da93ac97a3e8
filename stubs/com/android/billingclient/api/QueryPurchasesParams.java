// Stand-in for Google Play Billing Library (com.android.billingclient:billing, v5+), not served here: a store with no purchases.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // Unset type is accepted here; Play's build() rejects it.
            return new QueryPurchasesParams(productType);
        }
    }
}
