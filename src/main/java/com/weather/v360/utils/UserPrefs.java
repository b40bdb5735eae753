/*
 * Lazily created singleton that wraps PrefsHelper with typed getters and setters for the download
 * location, coordinates, localize code, download-settings folder, user city and country.
 */
package com.weather.v360.utils;

import android.content.Context;

import com.selnedor.lib.PrefsHelper;
import com.selnedor.lib.SdkCore;

public class UserPrefs {

    private static UserPrefs instance;
    PrefsHelper prefs;
    private static Context appContext;

    private void initPrefs() {
        this.prefs = new PrefsHelper(appContext);
    }

    /**
     * Only the first caller's context is kept and used to build PrefsHelper; later calls get the
     * same instance whatever context they pass.
     */
    public static UserPrefs getInstance(Context appContext) {
        if (instance == null) {
            instance = new UserPrefs();
            UserPrefs.appContext = appContext;
            instance.initPrefs();
        }
        return instance;
    }

    public String getDownloadLocation() {
        // Returns an empty string when unset, which DownloadFolder treats as not matching the
        // downloads directory.
        return prefs.getString("KEY_DOWNLOAD_LOCATION", "");
    }

    public String getLatLng() {
        return prefs.getString("KEY_USER_LAT_LNG", "");
    }

    public void setLatLng(String latLng) {
        prefs.putString("KEY_USER_LAT_LNG", latLng);
    }

    public String getUserLocalize() {
        return prefs.getString("KEY_USER_LOCALIZE", "");
    }

    public void setUserLocalize(String city) {
        prefs.putString("KEY_USER_LOCALIZE", city);
    }

    public String getFolderDownloadSettings() {
        // Unlike the other getters, this falls back to a fixed folder path instead of an empty
        // string.
        return prefs.getString("KEY_FOLDER_DOWLNLOAD_SETTINGS", "BitBrowser/Config");
    }

    public void setFolderDownloadSettings(String folder) {
        prefs.putString("KEY_FOLDER_DOWLNLOAD_SETTINGS", folder);
    }

    public String getUserCity() {
        return prefs.getString("KEY_USER_CITY", "");
    }

    public void setUserCity(String city) {
        SdkCore.log("setUserCity:"+city);
        prefs.putString("KEY_USER_CITY", city);
    }

    public void setUserCountry(String country) {
        SdkCore.log("setUserCountry:"+country);
        prefs.putString("KEY_USER_COUNTRY", country);
    }
}
