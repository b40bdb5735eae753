/*
 * Drives MainWeatherActivity with one saved Tokyo city and checks what its weather pages show.
 * setUp redirects addresses to the StubServer, clears city state, fixes the unit preferences and
 * saves Tokyo with fetched weather before building the activity, so the pager finds the city
 * already in the database. Other tests add a London city with no weather, recreate the activity,
 * replace entries of the shared AppConfig.cities list, or press share. tearDown runs the activity
 * down after each test.
 */
package com.weather.v360.home;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weather.v360.StandIn;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.MainWeatherActivity;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.ConditionTexts;
import com.weather.v360.utils.DayNames;
import com.weather.v360.utils.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.TimeZone;

import weather.daily.pro.forecast.R;

import static com.weather.v360.CityTestSupport.saveCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherHomeFragmentTest {
    ActivityController<MainWeatherActivity> controller;
    MainWeatherActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
        // Written before the activity is built. The values 0 and km/h give the °F and kph texts
        // asserted below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_wea_tem_unit", "0").putString("setting_wea_win_speed_unit", "km/h").commit();
        saveCity("1118370", "Tokyo", "Japan", "Asia/Tokyo");
        controller = Robolectric.buildActivity(MainWeatherActivity.class).setup();
        activity = controller.get();
        // Idles so work posted while setting up the pages has finished before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the page off the window, so a picture that arrives late lays out nothing. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheCityWeatherInTheChosenUnitsAndItsLocalClock() {
        assertEquals("Tokyo", activity.getTitle().toString());
        assertEquals("Tokyo", text(R.id.w_city));
        assertEquals("Japan", text(R.id.w_country));
        // The expected numbers come from the Tokyo weather the StubServer returns.
        assertEquals("68°F", text(R.id.w_temp));
        assertEquals(activity.getString(R.string.like_cur_tem) + " 64°F", text(R.id.w_feels_like));
        assertEquals(ConditionTexts.getConditionText(activity, 31), text(R.id.w_cond));
        assertEquals("73°F/61°F", text(R.id.w_low_high));
        assertEquals(activity.getString(R.string.humidity) + ": 58 %", text(R.id.w_humi));
        assertEquals(activity.getString(R.string.pressure) + ": 1013.0", text(R.id.w_pressure));
        assertEquals("8 kph", text(R.id.w_wind));
        assertEquals(activity.getString(R.string.sun_rise) + "5:59 am", text(R.id.w_sunrise));
        assertEquals(activity.getString(R.string.sun_set) + "5:09 pm", text(R.id.w_sunset));
        int[] days = {R.id.w_day_1, R.id.w_day_2, R.id.w_day_3, R.id.w_day_4, R.id.w_day_5};
        Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        for (int i = 0; i < 5; i++) {
            // Day names follow Tokyo's calendar, not the device zone. DAY_OF_WEEK runs from 1 to 7
            // and (d + i - 1) % 7 + 1 wraps around: Saturday 7 with i = 2 gives (7 + 2 - 1) % 7 +
            // 1 = 2, Monday.
            assertEquals(DayNames.getDayName(activity, (tokyo.get(Calendar.DAY_OF_WEEK) + i - 1) % 7 + 1), text(days[i]));
        }
        assertEquals("71°F/60°F", text(R.id.w_hilow_2));
        assertEquals(ConditionTexts.getConditionText(activity, 40), text(R.id.w_condition_4));
        ImageView icon = (ImageView) activity.findViewById(R.id.img_weather);
        assertEquals(WeatherUtils.getIconResource(31), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("" + tokyo.get(Calendar.DATE), text(R.id.textViewDateOfMonth));
        // Calendar.HOUR is 0 at noon and midnight, and the clock shows that as 12.
        assertEquals("" + (tokyo.get(Calendar.HOUR) == 0 ? 12 : tokyo.get(Calendar.HOUR)), text(R.id.textViewHour));
    }

    private String textOnPage(ViewPager pager, int position, int id) {
        // The page's view must already exist. Otherwise getView returns null and the next line
        // throws.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** A city saved before its weather arrived, and the pages rebuilt to show it too. */
    private ViewPager addCityWithoutWeather() {
        CityDetail pending = new CityDetail();
        pending.woeid = "44418";
        pending.cityName = "London";
        pending.active = 1;
        CityDatabaseHelper.getInstance(activity).saveCity(pending);
        // Pausing then resuming is what reloads the cities. The idle lets the new pages attach
        // before the pager is returned.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    @Test
    public void recreatedPagesShowTheirSavedWeather() {
        addCityWithoutWeather();
        // recreate builds a new activity, so the stored reference is replaced from the controller.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Tokyo", textOnPage(pager, 0, R.id.w_city));
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        // On the Tokyo page, which has weather, the add-city button stays GONE after recreation.
        assertEquals(View.GONE, page.getView().findViewById(R.id.imageButtonAddCity).getVisibility());
    }

    @Test
    public void everyLivePageFollowsTheReplacedList() throws Exception {
        ViewPager pager = addCityWithoutWeather();
        CityDetail paris = saveCity("615702", "Paris", "France", "Europe/Paris");
        // A lastUpdate that differs from the stored one shows that page 0 reads the replaced list
        // entry, not the database.
        paris.lastUpdate = "17-01-01 01:00:00";
        // Entries of the shared list are replaced in place and swapped, so Paris comes first and
        // Tokyo second.
        AppConfig.cities.set(0, paris);
        AppConfig.cities.set(1, CityDatabaseHelper.getInstance(activity).getCityByWoeid("1118370"));
        // sessionFlag is raised only around notifyDataSetChanged and cleared before idling.
        AppConfig.sessionFlag = true;
        pager.getAdapter().notifyDataSetChanged();
        AppConfig.sessionFlag = false;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris", textOnPage(pager, 0, R.id.w_city));
        assertEquals(paris.lastUpdate, textOnPage(pager, 0, R.id.textViewLastUpdate));
        assertEquals("Tokyo", textOnPage(pager, 1, R.id.w_city));
    }

    @Test
    public void shareButtonReachesTheActivity() {
        ShadowActivity shadow = shadowOf(activity);
        // The earlier request is kept, so assertNotSame proves the click made a new request rather
        // than finding an old one.
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        activity.findViewById(R.id.imageButtonShareWeather).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotSame(before, request);
        // Sharing first requests write-external-storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    }
}
