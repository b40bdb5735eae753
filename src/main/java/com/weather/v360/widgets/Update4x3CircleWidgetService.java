/*
 * Keeps the 4x3 circle widgets current with two background threads that a started service creates
 * once and wakes on each later start. The clock thread redraws every widget of the provider, about
 * every 10 seconds while the home screen shows and once per minute change otherwise, and ends when
 * the screen is off. The weather thread refreshes the active cities in the database once the
 * stored update time plus the configured interval has passed. It then posts one runnable per
 * widget that fetches that widget's weather, saves it in the widget's prefs and redraws it. Both
 * threads share static locks, thread references and cached widget-id arrays with onStartCommand.
 */
package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.object.CityDetail;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.widgets.base.BaseWidgetThread;
import com.weather.v360.yahoo.WeatherApi;
import com.weather.v360.yahoo.WeatherApp;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class Update4x3CircleWidgetService  extends Service {
	private static String TAG = "Update4x3CircleWidgetService";

	/**
	 * Set in onCreate and used by the worker threads and response callbacks to broadcast, post
	 * updates and reach the application, so they depend on onCreate having run first.
	 */
	private static Update4x3CircleWidgetService instance = null;
	/**
	 * Volley queue created in onCreate and stopped in onDestroy; every weather request from the
	 * update runnables goes through it.
	 */
	private RequestQueue requestQueue;

	// Current state of the clock thread
	private static final Object clockLock = new Object();
	/**
	 * Null means no clock thread is running; the thread sets it back to null under clockLock when
	 * the screen turns off, so the next start builds a fresh one.
	 */
	private static Circle4x3ClockThread clockThread = null;

	// Current state of the weather thread
	private static final Object weatherLock = new Object();
	/**
	 * Only onStartCommand assigns it, so once created the same weather thread is woken on every
	 * later start.
	 */
	private static Circle4x3WeatherThread weatherThread = null;

	// Widget ids for the clock widget
	private static int[] clockWidgetIds = null;

	// Widget ids for the weather widget
	private static int[] weatherWidgetIds = null;

	/**
	 * Shared handler that receives each per-widget update runnable, so the weather request starts
	 * on the handler's thread rather than on the weather worker thread.
	 */
	private static final Handler handler = new Handler();

	/**
	 * Overwritten from the setting_wea_update_interval preference on each weather pass; the 30
	 * holds only until the first pass.
	 */
	private static int updateIntervalMinutes = 30;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		requestQueue = Volley.newRequestQueue(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Clearing the cached ids makes the next pass of each thread ask AppWidgetManager again,
		// so widgets added or removed since the last start are picked up.
		synchronized (clockLock) {
			clockWidgetIds = null;
			if (clockThread == null) {
				clockThread = new Circle4x3ClockThread((WeatherApp) getApplicationContext());
				clockThread.start();
			} else {
				clockThread.wakeUp();
			}
		}

		synchronized (weatherLock) {
			weatherWidgetIds = null;
			if (weatherThread == null) {
				weatherThread = new Circle4x3WeatherThread((WeatherApp) getApplicationContext());
				weatherThread.start();
			} else {
				weatherThread.wakeUp();
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and restarts or wakes the threads.
		return START_STICKY;
	}

	/**
	 * One runnable is posted per widget id; posting rather than running it here moves the request
	 * off the calling worker thread.
	 */
	private void enqueueWidgetUpdate(ClockWidgetPrefs prefs) {
		handler.post(new Circle4x3UpdateRunnable(prefs));
	}

	private static class Circle4x3ClockThread extends BaseWidgetThread {
		private WeatherApp app;
		private AppWidgetManager widgetManager;
		/**
		 * Seconds between home-screen checks while away from home: grows by 5 each pass up to 60
		 * and resets to 0 at home.
		 */
		private int retryDelay = 0;
		/**
		 * Minute index of the last pass away from home; 0 means none yet, so the first pass away
		 * only records the minute and does not redraw.
		 */
		private long lastMinute;

		public Circle4x3ClockThread(WeatherApp app) {
			super("ClockThread");
			this.app = app;
			widgetManager = AppWidgetManager.getInstance(this.app);
			lastMinute = 0;
		}

		@Override
		protected void runIteration() {
			long now = System.currentTimeMillis();
			boolean needUpdate = false;
			long waitDelay = 0;

			// now check if we're still turned on
			if (!app.isScreenOn()) {
				SdkCore.log(TAG, "loop, screen on=>off, stopping");
				// Stopping and clearing the reference together under clockLock lets the next
				// onStartCommand see null and start a new thread; waitDelay stays 0, so no wait is
				// scheduled.
				synchronized (clockLock) {
					requestStop();
					clockThread = null;
				}
			}

			else {
				// on the home screen: refresh now and check again shortly
				if (this.app.isOnHomeScreen()) {
					retryDelay = 0;
					lastMinute = 0;
					waitDelay = 10000;
					needUpdate = true;
				}

				// otherwise back off, but refresh when the minute changes
				else {
					// Caps the back-off at 60 seconds: 55 becomes 60 and stays there.
					if (retryDelay < 60) {
						retryDelay += 5;
					}

					SdkCore.log(TAG, "loop, not home, wait " + Integer.toString(retryDelay));

					// Worked example: now = 125,000 ms gives thisMinute = 2 and toNextMinute =
					// 60,000 - 5,000 = 55,000 ms.
					long thisMinute = now / DateUtils.MINUTE_IN_MILLIS;
					long toNextMinute = (DateUtils.MINUTE_IN_MILLIS - (now - thisMinute * DateUtils.MINUTE_IN_MILLIS));
					waitDelay = toNextMinute;

					if (lastMinute == 0) {
						lastMinute = thisMinute;
					} else if (lastMinute != thisMinute) {
						lastMinute = thisMinute;
						needUpdate = true;
					}

					// if we're guarantee'd to next minute, just wait for next minute
					if (toNextMinute < retryDelay * 1000) {
						SdkCore.log(TAG, "minute wait: " + Long.toString(toNextMinute));
					}

					// otherwise, we need to wait between checking if we're home
					else {
						waitDelay = retryDelay * 1000;
					}
				}

				// A null widgetManager skips drawing but still schedules the next wait.
				if (needUpdate && widgetManager != null) {
					int[] ids;
					// The first non-null lookup, even an empty array, is stored and reused on
					// later passes until the next start command.
					synchronized (clockLock) {
						ids = Update4x3CircleWidgetService.clockWidgetIds;
					}

					if (ids == null) {
						ids = widgetManager.getAppWidgetIds(new ComponentName(app, MyCircle4x3WidgetProvider.class));
						if (ids != null) {
							synchronized (clockLock) {
								Update4x3CircleWidgetService.clockWidgetIds = ids;
							}
						}
					}

					// All ids are redrawn in one call; an empty array draws nothing.
					if (ids != null && ids.length > 0) {
						app.updateCircle4x3Widgets(widgetManager, ids);
					}
				}

				if (waitDelay > 0) {
					// Subtracting the time this pass took keeps the cadence: a 10,000 ms plan and
					// a 300 ms pass wait 9,700 ms.
					waitDelay = waitDelay - (System.currentTimeMillis() - now);

					SdkCore.log(TAG, "Clock waitNext: " + Long.toString(waitDelay));

					waitNext(waitDelay);
				}

			}
		}
	}

	private static class Circle4x3WeatherThread extends BaseWidgetThread {

		private WeatherApp app;
		private AppWidgetManager widgetManager;
		private long lastRun;
		/**
		 * Static and reassigned by each new weather thread; holds the default shared preferences
		 * with the interval and the last database update time.
		 */
		public static SharedPreferences prefs;

		private int pendingCount = 0;


		public Circle4x3WeatherThread(WeatherApp app) {
			super("WeatherThread");
			this.app = app;
			widgetManager = AppWidgetManager.getInstance(this.app);
			lastRun = 0;
			prefs = PreferenceManager.getDefaultSharedPreferences(app);
			SdkCore.log(TAG, "WeatherThread construct");
		}

		@Override
		protected void runIteration() {

			SdkCore.log(TAG, "needUpdateDB Service --- Update weather to DB !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

			// The interval is stored as a string; the parsed value also sets the static field that
			// sizes this pass's wait.
			updateIntervalMinutes = Integer.parseInt(prefs.getString("setting_wea_update_interval", "15")); //15 minutes as default
			SdkCore.log(TAG, "got intervalUpdateWeather:" + updateIntervalMinutes);

			String lastUpdate = prefs.getString("KEY_LAST_UPDATE",""); //get last update date

			boolean needUpdateDB = false;
			Calendar calendarLastUpdate = Calendar.getInstance();
			// An empty last-update string means no refresh is recorded yet, so the database is
			// refreshed now.
			if(lastUpdate.length()>0) {
				try {
					// Due time is last update plus the interval: a last update at 10:00 with 15
					// minutes gives 10:15, so a pass at 10:16 refreshes and one at 10:10 does not.
					// If parsing fails the calendar keeps the current time with no interval added.
					calendarLastUpdate.setTime(CityDetail.dateFormatLastUpdate.parse(lastUpdate));
					calendarLastUpdate.add(Calendar.MINUTE, updateIntervalMinutes);

				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar calendarCurTime = Calendar.getInstance();

				SdkCore.log("calendarCurTime" + CityDetail.dateFormatLastUpdate.format(calendarCurTime.getTime()));
				SdkCore.log("calendarLastUpdate"+ CityDetail.dateFormatLastUpdate.format(calendarLastUpdate.getTime()));

				needUpdateDB = calendarCurTime.after(calendarLastUpdate);
			} else {
				needUpdateDB = true;
			}

			if(needUpdateDB) {//Update Database
				SdkCore.log("needUpdateDB", "Update weather to DB !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				CityDatabaseHelper cityDB = CityDatabaseHelper.getInstance(this.app);
				ArrayList<CityDetail> listCities = cityDB.getActiveCities();
				// A null or empty city list skips the loop, yet the timestamp and broadcast below
				// still follow.
				if (listCities != null && listCities.size() > 0) {
					for(int i = 0; i < listCities.size(); i++) {
						CityDetail city = listCities.get(i);
						city.updateWeather(this.app,1);
					}
				}

				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("KEY_LAST_UPDATE",CityDetail.dateFormatLastUpdate.format(Calendar.getInstance().getTime())); //update last update date
				// commit writes synchronously, so the new time is stored before the broadcast goes
				// out through the static instance.
				editor.commit();

				Intent intent = new Intent(AppConfig.ACTION_NOTIFICATION);
				instance.sendBroadcast(intent);

			}

			long now = System.currentTimeMillis();
			SdkCore.log("runIteration");
			// The next pass is one interval after this one began: 15 minutes gives 900,000 ms,
			// less the time this pass spent.
			long waitDelay = (updateIntervalMinutes * 60 * 1000);

			if (widgetManager != null){
				SdkCore.log("needUpdate weather");
				int[] ids;
				synchronized (weatherLock) {
					ids = Update4x3CircleWidgetService.weatherWidgetIds;
				}

				if (ids == null) {
					ids = widgetManager.getAppWidgetIds(new ComponentName(app, MyCircle4x3WidgetProvider.class));
					if (ids != null) {
						synchronized (weatherLock) {
							Update4x3CircleWidgetService.weatherWidgetIds = ids;
						}
					}
				}

				if (ids != null && ids.length > 0) {
					SdkCore.log("ids.length " + ids.length);
					for (int i = 0; i < ids.length; i++) {
						SdkCore.log("pref  " + ids[i]);
						// Each widget gets its own prefs and runnable, so each fetches weather for
						// its own location.
						ClockWidgetPrefs widgetPrefs = app.getWidgetPrefs(ids[i]);
						instance.enqueueWidgetUpdate(widgetPrefs);
					}
				}
			}

			if (waitDelay > 0) {
				waitDelay = waitDelay - (System.currentTimeMillis() - now);

				SdkCore.log(TAG, "Weather waitNext: " + Long.toString(waitDelay));

				waitNext(waitDelay);
			}
		}
	}

	private class Circle4x3UpdateRunnable implements Runnable {
		ClockWidgetPrefs prefs;

		public Circle4x3UpdateRunnable(ClockWidgetPrefs prefs) {
			this.prefs = prefs;
		}

		@Override
		public void run() {

			// A widget without a location sends no request and keeps its shown weather.
			String woeid = prefs.getWoeidLocation();

			if (woeid != null) {
				// get weather data
				WeatherApi.requestWeather(woeid, "f", requestQueue, new WeatherApi.WeatherResponseListener() {
					@Override
					public void onWeatherResponse(WeatherInfo weatherInfo) {
						// The weather is saved as JSON under last_weather before the redraw, and
						// only this widget's id is redrawn; a null result leaves the stored
						// weather unchanged.
						if (weatherInfo != null && prefs != null) {
							SdkCore.log("service gotWeatherInfo 1111111");

							final Gson gson = new Gson();
							SdkCore.log("put : " + prefs.getWidgetId() + " ---- " + gson.toJson(weatherInfo, WeatherInfo.class));
							prefs.putStringPref("last_weather", gson.toJson(weatherInfo, WeatherInfo.class));

							WeatherApp weatherApp = (WeatherApp) instance.getApplication();
							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(weatherApp);
							SdkCore.log("service gotWeatherInfo 222222");
							weatherApp.updateCircle4x3Widget(appWidgetManager, prefs.getWidgetId());
						} else if (weatherInfo == null) {
							SdkCore.log("service weatherInfo");
						} else {
							SdkCore.log("service pref");
						}
					}
				});
			}
		}
	}
}
