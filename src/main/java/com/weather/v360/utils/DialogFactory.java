/*
 * Builds a MaterialDialog whose title and button texts all share one color parsed from a hex
 * string.
 */
package com.weather.v360.utils;

import android.app.Activity;
import android.graphics.Color;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogFactory {

    /**
     * paras must hold at least five entries in this order: title, content, positive, negative and
     * neutral text; a null fifth entry leaves out the neutral button, and an unparsable hex string
     * makes Color.parseColor throw.
     */
    public static MaterialDialog buildColorDialog(Activity activity, String colorHex, String[] paras) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(paras[0]);
        builder.titleColor(Color.parseColor(colorHex));
        builder.content(paras[1]);
        builder.positiveText(paras[2]);
        builder.positiveColor(Color.parseColor(colorHex));
        builder.negativeText(paras[3]);
        builder.negativeColor(Color.parseColor(colorHex));
        if(paras[4] != null) {
            builder.neutralText(paras[4]);
            builder.neutralColor(Color.parseColor(colorHex));
        }

        return builder.build();
    }


}
