/*
 * Receives either a parsed response body or an error message with a numeric code from
 * RetrofitCallback.
 */
package com.weather.v360.api;

public interface ApiCallback<T> {
    void onSuccess(T response);

    void onError(String error, int code);
}
