package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener (no ad service runs here).
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
