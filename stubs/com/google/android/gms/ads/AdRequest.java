// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, not served by Maven Central).
// No ad network is reachable here: ads never load and nothing is ever shown.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The SDK's "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
