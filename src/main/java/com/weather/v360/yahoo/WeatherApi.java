/*
 * Builds a YQL query URL for one woeid and unit, sends it as a GET through the given Volley queue,
 * and turns the JSON reply into a WeatherInfo with its forecast list. The encoding failure path,
 * the error listener and the response path each end in exactly one listener call. Any failure
 * gives null.
 */
package com.weather.v360.yahoo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.ForecastInfo;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.utils.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the YQL weather.forecast of one woeid with Volley.
 */
public class WeatherApi {

    public interface WeatherResponseListener {
        void onWeatherResponse(WeatherInfo weatherInfo);
    }

    /**
     * Captures the src value of the first img tag found in the item's description text.
     */
    private static final Pattern ICON_URL = Pattern.compile("<img src=\"([^\"]+)\"");

    /**
     * The listener is called once, with null when the request fails or the
     * reply has no channel for that woeid.
     */
    public static void requestWeather(String woeid, String unit, RequestQueue requestQueue, final WeatherResponseListener listener) {
        String url;
        try {
            String query = "select * from weather.forecast where woeid=" + woeid + " and u='" + unit + "'";
            // URLEncoder.encode with "UTF-8" declares a checked exception. If anything here
            // throws, the listener is called at once, on the caller's thread, with null, and no
            // request is queued.
            url = AppConfig.yqlBaseUrl + "v1/public/yql?q=" + URLEncoder.encode(query, "UTF-8") + "&format=json";
        } catch (Exception e) {
            listener.onWeatherResponse(null);
            return;
        }
        SdkCore.log("requestWeather: " + url);
        // The (JSONObject) null cast picks the constructor that takes a request body, here none.
        // Volley delivers both callbacks on the main thread by default.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                WeatherInfo weatherInfo = null;
                try {
                    // A missing key makes getJSONObject or getString throw, and a non-numeric
                    // value makes parseInt throw. Either way the exception is only logged and the
                    // listener gets null.
                    weatherInfo = parseWeather(response);
                } catch (Exception e) {
                    SdkCore.log("requestWeather parse failed: " + e);
                }
                listener.onWeatherResponse(weatherInfo);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SdkCore.log("requestWeather failed: " + error);
                listener.onWeatherResponse(null);
            }
        }));
    }

    /**
     * Temperatures of the reply are read as Fahrenheit; the Celsius values are worked out from
     * them.
     */
    private static WeatherInfo parseWeather(JSONObject response) throws Exception {
        // If any level of query, results or channel is missing, this line throws, which is how a
        // reply with no channel ends as null.
        JSONObject channel = response.getJSONObject("query").getJSONObject("results").getJSONObject("channel");
        JSONObject item = channel.getJSONObject("item");
        JSONObject condition = item.getJSONObject("condition");
        WeatherInfo info = new WeatherInfo();
        info.locationCity = channel.getJSONObject("location").getString("city");
        info.locationCountry = channel.getJSONObject("location").getString("country");
        info.windDirection = channel.getJSONObject("wind").getString("direction");
        info.windSpeed = channel.getJSONObject("wind").getString("speed");
        info.atmosphereHumidity = channel.getJSONObject("atmosphere").getString("humidity");
        info.atmospherePressure = channel.getJSONObject("atmosphere").getString("pressure");
        info.astronomySunrise = channel.getJSONObject("astronomy").getString("sunrise");
        info.astronomySunset = channel.getJSONObject("astronomy").getString("sunset");
        info.currentCode = Integer.parseInt(condition.getString("code"));
        info.currentTempF = Integer.parseInt(condition.getString("temp"));
        info.currentTempC = WeatherInfo.toCelsius(info.currentTempF);
        // optString does not throw when the description is absent; the pattern then finds nothing
        // and the icon URL stays unset.
        Matcher icon = ICON_URL.matcher(item.optString("description"));
        if (icon.find()) {
            info.currentConditionIconURL = icon.group(1);
        }
        JSONArray forecast = item.getJSONArray("forecast");
        // Forecast entries are added in reply order. Each needs day, code, high and low, and a
        // single bad entry fails the whole parse.
        for (int i = 0; i < forecast.length(); i++) {
            JSONObject day = forecast.getJSONObject(i);
            info.forecastInfoList.add(new ForecastInfo(day.getString("day"),
                    Integer.parseInt(day.getString("code")),
                    Integer.parseInt(day.getString("high")),
                    Integer.parseInt(day.getString("low"))));
        }
        return info;
    }
}
