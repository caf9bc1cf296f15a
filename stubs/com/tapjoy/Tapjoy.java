// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk, not served by Maven Central).
// Keeps the consent value only; no ad network is contacted.
package com.tapjoy;

public final class Tapjoy {
    private static String userConsent;

    private Tapjoy() {
    }

    public static void setUserConsent(String consent) {
        userConsent = consent;
    }
}
