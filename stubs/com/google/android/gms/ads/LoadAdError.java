// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, not served by Maven Central).
// No ad network is reachable here: ads never load and nothing is ever shown.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
