/*
 * Ties the simple 2x1 widget kind to UpdateSimple2x1WidgetService, which the base provider starts
 * on every update.
 */
package com.weather.v360.widgets;

import com.weather.v360.widgets.base.BaseWidgetProvider;

/**
 * Widget provider for the simple 2x1 widget.
 */
public class MySimple2x1WidgetProvider extends BaseWidgetProvider {

    public MySimple2x1WidgetProvider() {
        super(UpdateSimple2x1WidgetService.class);
    }
}
