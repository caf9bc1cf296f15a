// Stand-in for the AdColony mediation adapter (com.google.ads.mediation:adcolony, not served by Maven Central).
// Holds the app options only; no ad network is contacted.
package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.AdColonyAppOptions;

public final class AdColonyMediationAdapter {
    private static final AdColonyAppOptions APP_OPTIONS = new AdColonyAppOptions();

    private AdColonyMediationAdapter() {
    }

    public static AdColonyAppOptions getAppOptions() {
        return APP_OPTIONS;
    }
}
