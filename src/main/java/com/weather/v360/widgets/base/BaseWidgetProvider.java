/*
 * Shared AppWidgetProvider behaviour for every widget kind; each subclass passes in its update
 * service class. onUpdate starts that service, or the subclass's startUpdate override, once for
 * all placed widgets of the kind. onDeleted clears the prefs of removed widgets through
 * WeatherApp.
 */
package com.weather.v360.widgets.base;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.weather.v360.yahoo.WeatherApp;

/**
 * Provider of one widget kind. Every update refreshes all placed widgets of the kind through its
 * update service, and a deleted widget's prefs are cleared.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    private final Class<? extends Service> updateService;

    protected BaseWidgetProvider(Class<? extends Service> updateService) {
        this.updateService = updateService;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Asks for every placed widget of the concrete subclass, since getClass names the
        // subclass's component. The ids the system passes in are not used.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        // With no widget of this kind placed, nothing is started.
        if (allWidgetIds != null && allWidgetIds.length > 0) {
            startUpdate(context, allWidgetIds);
        }
    }

    /**
     * The default start sends a bare intent with no widget ids; subclasses that need the ids
     * override this method.
     */
    protected void startUpdate(Context context, int[] allWidgetIds) {
        context.startService(new Intent(context, updateService));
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
