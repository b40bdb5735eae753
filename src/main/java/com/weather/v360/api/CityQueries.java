/*
 * Starts asynchronous city lookups against the YQL endpoint and hands the result to the caller's
 * ApiCallback. Each method builds a fresh service through ApiClient.createApi, requests the json
 * format, and wraps the caller's callback in a RetrofitCallback that turns Retrofit's response or
 * failure into onSuccess or onError. Both methods return at once, and results arrive later through
 * the callback.
 */
package com.weather.v360.api;

import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;

import retrofit.Call;

public class CityQueries {
    public static void listCitiesByName(String query, String text, final ApiCallback<ResponseQueryCities> callback) {
        SdkCore.log(" Query List City by City Nam e: " + query);
        Call<ResponseQueryCities> call = ApiClient.createApi().queryCities(query, text, "json");
        RetrofitCallback<ResponseQueryCities> retrofitCallback = new RetrofitCallback<>();
        retrofitCallback.setCallback(callback);
        call.enqueue(retrofitCallback);
    }

    public static void findCityByName(String query, String text, final ApiCallback<ResponseQueryCity> callback) {
        SdkCore.log(" Query List City by City Nam e: " + query);
        Call<ResponseQueryCity> call = ApiClient.createApi().queryCity(query, text, "json");
        RetrofitCallback<ResponseQueryCity> retrofitCallback = new RetrofitCallback<>();
        retrofitCallback.setCallback(callback);
        call.enqueue(retrofitCallback);
    }


}
