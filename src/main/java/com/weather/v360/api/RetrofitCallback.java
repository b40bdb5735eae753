/*
 * Adapts Retrofit's Callback to ApiCallback: a non-null body goes to onSuccess, and every other
 * outcome goes to onError with a message from ErrorMessages. setCallback must be called before the
 * call is enqueued, because both handlers use the stored callback without checking it for null.
 */
package com.weather.v360.api;

import com.selnedor.lib.SdkCore;
import com.weather.v360.utils.ErrorMessages;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

class RetrofitCallback<T> implements Callback<T> {
    private final int retries = 1;
    private ApiCallback<T> callback;

    public void setCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Response<T> response, Retrofit retrofit) {
        SdkCore.log(" Url === " + retrofit.baseUrl().url().toString());

        if (response != null && response.body() != null) {
            callback.onSuccess(response.body());
        } else if (response != null && response.raw() != null) {
            int code = response.raw().code();
            String error = ErrorMessages.getErrorMessage(code);
            callback.onError(error, code);
        } else {
            callback.onError(ErrorMessages.getErrorMessage(10001), 10001);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // A failure that produced no response has no HTTP status, so a fixed code is passed
        // together with a message derived from the throwable.
        callback.onError(ErrorMessages.getErrorMessage(t), 10002);
    }
}
