/*
 * Handles broadcasts for the 3x2 clock-weather widget. Two custom clock actions go straight to the
 * WeatherApp application object with their extras, and every other broadcast goes through the
 * standard AppWidgetProvider dispatch. On an update it looks up all installed 3x2 widget ids,
 * resumes UpdateWidgetService with them and starts Update3x2WidgetService to fetch the weather.
 * Deleting widgets clears their stored prefs.
 */
package com.weather.v360.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selnedor.lib.SdkCore;
import com.weather.v360.yahoo.WeatherApp;

public class My3x2WidgetProvider extends AppWidgetProvider {
    private static boolean debugEnabled = false;
    private static String logTag = "My3x2WidgetProvider";
    private WeatherApp weatherApp;


    /**
     * Casts the application context to WeatherApp on first use and caches it for later broadcasts
     * to this same provider object.
     */
    private WeatherApp getWeatherApp(Context context) {
        if (weatherApp == null) {
            weatherApp = (WeatherApp) context.getApplicationContext();
        }
        return weatherApp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only these two actions skip the base class; everything else reaches super.onReceive,
        // which routes standard widget broadcasts to onUpdate, onEnabled and onDeleted.
        if ("com.alfray.intent.action.ACTION_USER_CLOCK".equals(action)) {
            SdkCore.log(logTag, "Receive: " + intent.toString());
            getWeatherApp(context).onUserClock(intent.getExtras());
        } else if ("com.alfray.intent.action.ACTION_HOUR_CHIME".equals(action)) {
            SdkCore.log(logTag, "Receive: " + intent.toString());
            getWeatherApp(context).onHourChime(intent.getExtras());
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i("onUpdate", "My3x2WidgetProvider update");
        // Uses every id bound to this provider rather than the appWidgetIds argument, so all 3x2
        // widgets are refreshed even when the system names only some.
        ComponentName provider = new ComponentName(context, My3x2WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        if (allWidgetIds == null || allWidgetIds.length == 0) {
            if (debugEnabled) {
                Log.d(logTag, "onUpdate , *no* widgets!");
            }
        } else {
            // The ids are handed to UpdateWidgetService before the fetch service starts; with no
            // widgets neither call is made.
            UpdateWidgetService.resume(context, allWidgetIds);
            context.startService(new Intent(context, Update3x2WidgetService.class));
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Passes null ids because onEnabled receives none.
        UpdateWidgetService.resume(context, null);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted widget's prefs are cleared before the base class handles the deletion.
        for (int appWidgetId : appWidgetIds) {
            getWeatherApp(context).getWidgetPrefs(appWidgetId).clearWidgetPrefs();
        }
        super.onDeleted(context, appWidgetIds);
    }
}
