/*
 * Ties the forecast widget kind to UpdateForcastWidgetService, which the base provider starts on
 * every update.
 */
package com.weather.v360.widgets;

import com.weather.v360.widgets.base.BaseWidgetProvider;

/**
 * Widget provider for the 4x3 forecast clock widget.
 */
public class MyForecastWidgetProvider extends BaseWidgetProvider {

    public MyForecastWidgetProvider() {
        super(UpdateForcastWidgetService.class);
    }
}
