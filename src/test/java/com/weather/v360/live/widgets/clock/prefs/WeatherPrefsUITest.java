/*
 * Exercises WeatherPrefsUI as the configure screen for every widget kind. WidgetTests.app supplies
 * the application and place adds a widget of a provider class, returning its id. open starts the
 * screen for that id and gives it window focus. pickCity searches a name, takes the first result
 * and waits until that widget's prefs hold weather. The tests check what accepting, leaving
 * without accepting, the option rows and the global screen with no widget id do to
 * ClockWidgetPrefs, the preview and the placed widget.
 */
package com.weather.v360.live.widgets.clock.prefs;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weather.v360.widgets.My3x2WidgetProvider;
import com.weather.v360.widgets.My4x2WidgetProvider;
import com.weather.v360.widgets.MyCircle4x3WidgetProvider;
import com.weather.v360.widgets.MyForecastWidgetProvider;
import com.weather.v360.widgets.MySimple2x1WidgetProvider;
import com.weather.v360.widgets.MySimpleWidgetProvider;
import com.weather.v360.widgets.MyWidgetProvider;
import com.weather.v360.widgets.WidgetTests;
import com.weather.v360.yahoo.WeatherApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;

import weather.daily.pro.forecast.R;

import static com.weather.v360.widgets.WidgetTests.assertDrawn;
import static com.weather.v360.CityTestSupport.await;
import static com.weather.v360.widgets.WidgetTests.place;
import static com.weather.v360.widgets.WidgetTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherPrefsUITest {
    private WeatherApp app;

    @Before
    public void setUp() throws Exception {
        app = WidgetTests.app();
    }

    private ActivityController<WeatherPrefsUI> open(int widgetId) {
        // The widget id extra chooses the widget being configured. Without it the global options
        // screen appears, as the last test shows.
        Intent intent = new Intent(app, WeatherPrefsUI.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ActivityController<WeatherPrefsUI> controller = Robolectric.buildActivity(WeatherPrefsUI.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller;
    }

    /**
     * Searches the text, picks the first result and waits for its weather.
     */
    private void pickCity(WeatherPrefsUI ui, int widgetId, String city) throws Exception {
        ((TextView) ui.findViewById(R.id.location)).setText(city);
        ui.findViewById(R.id.btn_search).performClick();
        final ListView cities = (ListView) ui.findViewById(R.id.cityListView);
        // Both waits go through CityTestSupport.await and fail after about 10 s. The first needs
        // search results, the second needs the chosen city's weather stored in the widget prefs.
        await(() -> cities.getAdapter().getCount() > 0);
        // Position 0 with a null view picks the first result.
        cities.performItemClick(null, 0, 0);
        final ClockWidgetPrefs prefs = app.getWidgetPrefs(widgetId);
        await(() -> prefs.getLastWeather().length() > 0);
    }

    private static View preview(Activity ui) {
        return ((ViewGroup) ui.findViewById(R.id.clock_root)).getChildAt(0);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tick(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    @Test
    public void placingEachKindConfiguresAndDrawsTheWidget() throws Exception {
        Class<?>[] providers = {MySimpleWidgetProvider.class, MySimple2x1WidgetProvider.class, My3x2WidgetProvider.class,
                My4x2WidgetProvider.class, MyWidgetProvider.class, MyForecastWidgetProvider.class, MyCircle4x3WidgetProvider.class};
        // Parallel to providers: index k pairs a provider class with its widget info XML.
        int[] infos = {R.xml.widget_simple_info, R.xml.widget_2x1_info, R.xml.widget_3x2_info, R.xml.widget_4x2_noclock_info,
                R.xml.widget_4x2_info, R.xml.widget_forecast_4x3_info, R.xml.widget_circle_4x3_info};
        for (int k = 0; k < providers.length; k++) {
            // The host opens the configure screen that the provider info names
            XmlResourceParser info = app.getResources().getXml(infos[k]);
            // Advances to the first start tag, the root element, which holds the configure
            // attribute.
            while (info.next() != XmlPullParser.START_TAG) {
            }
            assertEquals(WeatherPrefsUI.class.getName(), info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));

            int id = place(providers[k].asSubclass(AppWidgetProvider.class));
            ActivityController<WeatherPrefsUI> controller = open(id);
            WeatherPrefsUI ui = controller.get();
            pickCity(ui, id, "Paris");
            ClockWidgetPrefs prefs = app.getWidgetPrefs(id);
            assertEquals("Paris", prefs.getCityLocation());
            // The preview is checked against the stored prefs before accepting.
            assertDrawn(preview(ui), prefs);

            ui.findViewById(R.id.install).performClick();
            // Accepting sets RESULT_OK, finishes the screen and draws the placed widget with the
            // same prefs.
            assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
            assertTrue(ui.isFinishing());
            assertDrawn(shadowOf(AppWidgetManager.getInstance(ui)).getViewFor(id), prefs);
            // Stopping after accepting keeps the city, unlike leaving without accepting in a later
            // test.
            controller.pause().stop();
            assertEquals("Paris", app.getWidgetPrefs(id).getCityLocation());
        }
    }

    @Test
    public void acceptWithoutCityShowsToastAndStaysCancelled() throws Exception {
        WeatherPrefsUI ui = open(place(MySimpleWidgetProvider.class)).get();
        ui.findViewById(R.id.install).performClick();
        // With no city picked, accept shows the toast, leaves RESULT_CANCELED and keeps the screen
        // open.
        assertEquals(app.getString(R.string.toast_no_city_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ui).getResultCode());
        assertFalse(ui.isFinishing());
    }

    @Test
    public void leavingWithoutAcceptingClearsTheWidgetPrefs() throws Exception {
        int id = place(My3x2WidgetProvider.class);
        ActivityController<WeatherPrefsUI> controller = open(id);
        pickCity(controller.get(), id, "Tokyo");
        assertNotNull(app.getWidgetPrefs(id).getWoeidLocation());
        controller.pause().stop();
        // Pausing and stopping before accepting clears the widget's woeid and finishes the screen.
        assertNull(app.getWidgetPrefs(id).getWoeidLocation());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void textTypedJustBeforeLeavingIsNotSearchedAfterwards() throws Exception {
        ActivityController<WeatherPrefsUI> controller = open(place(MySimpleWidgetProvider.class));
        ((TextView) controller.get().findViewById(R.id.location)).setText("Paris");
        controller.pause().stop().destroy();
        // Three simulated seconds give any delayed search time to run. The assertion requires that
        // none of them opened a dialog after destruction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void clockOptionsAreStoredAndRedrawThePreview() throws Exception {
        int id = place(MyWidgetProvider.class);
        WeatherPrefsUI ui = open(id).get();
        pickCity(ui, id, "Tokyo");
        ListView list = (ListView) ui.findViewById(R.id.list);
        ListAdapter options = list.getAdapter();
        // Headers at 0 and 3; 12-hour, touch, chime, chime 30, chime 15/45, screen sound, mute, home, unit
        assertEquals(11, options.getCount());
        // Rows 5 and 6, the half-hour and quarter chimes, start disabled while the hourly chime at
        // row 4 is off.
        assertFalse(row(list, 5).isEnabled());
        assertFalse(row(list, 6).isEnabled());

        tick(list, 4);
        // The hourly chime is stored in the default shared preferences under KEY_USE_HOUR_CHIME,
        // not in the widget prefs.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ClockWidgetPrefs.KEY_USE_HOUR_CHIME, false));
        assertTrue(row(list, 5).isEnabled());
        assertTrue(row(list, 6).isEnabled());

        // Mute at row 8 disables the touch, chime-30 and screen-sound rows, while home at row 9
        // stays enabled.
        tick(list, 8);
        assertTrue(app.getWidgetPrefs(id).useGlobalMute());
        assertFalse(row(list, 2).isEnabled());
        assertFalse(row(list, 5).isEnabled());
        assertFalse(row(list, 7).isEnabled());
        assertTrue(row(list, 9).isEnabled());

        tick(list, 10);
        // Idling lets the redraw posted after the change reach the preview.
        shadowOf(Looper.getMainLooper()).idle();
        // A true getTempUnit goes with Celsius: the preview now ends in the temp0C string.
        assertTrue(app.getWidgetPrefs(id).getTempUnit());
        assertTrue(text(preview(ui), R.id.widget_temp).endsWith(app.getString(R.string.temp0C)));

        tick(list, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getWidgetPrefs(id).use12HoursMode());
        // The pattern allows one or two hour digits and any suffix after a space, so it does not
        // pin the suffix text.
        assertTrue(text(preview(ui), R.id.widget_time).matches("\\d{1,2}:\\d\\d \\S+"));
    }

    @Test
    public void otherKindsOfferOnlyTheTemperatureUnit() throws Exception {
        ListView list = (ListView) open(place(My4x2WidgetProvider.class)).get().findViewById(R.id.list);
        // My4x2WidgetProvider's list has one row, labelled with the first entry of
        // option_temperature_unit.
        assertEquals(1, list.getCount());
        assertEquals(app.getResources().getStringArray(R.array.option_temperature_unit)[0], text(row(list, 0), R.id.pref_title));
    }

    @Test
    public void globalOptionsScreenHasNoPreview() throws Exception {
        // Built with no widget id extra. The install area is hidden, no_clock is shown, clock_root
        // has no child and one option row remains.
        WeatherPrefsUI ui = Robolectric.buildActivity(WeatherPrefsUI.class).setup().get();
        assertEquals(View.GONE, ui.findViewById(R.id.clock_install).getVisibility());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.no_clock).getVisibility());
        assertNull(preview(ui));
        assertEquals(1, ((ListView) ui.findViewById(R.id.list)).getCount());
    }
}
