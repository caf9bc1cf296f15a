// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x, not served by Maven Central).
// No store is reachable here: the client answers unpaid (no purchases, no purchase ever succeeds).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
