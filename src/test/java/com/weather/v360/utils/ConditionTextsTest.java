/*
 * Checks the edges of the condition code tables: codes 0 and 47, the last, have their own text, 47
 * maps to the storm icon, and 3200, outside the table, gets the not-available text and icon; the
 * lower-case day "thu" is localised as "Thu".
 */
package com.weather.v360.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ConditionTextsTest {

    @Test
    public void lastCodeHasItsOwnTextAndIconAndOthersAreNotAvailable() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Tornado", ConditionTexts.getConditionText(context, 0));
        assertEquals("Isolated thundershowers", ConditionTexts.getConditionText(context, 47));
        assertEquals("Not available", ConditionTexts.getConditionText(context, 3200));
        assertEquals(R.drawable.ic_weather_storm, WeatherUtils.getIconResource(47));
        assertEquals(R.drawable.ic_weather_na, WeatherUtils.getIconResource(3200));
        assertEquals("Thu", WeatherUtils.getLocalizedDay("thu", context));
    }
}
