/*
 * Maps a Calendar day-of-week constant, SUNDAY (1) through SATURDAY (7), to its localized short
 * name from string resources.
 */
package com.weather.v360.utils;

import android.content.Context;

import java.util.Calendar;

import weather.daily.pro.forecast.R;

public class DayNames {

    public static String getDayName(Context context, int day) {
        String dayName ;
        switch (day) {
            case Calendar.SUNDAY:
                dayName =  context.getString(R.string.sun);
                break;
            case Calendar.MONDAY:
                dayName =  context.getString(R.string.mon);
                break;
            case Calendar.TUESDAY:
                dayName =  context.getString(R.string.tue);
                break;
            case Calendar.WEDNESDAY:
                dayName =  context.getString(R.string.wed);
                break;
            case Calendar.THURSDAY:
                dayName =  context.getString(R.string.thu);
                break;
            case Calendar.FRIDAY:
                dayName =  context.getString(R.string.fri);
                break;
            case Calendar.SATURDAY:
                dayName =  context.getString(R.string.sat);
                break;
            default:
                // Any value outside 1 to 7, such as 0 or 8, returns the literal "..." instead of
                // throwing, so callers get a placeholder label for bad input.
                dayName = "...";
                break;
        }
        return dayName;
    }
}
