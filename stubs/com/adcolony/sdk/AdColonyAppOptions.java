// Stand-in for the AdColony SDK (com.adcolony:sdk, not served by Maven Central).
// Only the consent options are kept; no ad network is contacted.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public final class AdColonyAppOptions {
    private final Map<String, Boolean> privacyRequired = new HashMap<>();
    private final Map<String, String> privacyConsent = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        privacyRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        privacyConsent.put(framework, consent);
        return this;
    }
}
