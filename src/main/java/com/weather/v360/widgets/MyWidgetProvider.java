/*
 * Ties the 4x2 clock widget kind to UpdateWidgetService, but hands updates to its static resume
 * method rather than a plain service start.
 */
package com.weather.v360.widgets;

import android.content.Context;

import com.weather.v360.widgets.base.BaseWidgetProvider;

/**
 * Widget provider for the 4x2 clock widget, which UpdateWidgetService's clock keeps running.
 */
public class MyWidgetProvider extends BaseWidgetProvider {

    public MyWidgetProvider() {
        super(UpdateWidgetService.class);
    }

    /**
     * Replaces the base startService call, passing every placed widget id of this kind to resume.
     */
    @Override
    protected void startUpdate(Context context, int[] allWidgetIds) {
        UpdateWidgetService.resume(context, allWidgetIds);
    }
}
