package com.weather.v360.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.weather.v360.yahoo.WeatherApp;

/**
 * Widget provider for the 4x3 forecast clock widget. Every update refreshes all placed widgets of this kind
 * through its update service.
 */
public class MyForecastWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyForecastWidgetProvider.class));
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            context.startService(new Intent(context, UpdateForcastWidgetService.class));
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted widget's stored prefs are cleared before the standard handling.
        WeatherApp weatherApp = (WeatherApp) context.getApplicationContext();
        for (int appWidgetId : appWidgetIds) {
            weatherApp.getWidgetPrefs(appWidgetId).clearWidgetPrefs();
        }
        super.onDeleted(context, appWidgetIds);
    }
}
