/*
 * Holds app-wide static settings that other classes read and write directly: a shared city list,
 * refresh counters, a photo folder, service base URLs, a preference key and a token list.
 */
package com.weather.v360.utils;

import com.weather.v360.object.CityDetail;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppConfig {

    public static List<CityDetail> cities = new ArrayList<>();
    public static int refreshCityCount = 0;
    public static int refreshedCityCount = 0;
    public static String photoFolder = "DCIM/Weather360Live";
    public static  String ACTION_NOTIFICATION = "com.student.studio.app.weather.NOTIFICATION";
    public static String yqlBaseUrl = "https://query.yahooapis.com/";
    public static String ipLookupUrl = "http://ip-api.com/json/";
    public static String photoBaseUrl = "http://i958.photobucket.com/albums/ae67/sampleuser/AppData/weather/";


    public static boolean sessionFlag = false;
    /**
     * Built once when the class loads, from the library's base path, so a later change to that
     * base path does not change this value.
     */
    public static String dataFilePath = com.selnedor.lib.LibConfig.basePath + "mdata_1.xml";



    public static String lastRateShownKey = "KEY_LAST_TIME_SHOW_RATE";

    public static List<String> tokens = new LinkedList<>();

    static {
        tokens.add("YOUR_TOKEN_HERE");
    }
}
