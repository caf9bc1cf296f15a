// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads 19.x, not served by Maven Central).
// No ad network is reachable here: ads never load and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A request ends at once (no network), so none is ever pending. */
    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Every request fails with "no fill": there is no ad network in this build. */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad network in this build"));
        }
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
