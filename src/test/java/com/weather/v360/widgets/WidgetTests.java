/*
 * Helpers shared by the widget tests. app() calls StandIn.pointAppAtStandIn and then returns the
 * Robolectric application. place() records a new widget id as bound to a provider in the shadow
 * AppWidgetManager. assertDrawn() compares a rendered widget view with the city and the weather
 * JSON kept in that widget's ClockWidgetPrefs.
 */
package com.weather.v360.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.StandIn;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.yahoo.WeatherApp;

import org.robolectric.RuntimeEnvironment;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the widget tests: the stand-in server, placing widgets, waiting for replies.
 */
public class WidgetTests {
    public static final String TOKYO = "1118370";
    /**
     * The counter is never reset here, so successive place() calls get ids 100, 101, 102 and so
     * on, and no two widgets share an id.
     */
    private static int nextId = 100;

    public static WeatherApp app() throws Exception {
        StandIn.pointAppAtStandIn();
        return (WeatherApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Binds a new widget of that provider as the host would.
     */
    public static int place(Class<? extends AppWidgetProvider> provider) {
        int id = nextId++;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), provider);
        // The binding goes into Robolectric's shadow of the manager, so code under test can find
        // this id bound to the provider.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addBoundWidget(id, info);
        return id;
    }

    public static String text(View root, int id) {
        // This throws ClassCastException if the view is not a TextView and NullPointerException if
        // root has no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The widget view shows the city and the stored current temperature in Fahrenheit.
     */
    public static void assertDrawn(View widget, ClockWidgetPrefs prefs) {
        // Gson's fromJson of a null string gives null, so a widget with no stored weather fails at
        // info below with NullPointerException.
        WeatherInfo info = new Gson().fromJson(prefs.getLastWeather(), WeatherInfo.class);
        assertEquals(prefs.getCityLocation(), text(widget, R.id.widget_city));
        // The expected text is the stored Fahrenheit number followed by the temp0F string, e.g. 82
        // gives "82" and then that suffix.
        assertEquals(info.getCurrentTempF() + RuntimeEnvironment.getApplication().getString(R.string.temp0F),
                text(widget, R.id.widget_temp));
    }
}
