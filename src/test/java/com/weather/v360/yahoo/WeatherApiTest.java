/*
 * Robolectric tests of WeatherApi.requestWeather against the local test server. request() sends a
 * Fahrenheit request through a new Volley queue, blocks until the listener has run and returns
 * what it got. The first test checks the parsed fields, the Celsius values worked out from
 * Fahrenheit, and that a Gson round trip keeps the forecast entries as ForecastInfo. The second
 * test checks that an unknown woeid and a failed HTTP request both reach the listener as null.
 */
package com.weather.v360.yahoo;


import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selnedor.lib.model.weather.ForecastInfo;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.CityTestSupport;
import com.weather.v360.StandIn;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WeatherApiTest {
    /**
     * The listener sets result and answered, and request() reads them after the wait, which
     * carries the reply out of the callback.
     */
    private WeatherInfo result;
    private boolean answered;

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
    }

    private WeatherInfo request(String woeid) throws Exception {
        // This is reset before each request so that the flag left by the previous reply doesn't
        // end the wait at once.
        answered = false;
        WeatherApi.requestWeather(woeid, "f", Volley.newRequestQueue(RuntimeEnvironment.getApplication()),
                new WeatherApi.WeatherResponseListener() {
                    @Override
                    public void onWeatherResponse(WeatherInfo weatherInfo) {
                        result = weatherInfo;
                        answered = true;
                    }
                });
        // This returns only after the listener has set answered, which covers the null replies
        // too.
        CityTestSupport.await(() -> answered);
        return result;
    }

    @Test
    public void weatherOfWoeidIsParsedWithCelsiusAndSurvivesGson() throws Exception {
        WeatherInfo info = request("1236594");
        assertEquals("Hanoi", info.getLocationCity());
        assertEquals("Vietnam", info.getLocationCountry());
        assertEquals(82, info.getCurrentTempF());
        // 82 F gives (82 - 32) * 5 / 9 = 27.8, which rounds to 28.
        assertEquals(28, info.getCurrentTempC());
        assertEquals("28", WeatherUtils.getIconName(info.getCurrentConditionIconURL()));
        assertEquals("7", info.getWindSpeed());
        assertEquals("84", info.getAtmosphereHumidity());
        assertEquals("6:11 pm", info.getAstronomySunset());
        // The first day's high of 90 F gives (90 - 32) * 5 / 9 = 32.2, which is checked below as
        // 32.
        assertEquals(7, info.getForecastInfoList().size());
        // 90/78 F: the low of 25.6 C rounds to 26
        assertEquals(32, info.getForecastInfo1().getForecastTempHighC());
        assertEquals(26, info.getForecastInfo1().getForecastTempLowC());

        // The JSON round trip matches what assertDrawn does with stored weather, so whatever is
        // checked after this is what a widget would read back.
        WeatherInfo back = new Gson().fromJson(new Gson().toJson(info, WeatherInfo.class), WeatherInfo.class);
        // If Gson rebuilt the list entries as some other type, this cast would throw, so it proves
        // the element type survives the round trip.
        ForecastInfo fifth = (ForecastInfo) back.getForecastInfoList().get(4);
        assertEquals(info.getForecastInfoList().get(4).getForecastDay(), fifth.getForecastDay());
        assertEquals(47, fifth.getForecastCode());
        assertEquals(88, fifth.getForecastTempHighF());
        assertEquals(26, back.getForecastInfo1().getForecastTempLowC());
        assertEquals(28, back.getCurrentCode());
    }

    @Test
    public void unknownWoeidAndFailedRequestGiveNull() throws Exception {
        // A woeid that the server's data does not hold comes back with a count of 0 and no
        // results, and the listener receives null.
        assertNull(request("999"));
        // The server answers any path under missing/ with 404 because no such file exists, so this
        // request fails at the HTTP level and must also yield null.
        AppConfig.yqlBaseUrl = StubServer.url() + "missing/";
        assertNull(request("1236594"));
    }
}
