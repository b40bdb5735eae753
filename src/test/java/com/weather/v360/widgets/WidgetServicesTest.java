package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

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

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetServicesTest {
    private static final String LONG_AGO = "10-01-01 01:00:00";
    private static final Class<?>[] PROVIDERS = {MySimpleWidgetProvider.class, MySimple2x1WidgetProvider.class,
            My3x2WidgetProvider.class, My4x2WidgetProvider.class, MyForecastWidgetProvider.class,
            MyCircle4x3WidgetProvider.class, MyWidgetProvider.class};
    private WeatherApp app;
    private AppWidgetManager manager;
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
        TimeZone.setDefault(zone);
        for (Class<?> service : new Class<?>[]{UpdateForcastWidgetService.class, Update4x3CircleWidgetService.class}) {
            for (String name : new String[]{"clockThread", "weatherThread"}) {
                Field field = service.getDeclaredField(name);
                field.setAccessible(true);
                BaseWidgetThread thread = (BaseWidgetThread) field.get(null);
                if (thread != null) {
                    thread.requestStop();
                    thread.join(5000);
                    field.set(null, null);
                }
            }
        }
    }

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
        for (int k = 0; k < services.length; k++) {
            final ClockWidgetPrefs prefs = placeIn(PROVIDERS[k], "Tokyo", TOKYO);
            ((AppWidgetProvider) PROVIDERS[k].newInstance()).onUpdate(app, manager, new int[]{prefs.getWidgetId()});
            List<String> started = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(intent.getComponent().getClassName());
            }
            assertTrue(started.contains(services[k].getName()));
            if (services[k] == UpdateWidgetService.class) {
                break;
            }

            final Service service = (Service) Robolectric.buildService(services[k].asSubclass(Service.class)).create().startCommand(0, 1).get();
            await(() -> prefs.getLastWeather().length() > 0 && shadowOf(manager).getViewFor(prefs.getWidgetId()) != null);
            assertDrawn(shadowOf(manager).getViewFor(prefs.getWidgetId()), prefs);
            if (k < 4) {
                await(() -> shadowOf(service).isStoppedBySelf());
            }
        }
    }

    @Test
    public void aForecastWidgetPlacedLaterIsRefreshedToo() throws Exception {
        ClockWidgetPrefs first = placeIn(MyForecastWidgetProvider.class, "Tokyo", TOKYO);
        ServiceController<UpdateForcastWidgetService> service =
                Robolectric.buildService(UpdateForcastWidgetService.class).create().startCommand(0, 1);
        await(() -> first.getLastWeather().length() > 0);
        // The provider of the new widget starts the service again
        ClockWidgetPrefs second = placeIn(MyForecastWidgetProvider.class, "London", "44418");
        service.startCommand(0, 2);
        await(() -> second.getLastWeather().length() > 0 && shadowOf(manager).getViewFor(second.getWidgetId()) != null);
        assertDrawn(shadowOf(manager).getViewFor(second.getWidgetId()), second);
    }

    @Test
    public void deletingAWidgetClearsItsPrefs() {
        ClockWidgetPrefs prefs = placeIn(MyForecastWidgetProvider.class, "Tokyo", TOKYO);
        new MyForecastWidgetProvider().onDeleted(app, new int[]{prefs.getWidgetId()});
        assertEquals(null, app.getWidgetPrefs(prefs.getWidgetId()).getWoeidLocation());
    }

    /**
     * One pass of UpdateWidgetService's weather loop, run here instead of on its thread.
     */
    private void runWeatherPass() throws Exception {
        Robolectric.buildService(UpdateWidgetService.class).create();
        Class<?> type = Class.forName(UpdateWidgetService.class.getName() + "$WeatherThread");
        Constructor<?> constructor = type.getDeclaredConstructor(WeatherApp.class);
        constructor.setAccessible(true);
        BaseWidgetThread thread = (BaseWidgetThread) constructor.newInstance(app);
        thread.requestStop();
        Method runIteration = type.getDeclaredMethod("runIteration");
        runIteration.setAccessible(true);
        runIteration.invoke(thread);
    }

    @Test
    public void updateServiceRefreshesSavedCitiesWhenDueAndRedrawsEveryKind() throws Exception {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("KEY_LAST_UPDATE", LONG_AGO).putBoolean("setting_wea_nighstand_mode", false).commit();
        CityDetail city = new CityDetail(0, "Tokyo", "0", TOKYO, "Tokyo", "Japan", null, 0, "", LONG_AGO, 1, 0);
        CityDatabaseHelper.getInstance(app).saveCity(city);
        List<ClockWidgetPrefs> widgets = new ArrayList<>();
        for (Class<?> provider : PROVIDERS) {
            ClockWidgetPrefs prefs = placeIn(provider, "Paris", "615702");
            prefs.putStringPref("last_weather", "{\"currentTempF\":70}");
            widgets.add(prefs);
        }

        runWeatherPass();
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
        WeatherInfo reading = new Gson().fromJson(city.weatherInfoJson, WeatherInfo.class);
        reading.currentTempF -= 8;
        String older = city.weatherInfoJson = new Gson().toJson(reading);
        CityDatabaseHelper.getInstance(app).updateCity(city);
        ClockWidgetPrefs prefs = placeIn(MyWidgetProvider.class, "Tokyo", TOKYO);
        prefs.putStringPref("last_weather", older);

        runWeatherPass();
        await(() -> !older.equals(CityDatabaseHelper.getInstance(app).getCityByWoeid(TOKYO).weatherInfoJson));
        UpdateWidgetService.refreshWidgets();
        assertEquals(reading.currentTempF + 8 + app.getString(R.string.temp0F),
                text(shadowOf(manager).getViewFor(prefs.getWidgetId()), R.id.widget_temp));
    }

    @Test
    public void nightstandModeSkipsTheRefreshBeforeSix() throws Exception {
        // A zone where it is now between 3:00 and 4:00
        long now = System.currentTimeMillis() % 86400000L;
        long offset = (3 * 3600000L - now + 86400000L * 2) % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "night"));
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        settings.edit().putString("KEY_LAST_UPDATE", LONG_AGO).commit();
        runWeatherPass();
        assertEquals(LONG_AGO, settings.getString("KEY_LAST_UPDATE", ""));
    }
}
