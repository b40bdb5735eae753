/*
 * Ties the 4x2 no-clock widget kind to Update4x2WidgetService, which the base provider starts on
 * every update.
 */
package com.weather.v360.widgets;

import com.weather.v360.widgets.base.BaseWidgetProvider;

/**
 * Widget provider for the 4x2 widget without clock.
 */
public class My4x2WidgetProvider extends BaseWidgetProvider {

    public My4x2WidgetProvider() {
        super(Update4x2WidgetService.class);
    }
}
