// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x, not served by Maven Central).
// No store is reachable here: the client answers unpaid (no purchases, no purchase ever succeeds).
package com.android.billingclient.api;

public final class BillingFlowParams {
    private final SkuDetails skuDetails;
    private final String oldSku;

    private BillingFlowParams(SkuDetails skuDetails, String oldSku) {
        this.skuDetails = skuDetails;
        this.oldSku = oldSku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getOldSku() {
        return oldSku;
    }

    public static final class Builder {
        private SkuDetails skuDetails;
        private String oldSku;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            this.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, oldSku);
        }
    }
}
