// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk, not served by Maven Central).
// Keeps the consent flag only; no ad network is contacted.
package com.my.target.common;

public final class MyTargetPrivacy {
    private static boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }
}
