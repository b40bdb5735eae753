/*
 * Refreshes the weather of every 4x2 widget, working the same way as the 3x2 service but bound to
 * My4x2WidgetProvider and redrawing through update4x2Widgets. Each start reads the current 4x2
 * widget ids, adds their number to the static pendingCount and posts one Update4x2Task per widget
 * to a static Handler. A task requests the weather for its widget's location, stores the JSON
 * under "last_weather" and redraws that widget alone. Each answer, or each widget with no
 * location, lowers the count, and reaching zero stops the service. The instance, handler and count
 * are static and shared by every start and task.
 */
package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.yahoo.WeatherApi;
import com.weather.v360.yahoo.WeatherApp;

public class Update4x2WidgetService extends Service {

    /**
     * Set in onCreate; tasks and response callbacks reach the application and stopSelf through it.
     */
    private static Update4x2WidgetService instance;
    private RequestQueue requestQueue;
    private String logTag = "Update4x2WidgetService";
    /**
     * Created when the class loads and tied to that thread's Looper, so the tasks run there in
     * posting order.
     */
    private static final Handler handler = new Handler();
    /**
     * Widgets scheduled but not yet answered; it is reset only in onCreate.
     */
    private static int pendingCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Each service object builds its own request queue from the application context and stops
        // it in onDestroy.
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        // A newly created service starts counting from zero, dropping anything left by a destroyed
        // one.
        pendingCount = 0;
    }

    @Override
    public void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        AppWidgetManager manager = AppWidgetManager.getInstance(instance);
        if (instance != null) {
            ComponentName provider = new ComponentName(instance, My4x2WidgetProvider.class);
            int[] widgetIds = manager.getAppWidgetIds(provider);
            // Each start adds its widgets to the count, which still holds the fetches of an
            // earlier start.
            pendingCount += widgetIds.length;
            // Example: with widgets 3, 7 and 8 and nothing pending, the count becomes 3 and three
            // tasks are posted; the third answer stops the service.
            for (int i = 0; i < widgetIds.length; i++) {
                SdkCore.log(logTag, "pref  " + widgetIds[i]);
                WeatherApp weatherApp = (WeatherApp) instance.getApplication();
                ClockWidgetPrefs pref = weatherApp.getWidgetPrefs(widgetIds[i]);
                instance.schedule(pref);
            }
            // With no widgets and no fetch pending nothing would answer, so it stops now.
            if (pendingCount == 0) {
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed while it
        // is started.
        return Service.START_STICKY;
    }

    private void schedule(ClockWidgetPrefs pref) {
        // Posting defers the fetch, so onStartCommand returns before any request is sent.
        handler.post(new Update4x2Task(pref));
    }

    /**
     * Fetches the weather for one widget, stores it in the widget's prefs and redraws
     * that widget. The service stops once every pending widget has been answered.
     */
    private class Update4x2Task implements Runnable {
        ClockWidgetPrefs prefs;

        public Update4x2Task(ClockWidgetPrefs pref) {
            this.prefs = pref;
        }

        @Override
        public void run() {
            String woId = prefs.getWoeidLocation();
            if (woId != null) {
                // The listener receives what WeatherApi produces for this location; the "f"
                // argument is passed on unchanged.
                WeatherApi.requestWeather(woId, "f", requestQueue, new WeatherApi.WeatherResponseListener() {
                    @Override
                    public void onWeatherResponse(WeatherInfo myWeatherInfo) {
                        if (myWeatherInfo != null && prefs != null) {
                            SdkCore.log(logTag, "service gotWeatherInfo 1111111");
                            Gson gson = new Gson();
                            SdkCore.log(logTag, "put : " + prefs.getWidgetId() + " ---- " + gson.toJson(myWeatherInfo, WeatherInfo.class));
                            // The JSON is stored before the redraw, and only this widget's id is
                            // redrawn, so other 4x2 widgets wait for their own answers.
                            prefs.putStringPref("last_weather", gson.toJson(myWeatherInfo, WeatherInfo.class));
                            WeatherApp weatherApp = (WeatherApp) instance.getApplication();
                            AppWidgetManager manager = AppWidgetManager.getInstance(weatherApp);
                            weatherApp.update4x2Widgets(manager, new int[]{prefs.getWidgetId()});
                        } else {
                            // A null result or null prefs is only logged, leaving the widget's
                            // stored weather and display unchanged.
                            if (myWeatherInfo == null) {
                                SdkCore.log(logTag, "service weatherInfo");
                            } else {
                                SdkCore.log(logTag, "service pref");
                            }
                        }
                        // Counted as answered either way, so a null result still lets the count
                        // reach zero.
                        pendingCount--;
                        if (pendingCount == 0) {
                            // Stops through the static instance, because this callback runs after
                            // onStartCommand has returned.
                            instance.stopSelf();
                        }
                    }
                });
            } else {
                // A widget with no location sends no request but is still counted as answered.
                pendingCount--;
                if (pendingCount == 0) {
                    instance.stopSelf();
                }
            }
        }
    }


}
