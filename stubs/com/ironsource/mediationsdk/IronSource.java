// Stand-in for the IronSource SDK (com.ironsource.sdk:mediationsdk, not served by Maven Central).
// Keeps the consent flag only; pause and resume have no ad session to act on.
package com.ironsource.mediationsdk;

import android.app.Activity;

public final class IronSource {
    private static boolean consent;

    private IronSource() {
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
