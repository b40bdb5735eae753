/*
 * Current conditions and forecast days for one place, held as public fields with matching getters.
 * currentTempC is a plain field that whoever fills the object must set; unlike ForecastInfo, it is
 * not derived from currentTempF. Gson turns the class to and from the JSON a city stores.
 */
package com.selnedor.lib.model.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one place as WeatherApi reads it from a weather.forecast reply. It is stored as
 * Gson JSON, so the fields are plain values.
 */
public class WeatherInfo {
    public String locationCity;
    public String locationCountry;
    public String windDirection;
    public String windSpeed;
    public String atmosphereHumidity;
    public String atmospherePressure;
    public String astronomySunrise;
    public String astronomySunset;
    public int currentCode;
    public int currentTempF;
    public int currentTempC;
    public String currentConditionIconURL;
    /**
     * The list starts empty, and since the no-arg constructor runs, JSON that has no forecast
     * field leaves it empty after parsing.
     */
    public List<ForecastInfo> forecastInfoList = new ArrayList<>();

    /**
     * Rounded to the nearest degree, e.g. 50 gives 10 and 33 gives 1.
     */
    public static int toCelsius(int fahrenheit) {
        // The multiplication is done in int and the division in float before rounding: 0 gives
        // -160/9 = -17.78, which rounds to -18.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }

    public String getLocationCity() {
        return locationCity;
    }

    public String getLocationCountry() {
        return locationCountry;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getAtmosphereHumidity() {
        return atmosphereHumidity;
    }

    public String getAtmospherePressure() {
        return atmospherePressure;
    }

    public String getAstronomySunrise() {
        return astronomySunrise;
    }

    public String getAstronomySunset() {
        return astronomySunset;
    }

    public int getCurrentCode() {
        return currentCode;
    }

    public int getCurrentTempF() {
        return currentTempF;
    }

    public int getCurrentTempC() {
        return currentTempC;
    }

    public String getCurrentConditionIconURL() {
        return currentConditionIconURL;
    }

    public List<ForecastInfo> getForecastInfoList() {
        return forecastInfoList;
    }

    /**
     * Today's forecast, the first of the list.
     */
    public ForecastInfo getForecastInfo1() {
        // Throws IndexOutOfBoundsException when the list is empty, for example for an object with
        // no forecast days.
        return forecastInfoList.get(0);
    }
}
