/*
 * Ties the simple widget kind to UpdateSimpleWidgetService, which the base provider starts on
 * every update.
 */
package com.weather.v360.widgets;

import com.weather.v360.widgets.base.BaseWidgetProvider;

/**
 * Widget provider for the simple widget.
 */
public class MySimpleWidgetProvider extends BaseWidgetProvider {

    public MySimpleWidgetProvider() {
        super(UpdateSimpleWidgetService.class);
    }
}
