/*
 * Tests the home-screen widget providers and their update services under Robolectric. Each widget
 * is placed through WidgetTests.place and given a city in its ClockWidgetPrefs. Providers must
 * start their service; services fetch weather, store it as the widget's last weather and draw the
 * widget through AppWidgetManager. Four services do one pass and stop themselves, while the
 * forecast and circle services keep clock and weather threads in static fields, which tearDown
 * stops after every test. runWeatherPass runs single weather-loop passes on the test thread to
 * check the refresh rules: due time, interval, Wi-Fi only, roaming and nightstand mode.
 */
package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.CityTestSupport;
import com.weather.v360.StandIn;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.object.CityDetail;
import com.weather.v360.widgets.base.BaseWidgetThread;
import com.weather.v360.yahoo.WeatherApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import weather.daily.pro.forecast.R;

import static com.weather.v360.widgets.WidgetTests.TOKYO;
import static com.weather.v360.widgets.WidgetTests.assertDrawn;
import static com.weather.v360.CityTestSupport.await;
import static com.weather.v360.widgets.WidgetTests.place;
import static com.weather.v360.widgets.WidgetTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetServicesTest {
    /**
     * A last-update stamp old enough that the refresh counts as due.
     */
    private static final String LONG_AGO = "10-01-01 01:00:00";
    /**
     * Providers are in the same order as the services in the first test, index for index.
     */
    private static final Class<?>[] PROVIDERS = {MySimpleWidgetProvider.class, MySimple2x1WidgetProvider.class,
            My3x2WidgetProvider.class, My4x2WidgetProvider.class, MyForecastWidgetProvider.class,
            MyCircle4x3WidgetProvider.class, MyWidgetProvider.class};
    private WeatherApp app;
    private AppWidgetManager manager;
    /**
     * The default zone is saved before any test changes it, so tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = WidgetTests.app();
        StandIn.resetCityDatabase();
        manager = AppWidgetManager.getInstance(app);
        // The clock loops stop at once with the screen off
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    }

    @After
    public void tearDown() throws Exception {
        // Restoring the zone undoes threeOClock for later tests.
        TimeZone.setDefault(zone);
        for (Class<?> service : new Class<?>[]{UpdateForcastWidgetService.class, Update4x3CircleWidgetService.class}) {
            for (String name : new String[]{"clockThread", "weatherThread"}) {
                Field field = service.getDeclaredField(name);
                field.setAccessible(true);
                // The threads live in static fields, so they outlive the service instance and must
                // be stopped here.
                BaseWidgetThread thread = (BaseWidgetThread) field.get(null);
                if (thread != null) {
                    thread.requestStop();
                    // The join waits at most 5 seconds for the loop to end; clearing the field
                    // lets the next test's service start new threads.
                    thread.join(5000);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Places a widget of the given provider and writes its city and woeid into its prefs; a null
     * woeid leaves it with no location.
     */
    private ClockWidgetPrefs placeIn(Class<?> provider, String city, String woeid) {
        ClockWidgetPrefs prefs = app.getWidgetPrefs(place(provider.asSubclass(AppWidgetProvider.class)));
        prefs.putStringPref("city_location", city);
        prefs.putStringPref("woeid_location", woeid);
        return prefs;
    }

    @Test
    public void eachProviderStartsItsServiceWhichFetchesStoresAndRedraws() throws Exception {
        Class<?>[] services = {UpdateSimpleWidgetService.class, UpdateSimple2x1WidgetService.class,
                Update3x2WidgetService.class, Update4x2WidgetService.class, UpdateForcastWidgetService.class,
                Update4x3CircleWidgetService.class, UpdateWidgetService.class};
        // For each provider, onUpdate must start the matching service; the service is then built
        // and started by hand, since Robolectric only records the start.
        for (int k = 0; k < services.length; k++) {
            final ClockWidgetPrefs prefs = placeIn(PROVIDERS[k], "Tokyo", TOKYO);
            ((AppWidgetProvider) PROVIDERS[k].newInstance()).onUpdate(app, manager, new int[]{prefs.getWidgetId()});
            List<String> started = new ArrayList<>();
            // Draining every recorded start leaves the queue empty, so each provider's check sees
            // only its own starts.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(intent.getComponent().getClassName());
            }
            assertTrue(started.contains(services[k].getName()));
            // UpdateWidgetService, the last entry, is only checked for being started; its loop is
            // tested through runWeatherPass.
            if (services[k] == UpdateWidgetService.class) {
                break;
            }

            final Service service = (Service) Robolectric.buildService(services[k].asSubclass(Service.class)).create().startCommand(0, 1).get();
            // Done once the widget has stored weather and a drawn view.
            await(() -> prefs.getLastWeather().length() > 0 && shadowOf(manager).getViewFor(prefs.getWidgetId()) != null);
            assertDrawn(shadowOf(manager).getViewFor(prefs.getWidgetId()), prefs);
            // Only the first four services are one-shot and stop themselves; the forecast and
            // circle services keep running until tearDown.
            if (k < 4) {
                await(() -> shadowOf(service).isStoppedBySelf());
            }
        }
    }

    @Test
    public void aForecastOrCircleWidgetPlacedLaterIsRefreshedToo() throws Exception {
        Class<?>[][] kinds = {{MyForecastWidgetProvider.class, UpdateForcastWidgetService.class},
                {MyCircle4x3WidgetProvider.class, Update4x3CircleWidgetService.class}};
        for (Class<?>[] kind : kinds) {
            ClockWidgetPrefs first = placeIn(kind[0], "Tokyo", TOKYO);
            ServiceController<? extends Service> service =
                    Robolectric.buildService(kind[1].asSubclass(Service.class)).create().startCommand(0, 1);
            await(() -> first.getLastWeather().length() > 0);
            // The provider of the new widget starts the service again
            ClockWidgetPrefs second = placeIn(kind[0], "London", "44418");
            // A new start id on the running service must make it take in the widget placed after
            // the first pass.
            service.startCommand(0, 2);
            await(() -> second.getLastWeather().length() > 0 && shadowOf(manager).getViewFor(second.getWidgetId()) != null);
            assertDrawn(shadowOf(manager).getViewFor(second.getWidgetId()), second);
        }
    }

    @Test
    public void theClockLoopsRedrawAWidgetPlacedLater() throws Exception {
        // The screen is on and the home screen is taken as shown
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        // With detect_home false and the screen on, the clock loops keep running instead of
        // stopping at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("detect_home", false).commit();
        Class<?>[][] kinds = {{MyForecastWidgetProvider.class, UpdateForcastWidgetService.class},
                {MyCircle4x3WidgetProvider.class, Update4x3CircleWidgetService.class}};
        for (Class<?>[] kind : kinds) {
            // With no location the weather loop leaves them alone; only the clock loop draws them
            ClockWidgetPrefs first = placeIn(kind[0], "Tokyo", null);
            // The stored weather gives the clock loop something to draw, since these widgets have
            // no woeid to fetch with.
            first.putStringPref("last_weather", "{\"currentTempF\":70}");
            ServiceController<? extends Service> service =
                    Robolectric.buildService(kind[1].asSubclass(Service.class)).create().startCommand(0, 1);
            await(() -> shadowOf(manager).getViewFor(first.getWidgetId()) != null);
            ClockWidgetPrefs second = placeIn(kind[0], "London", null);
            second.putStringPref("last_weather", "{\"currentTempF\":50}");
            service.startCommand(0, 2);
            await(() -> shadowOf(manager).getViewFor(second.getWidgetId()) != null);
            assertDrawn(shadowOf(manager).getViewFor(second.getWidgetId()), second);
        }
    }

    @Test
    public void oneShotServicesStopOnceEveryWidgetIsDoneAndThenStopTheirQueues() throws Exception {
        Class<?>[][] kinds = {{MySimpleWidgetProvider.class, UpdateSimpleWidgetService.class},
                {MySimple2x1WidgetProvider.class, UpdateSimple2x1WidgetService.class},
                {My3x2WidgetProvider.class, Update3x2WidgetService.class},
                {My4x2WidgetProvider.class, Update4x2WidgetService.class}};
        for (Class<?>[] kind : kinds) {
            // One widget whose city is not chosen yet beside one with a city
            place(kind[0].asSubclass(AppWidgetProvider.class));
            placeIn(kind[0], "Tokyo", TOKYO);
            ServiceController<? extends Service> controller =
                    Robolectric.buildService(kind[1].asSubclass(Service.class)).create().startCommand(0, 1);
            Service service = controller.get();
            await(() -> shadowOf(service).isStoppedBySelf());

            // The service's Volley queue is read from its private field before destroy, so its
            // dispatcher threads can be checked afterwards.
            Field field = kind[1].getDeclaredField("requestQueue");
            field.setAccessible(true);
            RequestQueue queue = (RequestQueue) field.get(service);
            controller.destroy();
            // RequestQueue keeps the network dispatchers in an array and the cache dispatcher in a
            // single field; both are turned into an array so every thread is joined and must have
            // ended after destroy.
            for (String name : new String[]{"mDispatchers", "mCacheDispatcher"}) {
                Field dispatchers = RequestQueue.class.getDeclaredField(name);
                dispatchers.setAccessible(true);
                Object value = dispatchers.get(queue);
                for (Object thread : value instanceof Object[] ? (Object[]) value : new Object[]{value}) {
                    ((Thread) thread).join(5000);
                    assertFalse(((Thread) thread).isAlive());
                }
            }
        }
    }

    @Test
    public void deletingAWidgetClearsItsPrefs() {
        ClockWidgetPrefs prefs = placeIn(MyForecastWidgetProvider.class, "Tokyo", TOKYO);
        new MyForecastWidgetProvider().onDeleted(app, new int[]{prefs.getWidgetId()});
        // After onDeleted, the prefs looked up for the same id no longer hold a woeid.
        assertEquals(null, app.getWidgetPrefs(prefs.getWidgetId()).getWoeidLocation());
    }

    /**
     * One pass of UpdateWidgetService's weather loop, run here instead of on its thread.
     */
    private void runWeatherPass() throws Exception {
        runWeatherPass(UpdateWidgetService.class, "WeatherThread");
    }

    /**
     * One pass of that service's weather loop, run here instead of on its thread.
     */
    private void runWeatherPass(Class<? extends Service> service, String loop) throws Exception {
        // The service is created first, so its onCreate has run before the loop's pass.
        Robolectric.buildService(service).create();
        // The loop is a nested class of the service, found by its binary name with $.
        Class<?> type = Class.forName(service.getName() + "$" + loop);
        Constructor<?> constructor = type.getDeclaredConstructor(WeatherApp.class);
        constructor.setAccessible(true);
        // The thread object is made but never started; runIteration is invoked on the test thread,
        // so the pass has finished before the asserts.
        BaseWidgetThread thread = (BaseWidgetThread) constructor.newInstance(app);
        thread.requestStop();
        Method runIteration = type.getDeclaredMethod("runIteration");
        runIteration.setAccessible(true);
        runIteration.invoke(thread);
    }

    @Test
    public void updateServiceRefreshesSavedCitiesWhenDueAndRedrawsEveryKind() throws Exception {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Nightstand mode is turned off so the time of day cannot skip the refresh; the last test
        // covers that case.
        settings.edit().putString("KEY_LAST_UPDATE", LONG_AGO).putBoolean("setting_wea_nighstand_mode", false).commit();
        // The saved city has no weather JSON yet, so the await below waits for the pass to fill it
        // in.
        CityDetail city = new CityDetail(0, "Tokyo", "0", TOKYO, "Tokyo", "Japan", null, 0, "", LONG_AGO, 1, 0);
        CityDatabaseHelper.getInstance(app).saveCity(city);
        List<ClockWidgetPrefs> widgets = new ArrayList<>();
        for (Class<?> provider : PROVIDERS) {
            ClockWidgetPrefs prefs = placeIn(provider, "Paris", "615702");
            // Each widget gets stored weather so that every kind has something to draw.
            prefs.putStringPref("last_weather", "{\"currentTempF\":70}");
            widgets.add(prefs);
        }

        runWeatherPass();
        // The pass rewrites KEY_LAST_UPDATE when it refreshes, which is how the other tests tell a
        // refresh from a skip.
        assertNotEquals(LONG_AGO, settings.getString("KEY_LAST_UPDATE", ""));
        await(() -> CityDatabaseHelper.getInstance(app).getCityByWoeid(TOKYO).weatherInfoJson != null);
        for (ClockWidgetPrefs prefs : widgets) {
            assertDrawn(shadowOf(manager).getViewFor(prefs.getWidgetId()), prefs);
        }
    }

    @Test
    public void theClockWidgetShowsItsCityAsTheUpdateServiceRefreshedIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_LAST_UPDATE", LONG_AGO)
                .putBoolean("setting_wea_nighstand_mode", false).commit();
        // Placed and saved with a reading 8 degrees cooler than the stand-in's now
        CityDetail city = CityTestSupport.saveCity(TOKYO, "Tokyo", "Japan", "Asia/Tokyo");
        // The reading is decoded, lowered by 8 °F and encoded again, so the saved JSON and the
        // widget's last weather differ from what the pass fetches.
        WeatherInfo reading = new Gson().fromJson(city.weatherInfoJson, WeatherInfo.class);
        reading.currentTempF -= 8;
        String older = city.weatherInfoJson = new Gson().toJson(reading);
        CityDatabaseHelper.getInstance(app).updateCity(city);
        ClockWidgetPrefs prefs = placeIn(MyWidgetProvider.class, "Tokyo", TOKYO);
        prefs.putStringPref("last_weather", older);

        runWeatherPass();
        await(() -> !older.equals(CityDatabaseHelper.getInstance(app).getCityByWoeid(TOKYO).weatherInfoJson));
        // Refreshing the widgets after the stored JSON changed redraws them from the city's new
        // reading.
        UpdateWidgetService.refreshWidgets();
        // The expected text is the lowered reading plus 8, that is the fetched temperature: if the
        // fetch gives 68, the saved reading was 60 and the widget must show 68 with the temp0F
        // suffix.
        assertEquals(reading.currentTempF + 8 + app.getString(R.string.temp0F),
                text(shadowOf(manager).getViewFor(prefs.getWidgetId()), R.id.widget_temp));
    }

    /**
     * A zone where it is now between 3:00 and 4:00.
     */
    private static TimeZone threeOClock() {
        // Milliseconds since midnight UTC.
        long now = System.currentTimeMillis() % 86400000L;
        // The offset that makes local time exactly 3:00 now; adding two days keeps the value
        // positive before the modulo. At 10:00 UTC: 10800000 − 36000000 + 172800000 = 147600000,
        // and mod 86400000 that is 61200000, or 17 hours.
        long offset = (3 * 3600000L - now + 86400000L * 2) % 86400000L;
        // Offsets over 12 hours are moved to the negative side, so 17 hours becomes −7 hours, and
        // 10:00 UTC reads 3:00 in the returned zone.
        return new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "night");
    }

    @Test
    public void theUpdateServiceKeepsToTheWifiOnlyAndRoamingSettings() throws Exception {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("KEY_LAST_UPDATE", LONG_AGO).putBoolean("setting_wea_nighstand_mode", false)
                .putBoolean("setting_wea_update_wifi", true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi only, on mobile data
        runWeatherPass();
        assertEquals(LONG_AGO, settings.getString("KEY_LAST_UPDATE", ""));

        // No updates while roaming, on mobile data while roaming
        settings.edit().putBoolean("setting_wea_update_wifi", false).putBoolean("setting_wea_update_roaming", false).commit();
        // Marks the existing mobile network as roaming by calling NetworkInfo.setRoaming
        // reflectively.
        NetworkInfo.class.getMethod("setRoaming", boolean.class).invoke(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), true);
        runWeatherPass();
        assertEquals(LONG_AGO, settings.getString("KEY_LAST_UPDATE", ""));

        // Wi-Fi only, on Wi-Fi
        settings.edit().putBoolean("setting_wea_update_wifi", true).commit();
        // Mobile is marked disconnected and Wi-Fi connected, so the Wi-Fi-only rule is met and the
        // refresh runs.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        runWeatherPass();
        assertNotEquals(LONG_AGO, settings.getString("KEY_LAST_UPDATE", ""));
    }

    @Test
    public void theCircleServiceRefreshesCitiesOnTheChosenInterval() throws Exception {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        String fiveMinutesAgo = CityDetail.dateFormatLastUpdate.format(new Date(System.currentTimeMillis() - 5 * 60000L));
        // With a 15-minute interval and the last update 5 minutes ago, the refresh is not due (5 <
        // 15), so the stamp must stay as it is.
        settings.edit().putString("setting_wea_update_interval", "15").putString("KEY_LAST_UPDATE", fiveMinutesAgo).commit();
        runWeatherPass(Update4x3CircleWidgetService.class, "Circle4x3WeatherThread");
        assertEquals(fiveMinutesAgo, settings.getString("KEY_LAST_UPDATE", ""));
    }

    @Test
    public void nightstandModeSkipsTheRefreshBeforeSix() throws Exception {
        // The default zone is set so that local time is 3:00, before six.
        TimeZone.setDefault(threeOClock());
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Unlike the other refresh tests, this one leaves nightstand mode unset, so the pass uses
        // its default and skips the refresh at night.
        settings.edit().putString("KEY_LAST_UPDATE", LONG_AGO).commit();
        runWeatherPass();
        assertEquals(LONG_AGO, settings.getString("KEY_LAST_UPDATE", ""));
    }
}
