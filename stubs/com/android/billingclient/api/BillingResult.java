// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x, not served by Maven Central).
// No store is reachable here: the client answers unpaid (no purchases, no purchase ever succeeds).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
