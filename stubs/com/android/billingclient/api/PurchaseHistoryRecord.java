// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x, not served by Maven Central).
// No store is reachable here: the client answers unpaid (no purchases, no purchase ever succeeds).
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String sku;
    private final String purchaseToken;

    public PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
