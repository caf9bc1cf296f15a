// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, not served by Maven Central).
// No ad network is reachable here: ads never load and nothing is ever shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
