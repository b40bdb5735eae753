/*
 * A lazily created singleton with no state of its own. The synchronized getInstance keeps
 * concurrent first calls from making two instances.
 */
package com.weather.v360.yahoo;

/**
 * One shared instance for the widget services.
 */
public class WeatherUpdater {
    private static WeatherUpdater instance;

    private WeatherUpdater() {
    }

    public static synchronized WeatherUpdater getInstance() {
        if (instance == null) {
            instance = new WeatherUpdater();
        }
        return instance;
    }
}
