/*
 * Maps a numeric condition code to display text by using it as an index into the condition_texts
 * string array. Negative codes, or codes past the array's end, get condition_not_available.
 */
package com.weather.v360.utils;

import android.content.Context;

import weather.daily.pro.forecast.R;

public class ConditionTexts {

    /**
     * The text of a Yahoo condition code 0 to 47. Other codes, such as 3200, read "Not available".
     */
    public static String getConditionText(Context context, int code) {
        String[] texts = context.getResources().getStringArray(R.array.condition_texts);
        if (code >= 0 && code < texts.length) {
            return texts[code];
        }
        return context.getString(R.string.condition_not_available);
    }
}
