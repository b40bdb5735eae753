/*
 * One forecast day, whose fields are all set once in the constructor and have no setters.
 * Temperatures are kept in both units.
 */
package com.selnedor.lib.model.weather;

/**
 * One forecast day. Celsius values are worked out from the Fahrenheit ones.
 */
public class ForecastInfo {
    private String forecastDay;
    private int forecastCode;
    private int forecastTempHighF;
    private int forecastTempLowF;
    private int forecastTempHighC;
    private int forecastTempLowC;

    public ForecastInfo(String forecastDay, int forecastCode, int forecastTempHighF, int forecastTempLowF) {
        this.forecastDay = forecastDay;
        this.forecastCode = forecastCode;
        this.forecastTempHighF = forecastTempHighF;
        this.forecastTempLowF = forecastTempLowF;
        // Celsius is computed only here: a high of 77 gives 25, and a low of 59 gives 15.
        this.forecastTempHighC = WeatherInfo.toCelsius(forecastTempHighF);
        this.forecastTempLowC = WeatherInfo.toCelsius(forecastTempLowF);
    }

    public String getForecastDay() {
        return forecastDay;
    }

    public int getForecastCode() {
        return forecastCode;
    }

    public int getForecastTempHighF() {
        return forecastTempHighF;
    }

    public int getForecastTempLowF() {
        return forecastTempLowF;
    }

    public int getForecastTempHighC() {
        return forecastTempHighC;
    }

    public int getForecastTempLowC() {
        return forecastTempLowC;
    }
}
