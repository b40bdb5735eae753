package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes: the smart banner (full width, auto height).
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
