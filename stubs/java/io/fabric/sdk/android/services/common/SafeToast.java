package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the crash reporting library's toast helper: a plain Toast.
 */
public class SafeToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
