// Stand-in for the InMobi mediation adapter (com.google.ads.mediation:inmobi, not served by Maven Central).
// Keeps the consent object only; no ad network is contacted.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {
    private static JSONObject consent;

    private InMobiConsent() {
    }

    public static void updateGDPRConsent(JSONObject consentObj) {
        consent = consentObj;
    }

    public static JSONObject getConsentObj() {
        return consent;
    }
}
