package com.facebook.ads;

import com.facebook.ads.internal.adapters.v;

/**
 * Stand-in for the native ad of the ad network's SDK, with just what NativeAd$1$1 (the load
 * callback) touches. Nothing in the app loads native ads.
 */
public class NativeAd {
    /** The loaded adapter. */
    v a;
    /** The listener told when an ad has loaded. */
    AdListener i_3;

    /** Refreshes the ad's content from the adapter. */
    void n() {
    }

    /** Records the ad as shown. */
    void o() {
    }

    public interface AdListener {
        void onAdLoaded(NativeAd ad);
    }
}
