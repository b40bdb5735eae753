package com.weather.v360.api;

import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;
import com.selnedor.lib.model.response.ResponseYahooWeather;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

/**
 * All three methods use the same path. Only the q text, the declared headers and the response type
 * parsed from the reply differ. The city queries pass the typed text as the @text variable of q.
 */
public interface APIInterface {
    @GET("v1/public/yql")
    Call<ResponseQueryCity> queryCity(@Query("q") String query, @Query("text") String text,
                                       @Query("format") String format);

    @GET("v1/public/yql")
    Call<ResponseQueryCities> queryCities(@Query("q") String query, @Query("text") String text,
                                           @Query("format") String format);

    /**
     * Only this call declares JSON Accept and Content-Type headers.
     */
    @Headers({"Accept: application/json", "Content-Type: application/json; charset=UTF-8"})
    @GET("v1/public/yql")
    Call<ResponseYahooWeather> queryYahooWeather(@Query("q") String query,
                                                  @Query("format") String format);

}
