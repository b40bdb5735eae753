package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad. It serves no ad, and as the app sets no listener
 * on it, a load has no one to tell.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Unlike the real InterstitialAd, loading with no ad unit ID set does not throw.
     */
    public void loadAd(AdRequest request) {
    }
}
