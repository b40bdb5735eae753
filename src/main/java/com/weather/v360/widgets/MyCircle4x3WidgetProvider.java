/*
 * Ties the circle 4x3 clock widget kind to Update4x3CircleWidgetService, which the base provider
 * starts on every update.
 */
package com.weather.v360.widgets;

import com.weather.v360.widgets.base.BaseWidgetProvider;

/**
 * Widget provider for the 4x3 circle clock widget.
 */
public class MyCircle4x3WidgetProvider extends BaseWidgetProvider {

    public MyCircle4x3WidgetProvider() {
        super(Update4x3CircleWidgetService.class);
    }
}
