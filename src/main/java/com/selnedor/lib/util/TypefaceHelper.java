package com.selnedor.lib.util;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TypefaceHelper {

    public static Typeface defaultTypeface = null;
    public static Typeface secondaryTypeface = null;

    private static String lightFontFile = "Roboto-Light.ttf";
    private static String regularFontFile = "Roboto-Regular.ttf";

    /**
     * Typeface.BOLD and Typeface.ITALIC select secondaryTypeface; Typeface.NORMAL and every other
     * value select defaultTypeface. A null typeface makes setTypeface use the platform default.
     * Views that are not text views are left unchanged.
     */
    public static void applyTypeface(View view, int style) {

        Typeface typeface;

        switch (style) {
            case Typeface.NORMAL:
                typeface = defaultTypeface;
                break;
            case Typeface.BOLD:
                typeface = secondaryTypeface;
                break;
            case Typeface.ITALIC:
                typeface = secondaryTypeface;
                break;
            default:
                typeface = defaultTypeface;
                break;
        }

        // EditText and Button both extend TextView, so this cast holds for every branch of the
        // check.
        if (view instanceof TextView || view instanceof EditText || view instanceof Button) {
            ((TextView) view).setTypeface(typeface);
        }
    }


}
