package com.selnedor.lib.model.response;

/**
 * YQL weather.forecast reply of APIInterface.queryYahooWeather. No caller reads its parts;
 * WeatherApi parses the same reply into WeatherInfo.
 */
public class ResponseYahooWeather {
}
