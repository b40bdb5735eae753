/*
 * Static helpers that turn weather reply values into display pieces. They give an icon URL's bare
 * file name, map a condition code to one of the weather drawables, and turn a three-letter day
 * into a localized name through DayNames.
 */
package com.weather.v360.utils;

import android.content.Context;

import java.util.Calendar;

import weather.daily.pro.forecast.R;

public class WeatherUtils {

    public static String defaultSpeedUnit = "mph";

    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * The file name of an icon URL without its extension, e.g. ".../52/26.gif" gives "26".
     */
    public static String getIconName(String iconUrl) {
        if (iconUrl == null) {
            return "";
        }
        // Takes everything after the last slash. With no slash, lastIndexOf gives -1, so the whole
        // string is kept; a URL ending in a slash gives an empty name.
        String name = iconUrl.substring(iconUrl.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The test is dot > 0 rather than >= 0, so a name that only starts with a dot, such as
        // ".gif", is kept whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The condition icon of a Yahoo condition code. Codes outside 0 to 47, such as 3200, get the
     * not-available icon.
     */
    public static int getIconResource(int code) {
        // Several codes share one drawable, so a new code only needs adding to the fitting case
        // group; any unlisted code falls to the default.
        switch (code) {
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                return R.drawable.ic_weather_storm;
            case 5: case 6: case 7: case 13: case 14: case 15: case 16: case 17: case 18:
            case 41: case 42: case 43: case 46:
                return R.drawable.ic_weather_snow;
            case 8: case 9: case 10: case 11: case 12: case 35: case 40:
                return R.drawable.ic_weather_rain;
            case 19: case 20: case 21: case 22:
                return R.drawable.ic_weather_fog;
            case 23: case 24:
                return R.drawable.ic_weather_wind;
            case 25:
                return R.drawable.ic_weather_cold;
            case 26: case 27: case 28:
                return R.drawable.ic_weather_cloudy;
            case 29: case 30: case 44:
                return R.drawable.ic_weather_partly_cloudy;
            case 31: case 33:
                return R.drawable.ic_weather_clear_night;
            case 32: case 34:
                return R.drawable.ic_weather_sunny;
            case 36:
                return R.drawable.ic_weather_hot;
            default:
                return R.drawable.ic_weather_na;
        }
    }

    /**
     * day is a forecast day as the reply gives it, "Sun" to "Sat". Any other text is returned
     * unchanged.
     */
    public static String getLocalizedDay(String day, Context context) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equalsIgnoreCase(day)) {
                // DAYS starts at Sunday, so index i maps to Calendar.SUNDAY + i. For example,
                // "Tue" is index 2 and gives Calendar.TUESDAY, and since matching ignores case,
                // "tue" does too.
                return DayNames.getDayName(context, Calendar.SUNDAY + i);
            }
        }
        // A null day never matches equalsIgnoreCase, so null comes back unchanged.
        return day;
    }
}
