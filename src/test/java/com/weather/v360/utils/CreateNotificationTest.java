/*
 * Runs CreateNotification.onReceive with the ACTION_NOTIFICATION intent and reads back the posted
 * notification's views. saveCity stores an active city whose weather JSON holds both Fahrenheit
 * and Celsius values and one forecast day. That lets the tests see which unit the temperature
 * preference picks and check that the live-condition switch stops the notification.
 */
package com.weather.v360.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.weather.v360.StandIn;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNotificationTest {
    private Context context;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        StandIn.resetCityDatabase();
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * main is stored as isMainWeather; the notification must show the city saved with 1.
     */
    private void saveCity(String name, String woeid, int main) {
        CityDetail city = new CityDetail();
        city.woeid = woeid;
        city.cityName = name;
        city.active = 1;
        city.isMainWeather = main;
        city.weatherInfoJson = "{\"locationCity\":\"" + name + "\",\"locationCountry\":\"France\",\"currentCode\":32,"
                + "\"currentTempF\":68,\"currentTempC\":20,\"forecastInfoList\":[{\"forecastDay\":\"Mon\",\"forecastCode\":32,"
                + "\"forecastTempHighF\":77,\"forecastTempLowF\":59,\"forecastTempHighC\":25,\"forecastTempLowC\":15}]}";
        CityDatabaseHelper.getInstance(context).saveCity(city);
    }

    private String shown(int id) {
        Notification notification = shadowOf(manager).getNotification(CreateNotification.notificationId);
        // contentView holds RemoteViews, so it is inflated with apply to read the text a user
        // would see.
        View view = notification.contentView.apply(context, null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMainCitysStoredWeatherInTheChosenUnit() {
        saveCity("Paris", "615702", 1);
        // The stored unit "0" selects Fahrenheit, so 68 is shown rather than 20.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("setting_wea_tem_unit", "0").commit();

        new CreateNotification().onReceive(context, new Intent(AppConfig.ACTION_NOTIFICATION));

        assertEquals("68°F", shown(R.id.tv_NotificationTemp));
        // Min/max come from the first forecast day, low before high: 59 and 77 in Fahrenheit.
        assertEquals("59°F/77°F", shown(R.id.tv_NotificationMinMax));
        // The location text joins the city name with the JSON's locationCountry.
        assertEquals("Paris,France", shown(R.id.tv_NotificationLocation));
        assertEquals(ConditionTexts.getConditionText(context, 32), shown(R.id.tv_NotificationDesc));
    }

    @Test
    public void usesCelsiusByDefaultAndNothingWhenSwitchedOff() {
        saveCity("Paris", "615702", 1);
        new CreateNotification().onReceive(context, new Intent(AppConfig.ACTION_NOTIFICATION));
        assertEquals("20°C", shown(R.id.tv_NotificationTemp));

        // Cancelling first removes the notification from the first call, so the null check below
        // passes only if the switched-off call posts none.
        manager.cancelAll();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setting_wea_live_condition", false).commit();
        new CreateNotification().onReceive(context, new Intent(AppConfig.ACTION_NOTIFICATION));
        assertNull(shadowOf(manager).getNotification(CreateNotification.notificationId));
    }
}
