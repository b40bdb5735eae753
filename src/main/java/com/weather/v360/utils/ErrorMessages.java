/*
 * Turns error codes and exceptions into user-facing strings, using the application context from
 * WeatherApp, which is loaded on first use and then kept in a static field.
 */
package com.weather.v360.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.weather.v360.yahoo.WeatherApp;

import java.net.SocketTimeoutException;

import weather.daily.pro.forecast.R;

public class ErrorMessages {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;


    public static Context getAppContext() {
        if (appContext == null) {
            appContext = WeatherApp.getInstance().getApplicationContext();
        }
        return appContext;
    }

    /**
     * Every error code maps to the same generic error text.
     */
    public static String getErrorMessage(int errorCode) {
        return getAppContext().getString(R.string.error_content);
    }

    public static String getErrorMessage(Throwable throwable) {
        // Only a socket timeout gets its own message; every other throwable gets the generic text.
        if (throwable instanceof SocketTimeoutException) {
            return getAppContext().getString(R.string.connection_timeout_exception);
        }

        return getAppContext().getString(R.string.error_content);
    }




}
