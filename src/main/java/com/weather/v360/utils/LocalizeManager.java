/*
 * Fetches a location-lookup JSON into a private app file and parses it into user preferences.
 * startLocalize waits the given delay on the supplied Handler, then downloads on a new thread with
 * this object as the FileDownloader callback. onDownloaded, still on that thread, reads the file
 * back and stores the country code, country, coordinates and city through UserPrefs and
 * PrefsHelper. The optional LocalizeCallback is told the outcome on that same background thread.
 */
package com.weather.v360.utils;

import android.content.Context;
import android.os.Handler;

import com.selnedor.lib.PrefsHelper;
import com.selnedor.lib.SdkCore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONObject;

public class LocalizeManager implements FileDownloader.DownloadCallback {

    LocalizeCallback callback;

    public void setCallback(LocalizeCallback callback) {
        this.callback = callback;
    }

    public interface LocalizeCallback {
        void onLocalizeResult(boolean result);
    }

    /**
     * Job name passed to FileDownloader and matched case-insensitively in onDownloaded to
     * recognise this download.
     */
    public static String jobLocalize = "JOB_LOCALIZE";
    private Context context = null;
    private Calendar calendar = Calendar.getInstance();
    PrefsHelper prefs;

    public LocalizeManager(Context context) {
        this.context = context;
        this.prefs = new PrefsHelper(this.context);
    }

    Handler handler;

    /**
     * The delay is in milliseconds, as postDelayed expects; the download itself always runs on a
     * new thread, since Android does not allow network access on the main thread.
     */
    public void startLocalize(Handler handler, String url, int delay, boolean force) {
        SdkCore.log("checkUserLocalize...");
        this.handler = handler;
        this.handler.postDelayed(new Runnable() {
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FileDownloader downloader = new FileDownloader();
                            downloader.setCallback(LocalizeManager.this);
                            // MODE_PRIVATE truncates any earlier file, so each run replaces the
                            // previous response; if opening the file fails, the download is
                            // skipped and no callback fires.
                            downloader.download(jobLocalize,
                                    url,
                                    context.openFileOutput(FileDownloader.localizeFileName, Context.MODE_PRIVATE));
                        } catch (FileNotFoundException e) {
                            SdkCore.logError(e);
                        }
                    }
                }).start();
            }
        }, delay);
    }

    @Override
    public void onDownloaded(String jobName) {
        // Only this manager's job starts parsing; other job names are ignored.
        if (jobName != null && jobName.equalsIgnoreCase(jobLocalize)) {
            loadLocalizeFile();
        }
    }

    private void loadLocalizeFile() {
        try {
            FileInputStream fis = null;
            try {
                fis = this.context.openFileInput(FileDownloader.localizeFileName);
            } catch (Exception e) {
                SdkCore.logError(e);
            }

            // A missing or empty file ends quietly without calling the callback.
            if (fis != null && fis.available() > 0) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                StringBuilder sb = new StringBuilder();

                String line = null;
                // Lines are joined with no separator, which keeps JSON valid because line breaks
                // there are only whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                fis.close();
                String content = sb.toString();
                SdkCore.log(content);

                if (content != null && content.length() != 0) {
                    JSONObject json = new JSONObject(content);
                    SdkCore.log(json.toString());

                    if (json.has("countryCode")) {
                        // The country code is stored in lower case, so "US" is saved as "us".
                        UserPrefs.getInstance(context).setUserLocalize(json.getString("countryCode").toLowerCase());
                        prefs.putString("KEY_USER_LOCALIZE", json.getString("countryCode").toLowerCase());
                    }

                    if (json.has("country")) {
                        UserPrefs.getInstance(context).setUserCountry(json.getString("country").toLowerCase());
                        prefs.putString("KEY_USER_CITY", json.getString("country").toLowerCase());
                    }

                    if (json.has("lat") && json.has("lon")) {
                        double lat = json.getDouble("lat");
                        double lon = json.getDouble("lon");
                        // Coordinates are stored as one "lat,lon" string, so 10.5 and -20.25 give
                        // "10.5,-20.25".
                        UserPrefs.getInstance(context).setLatLng(lat + "," + lon);
                    }

                    if (json.has("city")) {
                        String city = json.getString("city");
                        UserPrefs.getInstance(context).setUserCity(city);
                        prefs.putString("KEY_USER_CITY", city);
                    }

                    SdkCore.log(" UserCity === " + UserPrefs.getInstance(context).getUserCity());
                    SdkCore.log(" Localize === " + UserPrefs.getInstance(context).getUserLocalize());
                    SdkCore.log(" Lat, Lng === " + UserPrefs.getInstance(context).getLatLng());

                    // Success is reported only after a non-empty file has parsed; a JSON error or
                    // a non-numeric lat or lon jumps to the catch block, which reports false.
                    if(callback != null) {
                        callback.onLocalizeResult(true);
                    }
                }

            }

        } catch (Exception e) {
            try {
                SdkCore.logError(e);
            } catch (Exception e2) {
                SdkCore.logError(e2);
            }

            if(callback != null) {
                callback.onLocalizeResult(false);
            }
        }


    }
}
