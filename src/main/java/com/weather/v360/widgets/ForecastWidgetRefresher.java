/*
 * Runnable that requests weather for the location id stored in ClockWidgetPrefs and, when the
 * response arrives, caches it as JSON and redraws the forecast widgets. run() only queues the
 * request through WeatherApi on the shared RequestQueue, passing "f" as given. All storing and
 * redrawing happens later in the listener callback, which uses the service's application to reach
 * AppWidgetManager.
 */
package com.weather.v360.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.yahoo.WeatherApi;
import com.weather.v360.yahoo.WeatherApp;

public class ForecastWidgetRefresher implements Runnable {

    ClockWidgetPrefs prefs;
    RequestQueue requestQueue;
    UpdateForcastWidgetService service;

    public ForecastWidgetRefresher(ClockWidgetPrefs prefs, RequestQueue requestQueue, UpdateForcastWidgetService service) {
        this.prefs = prefs;
        this.requestQueue = requestQueue;
        this.service = service;
    }
    @Override
    public void run() {
        // With no stored location id, nothing is requested and the runnable does nothing.
        final String woeid = prefs.getWoeidLocation();
        if(woeid != null) {
            WeatherApi.requestWeather(woeid, "f", requestQueue, new WeatherApi.WeatherResponseListener() {
                @Override
                public void onWeatherResponse(WeatherInfo weatherInfo) {
                    // The callback runs after run() has returned. A null response and a null prefs
                    // are only logged, in the two branches below.
                    if(weatherInfo != null && prefs != null) {
                        SdkCore.log("1111111 service gotWeatherInfo for:" + woeid);
                        Gson jsonSerializer = new Gson();
                        SdkCore.log("put : " + prefs.getWidgetId() + " ---- " + jsonSerializer.toJson(weatherInfo, WeatherInfo.class));
                        // The JSON is stored under one fixed key in this prefs object, so each
                        // successful response replaces the previous one.
                        prefs.putStringPref("last_weather", jsonSerializer.toJson(weatherInfo, WeatherInfo.class));
                        WeatherApp application = (WeatherApp) service.getApplication();
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(application);
                        // Only MyForecastWidgetProvider widgets are redrawn here. With none
                        // placed, the JSON is still saved for later use.
                        int[] idsForecastWidget = appWidgetManager.getAppWidgetIds(
                                new ComponentName(application, MyForecastWidgetProvider.class));
                        if(idsForecastWidget != null && idsForecastWidget.length > 0) {
                            SdkCore.log("222222 service gotWeatherInfo for:" + woeid);
                            application.updateForecastWidgets(appWidgetManager, idsForecastWidget);
                        }
                    } else if (weatherInfo == null) {
                        SdkCore.log("service weatherInfo");
                    } else {
                        SdkCore.log("service pref");
                    }
                }
            });
        }

    }
}
