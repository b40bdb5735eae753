package com.facebook.ads;

/**
 * Stand-in for the native ad's loader, the outer class of NativeAd$1$1.
 */
class NativeAd$1 {
    final NativeAd this$0;

    NativeAd$1(NativeAd outer) {
        this.this$0 = outer;
    }
}
