package com.weather.v360.api;

import c.e;
import c.s;
import c.t;

import com.selnedor.lib.SdkCore;
import com.weather.v360.utils.ErrorMessages;

class RetrofitCallback<T> implements e<T> {
    private final int retries = 1;
    private ApiCallback<T> callback;

    /**
     * Must be called before any result arrives. The handlers below use the callback without a null
     * check.
     */
    public void setCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void a(s<T> response, t call) {
        SdkCore.log(" Url === " + call.b().toString());

        // A non-null body always wins. Otherwise the error part's code is mapped to a message. If
        // both are missing, 10001 is reported.
        if (response != null && response.b() != null) {
            callback.onSuccess(response.b());
        } else if (response != null && response.a() != null) {
            int code = response.a().c();
            String error = ErrorMessages.getErrorMessage(code);
            callback.onError(error, code);
        } else {
            callback.onError(ErrorMessages.getErrorMessage(10001), 10001);
        }
    }

    @Override
    public void a(Throwable t) {
        // Every thrown failure is reported with code 10002 and a message taken from the Throwable.
        callback.onError(ErrorMessages.getErrorMessage(t), 10002);
    }
}
