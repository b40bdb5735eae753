package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting service's entry point: it takes the kits and reports nothing.
 */
public class Fabric {
    /**
     * Returns void, unlike the library's with, which returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
