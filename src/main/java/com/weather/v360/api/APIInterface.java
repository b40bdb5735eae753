package com.weather.v360.api;

import c.a.f;
import c.a.j;
import c.a.r;

import com.selnedor.lib.model.response.ResponseQueryCities;
import com.selnedor.lib.model.response.ResponseQueryCity;
import com.selnedor.lib.model.response.ResponseYahooWeather;

/**
 * All three methods use the same path. Only the q text, the declared headers and the response type
 * parsed from the reply differ.
 */
public interface APIInterface {
    @f(a = "v1/public/yql")
    c.c_2<ResponseQueryCity> queryCity(@r(a = "q") String citySEO,
                                       @r(a = "format") String format);

    @f(a = "v1/public/yql")
    c.c_2<ResponseQueryCities> queryCities(@r(a = "q") String citySEO,
                                           @r(a = "format") String format);

    /**
     * Only this call declares JSON Accept and Content-Type headers.
     */
    @j(a = {"Accept: application/json", "Content-Type: application/json; charset=UTF-8"})
    @f(a = "v1/public/yql")
    c.c_2<ResponseYahooWeather> queryYahooWeather(@r(a = "q") String queryCity,
                                                  @r(a = "format") String format);

}
