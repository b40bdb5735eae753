package com.weather.v360.utils;

import android.app.Activity;
import android.graphics.Color;

import com.afollestad.materialdialogs.f;

public class DialogFactory {

    /**
     * paras must hold at least five entries: title, content, positive, negative, and a neutral
     * label or null. colorHex must be parseable by Color.parseColor, e.g. "#F44336".
     */
    public static f buildColorDialog(Activity activity, String colorHex, String[] paras) {
        f.a_2 builder = new f.a_2(activity);
        builder.b(paras[0]);
        builder.d(Color.parseColor(colorHex));
        builder.a(paras[1]);
        builder.c(paras[2]);
        builder.a(Color.parseColor(colorHex));
        builder.e(paras[3]);
        builder.b(Color.parseColor(colorHex));
        if(paras[4] != null) {
            builder.d(paras[4]);
            builder.c(Color.parseColor(colorHex));
        }

        return builder.b();
    }


}
