/*
 * Tests call pointAppAtStandIn and resetCityDatabase at their start, before anything reads these
 * statics. Apart from starting the server, both only assign static fields, so repeated calls just
 * assign them again.
 */
package com.weather.v360;

import com.selnedor.lib.service.SsaService;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.utils.AppConfig;

import java.lang.reflect.Field;

import stubs.server.StubServer;

/**
 * What the tests share: the stand-in server with the app's addresses pointing at it, and a fresh
 * city database for each test's new application.
 */
public class StandIn {

    /**
     * Starts the stand-in server once and points every outside address the app uses at it, before
     * AdDefaults reads SsaService's hosts.
     */
    public static String pointAppAtStandIn() throws Exception {
        String url = StubServer.start();
        AppConfig.yqlBaseUrl = url;
        AppConfig.ipLookupUrl = url + "json/";
        AppConfig.photoBaseUrl = url + "weather/";
        String host = url.substring("http://".length(), url.length() - 1);
        SsaService.httpsScheme = "http:";
        SsaService.githubHost = host;
        SsaService.serverHost = host;
        return url;
    }

    /**
     * Drops the process-wide database helper, so the next getInstance opens this test's copy, and
     * the pager's process-wide city list, as a new process would.
     */
    public static void resetCityDatabase() throws Exception {
        AppConfig.cities.clear();
        for (String name : new String[]{"instance", "database"}) {
            // Reflection is used because the fields are private statics. Nulling both makes
            // getInstance build a new helper and database for the current application.
            Field field = CityDatabaseHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
