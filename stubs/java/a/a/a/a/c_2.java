package a.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash reporting service's entry point: it takes the kits and reports nothing.
 */
public class c_2 {
    public static void a(Context context, Object... kits) {
    }
}
