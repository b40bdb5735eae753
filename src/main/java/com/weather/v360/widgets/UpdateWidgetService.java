/*
 * Background service that keeps the home-screen widgets current with two looping threads held in
 * static fields. resume() and onStartCommand start or wake them. ClockThread redraws the main,
 * 4x2, circle 4x3 and forecast widget groups while the screen is on, and stops itself when the
 * screen goes off. WeatherThread reads the update settings from the default SharedPreferences,
 * refreshes active cities from the database when the interval has passed and the network settings
 * allow it, broadcasts ACTION_NOTIFICATION and redraws every widget group. updateAllWidgets is the
 * redraw path both threads share, and refreshWidgets redraws only the main widgets on demand.
 */
package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnedor.lib.SdkCore;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.object.CityDetail;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.NetworkUtils;
import com.weather.v360.widgets.base.BaseWidgetThread;
import com.weather.v360.yahoo.WeatherApp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class UpdateWidgetService extends Service {
    private static String TAG = UpdateWidgetService.class.getSimpleName();

    /**
     * clockLock is held wherever clockThread is created or cleared. widgetLock is held when
     * onStartCommand creates weatherThread and when refreshWidgets writes the id arrays.
     */
    private static final Object clockLock = new Object();
    private static final Object widgetLock = new Object();
    private static int[] widgetIds = null;
    private static int[] cachedWidgetIds = null;
    private static final Handler handler = new Handler();

    private RequestQueue requestQueue;
    /**
     * Set in onCreate and used as the Context by refreshWidgets and by WeatherThread's broadcasts.
     */
    private static UpdateWidgetService instance;
    private static ClockThread clockThread;
    private static WeatherThread weatherThread;

    /**
     * These hold defaults until WeatherThread first reads the preferences. updateIntervalMinutes
     * also sets how long WeatherThread waits between iterations.
     */
    private static int updateIntervalMinutes = 30;
    private static boolean updateOnWifi = false;
    private static boolean updateOnRoaming = true;
    private static boolean nightstandMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // Stops the Volley queue created in onCreate, so no queued requests run after the service
        // is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent argIntent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    /**
     * With no clock thread, this starts the service, and its onStartCommand then creates both
     * threads. Otherwise it wakes the existing clock thread and, if one exists, the weather
     * thread.
     */
    public static void resume(Context context, int[] argWidgetIds) {
        ClockThread clockThreadLocal;
        synchronized (clockLock) {
            // The field is copied under the lock and used outside it, so wakeUp is never called
            // while holding clockLock.
            clockThreadLocal = clockThread;
        }
        if (clockThreadLocal == null) {
            context.startService(new Intent(context, UpdateWidgetService.class));
        }
        else {
            clockThreadLocal.wakeUp();
        }
        SdkCore.log("start service");

        // A missing weather thread is not created here; only onStartCommand creates it.
        WeatherThread weatherThreadLocal = weatherThread;
        if (weatherThreadLocal != null) {
            SdkCore.log("WeatherThread oke, start service continuos");
            weatherThreadLocal.wakeUp();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command either creates a thread or wakes the running one, all under the lock,
        // so repeated starts do not launch a second clock thread.
        synchronized (clockLock) {
            if (clockThread == null) {
                clockThread = new ClockThread((WeatherApp) getApplicationContext());
                clockThread.start();
            }
            else {
                clockThread.wakeUp();
            }
        }

        synchronized (widgetLock) {
            if (weatherThread == null) {
                weatherThread = new WeatherThread((WeatherApp) getApplicationContext());
                weatherThread.start();
            }
            else {
                weatherThread.wakeUp();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which rebuilds
        // the threads through onStartCommand.
        return START_STICKY;
    }

    /**
     * Redraws only MyWidgetProvider widgets and records their ids in both arrays. It does nothing
     * until onCreate has set instance.
     */
    public static void refreshWidgets() {
        if (instance != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(instance);
            int[] currentWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
                    instance, MyWidgetProvider.class));
            if (currentWidgetIds != null) {
                synchronized (widgetLock) {
                    widgetIds = cachedWidgetIds = currentWidgetIds;
                }
                WeatherApp application = (WeatherApp) instance.getApplication();
                application.updateMainWidgets(appWidgetManager, currentWidgetIds);
            }
        }
    }

    /**
     * With forClock false, all seven widget groups are redrawn. With forClock true, the 3x2,
     * simple 2x1 and simple groups are skipped. A group is redrawn only when it has at least one
     * placed widget id.
     */
    private static void updateAllWidgets(WeatherApp application, AppWidgetManager appWidgetManager, boolean forClock) {
        if (!forClock) {
            int[] idsWidget3x2 =
                    appWidgetManager.getAppWidgetIds(new ComponentName(application, My3x2WidgetProvider.class));
            if (idsWidget3x2 != null && idsWidget3x2.length > 0) {
                SdkCore.log("idsWidget3x2.length " + idsWidget3x2.length);
                application.update3x2Widgets(appWidgetManager, idsWidget3x2);
            }

            int[] idsSimple2x1 =
                    appWidgetManager.getAppWidgetIds(new ComponentName(application,
                            MySimple2x1WidgetProvider.class));
            if (idsSimple2x1 != null && idsSimple2x1.length > 0) {
                SdkCore.log("idsSimple2x1.length " + idsSimple2x1.length);
                application.updateSimple2x1Widgets(appWidgetManager, idsSimple2x1);
            }

            int[] idsSimple =
                    appWidgetManager.getAppWidgetIds(new ComponentName(application,
                            MySimpleWidgetProvider.class));
            if (idsSimple != null && idsSimple.length > 0) {
                SdkCore.log("ids.length " + idsSimple.length);
                application.updateSimpleWidgets(appWidgetManager, idsSimple);
            }
        }

        int[] idsMainWidget =
                appWidgetManager.getAppWidgetIds(new ComponentName(application,
                        MyWidgetProvider.class));
        if (idsMainWidget != null && idsMainWidget.length > 0) {
            SdkCore.log("ids.length " + idsMainWidget.length);
            application.updateMainWidgets(appWidgetManager, idsMainWidget);
        }

        int[] idsWidget4x2 =
                appWidgetManager.getAppWidgetIds(new ComponentName(application,
                        My4x2WidgetProvider.class));
        if (idsWidget4x2 != null && idsWidget4x2.length > 0) {
            SdkCore.log("idsWidget4x2.length " + idsWidget4x2.length);
            application.update4x2Widgets(appWidgetManager, idsWidget4x2);
        }

        int[] idsCircleWidget4x3 =
                appWidgetManager.getAppWidgetIds(new ComponentName(application, MyCircle4x3WidgetProvider.class));
        if (idsCircleWidget4x3 != null && idsCircleWidget4x3.length > 0) {
            SdkCore.log("idsCircleWidget4x3.length " + idsCircleWidget4x3.length);
            application.updateCircle4x3Widgets(appWidgetManager, idsCircleWidget4x3);
        }

        int[] idsForecastWidget =
                appWidgetManager.getAppWidgetIds(new ComponentName(application, MyForecastWidgetProvider.class));
        if (idsForecastWidget != null && idsForecastWidget.length > 0) {
            SdkCore.log("idsForcastWidget.length " + idsForecastWidget.length);
            application.updateForecastWidgets(appWidgetManager, idsForecastWidget);
        }
    }

    /**
     * Each runIteration decides whether to redraw, then hands the remaining wait to waitNext from
     * BaseWidgetThread.
     */
    private static class ClockThread extends BaseWidgetThread {
        /**
         * Grows by 5 on each iteration off the home screen, capped at 60, and resets to 0 on the
         * home screen.
         */
        private int backoffSeconds = 0;
        private WeatherApp app;
        private AppWidgetManager widgetManager;
        /**
         * Minute index (epoch millis divided by 60000) seen on the last off-home iteration; 0
         * means none has been seen yet.
         */
        private long lastMinute;

        public ClockThread(WeatherApp application) {
            super("ClockThread");

            app = application;
            widgetManager = AppWidgetManager.getInstance(app);
            lastMinute = 0;
        }

        @Override
        protected void runIteration() {
            long start = System.currentTimeMillis();

            boolean didUpdate = false;
            // When the screen is off, the thread stops and clears the static field under
            // clockLock, so the next resume or start command creates a fresh thread.
            if (!app.isScreenOn()) {
                SdkCore.logWithTag(TAG, "loop, screen on=>off, stopping");
                synchronized (clockLock) {
                    requestStop();
                    clockThread = null;
                }
            }
            else {
                long waitNext;

                // On the home screen, widgets are redrawn on every iteration, about every 10
                // seconds, and the off-home backoff and minute state are reset.
                if (app.isOnHomeScreen()) {
                    backoffSeconds = 0;
                    didUpdate = true;
                    lastMinute = 0;
                    waitNext = 10 * 1000;
                }
                else {
                    // The check comes before the add, so the sequence is 5, 10, …, 55, 60, and it
                    // then stays at 60.
                    if (backoffSeconds < 60) backoffSeconds += 5;

                    SdkCore.logWithTag(TAG, "loop, not home, wait " + Integer.toString(backoffSeconds));
                    // Example: start = 125000 ms gives currentMinute 2 and waitNext = 60000 -
                    // (125000 - 120000) = 55000 ms.
                    long currentMinute = start / DateUtils.MINUTE_IN_MILLIS;
                    // time left until the next full minute
                    waitNext = DateUtils.MINUTE_IN_MILLIS - (start - currentMinute * DateUtils.MINUTE_IN_MILLIS);
                    // The first off-home iteration only records the minute. Later iterations
                    // redraw once each time the minute index changes.
                    if (lastMinute == 0L) {
                        lastMinute = currentMinute;
                    }
                    else {
                        if (lastMinute != currentMinute) {
                            lastMinute = currentMinute;
                            didUpdate = true;
                        }
                    }
                    long backOffWait =
                            backoffSeconds * 1000;
                    // The shorter of the two waits is kept. For example, a 10 s backoff with 55 s
                    // left to the minute waits 10 s, while a 60 s backoff waits 55 s.
                    if (waitNext < backOffWait) {
                        SdkCore.logWithTag(TAG, "minute wait: " + Long.toString(waitNext));
                    }
                    else {
                        waitNext = backOffWait;
                    }
                }

                if (didUpdate && widgetManager != null) {
                    // A clock redraw leaves out the three groups that only the weather thread
                    // redraws.
                    updateAllWidgets(app, widgetManager, true);
                }

                if (waitNext > 0L) {
                    long now = System.currentTimeMillis();
                    // Time spent redrawing is subtracted from the wait. For example, a 10000 ms
                    // wait after 300 ms of work leaves 9700 ms.
                    waitNext -= now - start;
                    SdkCore.logWithTag(TAG, "Clock waitNext: " + Long.toString(waitNext));
                    waitNext(waitNext);
                }
            }
        }
    }

    private static class WeatherThread extends BaseWidgetThread {
        private int pollCount = 0;
        private WeatherApp app;
        private AppWidgetManager widgetManager;
        private long lastRun;
        /**
         * Static, so each new WeatherThread replaces it; runIteration reads every setting from it.
         */
        public static SharedPreferences prefs;
        public WeatherThread(WeatherApp theApp) {
            super("WeatherThread");
            app = theApp;
            widgetManager = AppWidgetManager.getInstance(app);
            lastRun = 0;
            prefs = PreferenceManager.getDefaultSharedPreferences(app);
            SdkCore.log("WeatherThread");
        }

        @Override
        protected void runIteration() {
            // A type of 0 or above is taken as a usable connection; otherwise, or on mobile data
            // with Wi-Fi only set, or roaming with roaming updates off, no data refresh is done,
            // but the broadcast and widget redraw below still run.
            int networkType=NetworkUtils.getNetworkType(app);
            boolean roaming = NetworkUtils.isRoaming(app);
            //check avaiable or not
            if(networkType>=0)
            {
                    SdkCore.logWithTag("needUpdateDB", "runIteration Service -start check need Update new weather info to DB !!!!!!!!!!!!!!!!!!!!!!!");
                    //process new update
                    updateIntervalMinutes = Integer.parseInt(prefs.getString("setting_wea_update_interval", "15"));
                    SdkCore.log("got intervalUpdateWeather:" + updateIntervalMinutes);
                    // Nightstand mode defaults to on when the setting is absent.
                    nightstandMode = prefs.getBoolean("setting_wea_nighstand_mode", true);
                    updateOnWifi = prefs.getBoolean("setting_wea_update_wifi", false);
                    updateOnRoaming = prefs.getBoolean("setting_wea_update_roaming", true);

                    //check conditional
                    String lastUpdate = prefs.getString("KEY_LAST_UPDATE", "");
                    boolean needUpdate = false;
                    Calendar calendarLastUpdate = Calendar.getInstance();
                    // An empty last-update value, as before the first refresh, forces an update.
                    if (lastUpdate.length() > 0) {
                        try {
                            // The due time is the last update plus the interval. If parsing
                            // throws, the interval is not added and the calendar keeps the time it
                            // was created with.
                            calendarLastUpdate.setTime(CityDetail.dateFormatLastUpdate.parse(lastUpdate));
                            calendarLastUpdate.add(Calendar.MINUTE, updateIntervalMinutes);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                        Calendar calendarCurTime = Calendar.getInstance();
                        SdkCore.log("calendarCurTime" + CityDetail.dateFormatLastUpdate.format(calendarCurTime.getTime()));
                        SdkCore.log("calendarLastUpdate" + CityDetail.dateFormatLastUpdate.format(calendarLastUpdate.getTime()));
                        // Example: last update 10:00 with a 15-minute interval is due after 10:15,
                        // so at 10:16 a refresh is needed unless nightstand mode applies.
                        if (calendarCurTime.after(calendarLastUpdate)) {
                            //DO UPDATE
                            needUpdate = true;
                            //check nightstand
                            if (nightstandMode) {
                                // Nightstand mode blocks refreshes from 00:00 through 05:59, since
                                // HOUR_OF_DAY 5 covers the whole fifth hour.
                                if (calendarCurTime.get(Calendar.HOUR_OF_DAY) >= 0 && calendarCurTime.get(Calendar.HOUR_OF_DAY) <= 5) {
                                    needUpdate = false;
                                }
                            }
                        }
                    } else {
                        //DO UPDATE
                        needUpdate = true;
                    }

                    // With Wi-Fi only on, a non-Wi-Fi network type skips the refresh. With roaming
                    // updates off, any roaming connection skips it.
                    if (needUpdate && (!updateOnWifi || networkType == NetworkUtils.TYPE_WIFI) && (updateOnRoaming || !roaming)) {
                        SdkCore.logWithTag(TAG, "Interval Update new weather info to DB !!!!!!!!!!!!!!!!!!!!");
                        SdkCore.logWithTag(TAG, "LOAD city list to update");
                        CityDatabaseHelper dbhelper = CityDatabaseHelper.getInstance(app);
                        ArrayList<CityDetail> activeCities = dbhelper.getActiveCities();
                        if (activeCities != null && activeCities.size() > 0) {
                            for (int i = 0; i < activeCities.size(); i++) {
                                CityDetail city = activeCities.get(i);
                                city.updateWeather(app, 1);
                            }
                        }
                        //update value last update to preference
                        SharedPreferences.Editor editor = prefs.edit();
                        // The timestamp is written only after every active city has been
                        // processed, and commit writes it synchronously, so the next iteration's
                        // due check sees it.
                        editor.putString("KEY_LAST_UPDATE", CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime()));
                        editor.commit();

                        //NOTIFY TO APP
                        Intent intent = new Intent(AppConfig.ACTION_NOTIFICATION);
                        // Marks a completed refresh. The same action is broadcast again below on
                        // every iteration.
                        instance.sendBroadcast(intent);
                        SdkCore.logWithTag(TAG, "Completed update weather info");
                    }
            }
            //notify to update Widget app
            Intent intent = new Intent(AppConfig.ACTION_NOTIFICATION);
            instance.sendBroadcast(intent);


            long start = System.currentTimeMillis();
            SdkCore.log("runIteration");
            // Uses the default 30 or the parsed preference; for example, 15 minutes gives 900000
            // ms before the redraw time is subtracted.
            long waitNext = updateIntervalMinutes*60*1000;
            if (widgetManager != null) {
                // A full redraw, including the three groups the clock thread skips.
                updateAllWidgets(app, widgetManager, false);
            }
            if (waitNext > 0L) {
                long now = System.currentTimeMillis();
                waitNext -= now - start;
                SdkCore.logWithTag(TAG, "Weather waitNext: " + Long.toString(waitNext));
                waitNext(waitNext);
            }
        }

    }

}
