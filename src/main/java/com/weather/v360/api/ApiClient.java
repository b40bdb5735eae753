package com.weather.v360.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import c.i;
import c.t;

import com.f.a.s;
import com.f.a.v;
import com.f.a.x;
import com.f.a.z;
import com.weather.v360.yahoo.WeatherApp;

import java.io.IOException;
import java.util.HashSet;

public class ApiClient {

    /**
     * Builds a new client each time. Both interceptors share the "PREF_COOKIES" string set in the
     * default shared preferences, so cookies saved from one response are attached to later
     * requests.
     */
    private static t createRetrofit() {
        v clientBuilder = new v();
        clientBuilder.u().add(new CookieAttachInterceptor(WeatherApp.getInstance()));
        clientBuilder.u().add(new CookieSaveInterceptor(WeatherApp.getInstance()));
        // The base URL ends with "/" and the APIInterface paths are relative, so they join without
        // a doubled or missing slash.
        return new t.a_2()
                .a("https://query.yahooapis.com/")
                .a(clientBuilder)
                .a(i.a())
                .a();
    }

    static APIInterface createApi() {
        return createRetrofit().a(APIInterface.class);
    }

    /**
     * Stores every Set-Cookie value of a response in the shared set. Entries are only ever added
     * here, so a changed cookie is kept as a second string beside the old one.
     */
    private static class CookieSaveInterceptor implements s {
        private Context context;

        CookieSaveInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public z a(s.a_2 chain) throws IOException {
            z originalResponse = chain.a(chain.a());

            // Responses without Set-Cookie leave the stored set untouched.
            if (!originalResponse.a("Set-Cookie").isEmpty()) {
                HashSet<String> cookies =
                        (HashSet<String>)
                                PreferenceManager.getDefaultSharedPreferences(context).getStringSet("PREF_COOKIES", new HashSet<String>());
                for (String cookie : originalResponse.a("Set-Cookie")) {
                    cookies.add(cookie);
                }
                SharedPreferences.Editor memes = PreferenceManager.getDefaultSharedPreferences(context).edit();
                memes.putStringSet("PREF_COOKIES", cookies).apply();
                memes.commit();
            }

            return originalResponse;
        }
    }

    /**
     * Passes each stored cookie string to the request builder under "Cookie" before the request
     * proceeds. With nothing stored, the request is rebuilt with no cookie added.
     */
    private static class CookieAttachInterceptor implements s {
        private Context context;

        CookieAttachInterceptor(Context context) {
            this.context = context;
        }

        @Override
        public z a(s.a_2 chain) throws IOException {
            x.a_2 builder = chain.a().g();
            HashSet<String> preferences =
                    (HashSet<String>)
                            PreferenceManager.getDefaultSharedPreferences(context).getStringSet("PREF_COOKIES", new HashSet<String>());

            for (String cookie : preferences) {
                builder.b("Cookie", cookie);
            }

            return chain.a(builder.a());
        }
    }
}
