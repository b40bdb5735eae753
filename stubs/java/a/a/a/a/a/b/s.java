package a.a.a.a.a.b;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the crash reporting library's toast helper: a plain Toast.
 */
public class s {
    public static Toast a(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
