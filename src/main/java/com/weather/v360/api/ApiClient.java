/*
 * Builds the Retrofit service used for every YQL request, on an OkHttp client with two
 * interceptors that keep cookies across requests in the app's default shared preferences under the
 * PREF_COOKIES key. Before each request goes out, the stored cookies are added as Cookie headers;
 * after each reply, any Set-Cookie values are merged into the stored set. The two interceptors
 * share state only through that preference entry. createApi builds a new client and Retrofit
 * instance on each call, so each request made through CityQueries gets its own stack.
 */
package com.weather.v360.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.yahoo.WeatherApp;

import java.io.IOException;
import java.util.HashSet;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiClient {

    private static Retrofit createRetrofit() {
        OkHttpClient client = new OkHttpClient();
        // Attach is added before save, so it runs first: a request carries the cookies saved from
        // earlier replies, and this reply's own Set-Cookie values are stored only for later
        // requests.
        client.interceptors().add(new CookieAttachInterceptor(WeatherApp.getInstance()));
        client.interceptors().add(new CookieSaveInterceptor(WeatherApp.getInstance()));
        return new Retrofit.Builder()
                .baseUrl(AppConfig.yqlBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    static APIInterface createApi() {
        return createRetrofit().create(APIInterface.class);
    }

    private static class CookieSaveInterceptor implements Interceptor {
        private Context context;

        CookieSaveInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());

            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                // The stored set is copied into a new HashSet before adding, because the set
                // returned by getStringSet must not be changed in place; a cookie already stored
                // collapses into the existing entry.
                HashSet<String> cookies =
                        new HashSet<String>(
                                PreferenceManager.getDefaultSharedPreferences(context).getStringSet("PREF_COOKIES", new HashSet<String>()));
                for (String cookie : originalResponse.headers("Set-Cookie")) {
                    cookies.add(cookie);
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putStringSet("PREF_COOKIES", cookies).apply();
                editor.commit();
            }

            return originalResponse;
        }
    }

    private static class CookieAttachInterceptor implements Interceptor {
        private Context context;

        CookieAttachInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            HashSet<String> cookies =
                    (HashSet<String>)
                            PreferenceManager.getDefaultSharedPreferences(context).getStringSet("PREF_COOKIES", new HashSet<String>());

            // Each stored cookie becomes a separate Cookie header; with nothing stored, the
            // request passes through unchanged.
            for (String cookie : cookies) {
                builder.addHeader("Cookie", cookie);
            }

            return chain.proceed(builder.build());
        }
    }
}
