/*
 * Helps weather tests wait for asynchronous answers and create cities that carry real weather from
 * the StubServer. await alternates main-looper idling with short sleeps, so callbacks delivered to
 * the main thread get to run. saveCity uses await to get WeatherApi's answer, stores a CityDetail
 * through CityDatabaseHelper and reads the row back.
 */
package com.weather.v360;

import android.os.Looper;

import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.yahoo.WeatherApi;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for answers from other threads, and cities saved with weather from the stand-in. */
public class CityTestSupport {

    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with 20 ms sleeps, about 10 s, before the test fails with "timed
        // out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                // Idles once more after success, so work the answer posted has also run before the
                // caller continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Loads the city's weather through WeatherApi and saves it as the add-city screen does. */
    public static CityDetail saveCity(String woeid, String name, String country, String zone) throws Exception {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals.
        final WeatherInfo[] info = new WeatherInfo[1];
        WeatherApi.requestWeather(woeid, "f", Volley.newRequestQueue(RuntimeEnvironment.getApplication()),
                new WeatherApi.WeatherResponseListener() {
                    @Override
                    public void onWeatherResponse(WeatherInfo weatherInfo) {
                        info[0] = weatherInfo;
                    }
                });
        await(() -> info[0] != null);
        CityDetail city = new CityDetail();
        city.woeid = woeid;
        city.cityName = name;
        city.country = country;
        city.timeZoneName = zone;
        city.active = 1;
        city.zipCode = "0";
        city.lastUpdate = CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime());
        // The weather is stored as JSON text in the city row, serialized as WeatherInfo.
        city.weatherInfoJson = new Gson().toJson(info[0], WeatherInfo.class);
        CityDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveCity(city);
        // Returns the row read back by woeid, so callers get what the database stored rather than
        // the object built here.
        return CityDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getCityByWoeid(woeid);
    }
}
