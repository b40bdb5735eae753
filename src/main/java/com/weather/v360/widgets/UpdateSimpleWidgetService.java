package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.yahoo.WeatherApi;
import com.weather.v360.yahoo.WeatherApp;

/**
 * One-shot service. Each start queues a weather fetch for every simple widget, and the service
 * stops itself once every fetch has answered.
 */
public class UpdateSimpleWidgetService extends Service {

	private static UpdateSimpleWidgetService instance = null;

	// Handler used to post widget weather updates
	private static final Handler handler = new Handler();
	private RequestQueue requestQueue;

	private static boolean active = true;
	/**
	 * Static count of fetches still waiting for a response. Every runnable shares it, each
	 * start adds to it, and onCreate resets it.
	 */
	private static int pendingCount = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		pendingCount = 0;
	}

	@Override
	public void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(instance);
			if(instance != null){

				int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(instance, MySimpleWidgetProvider.class));
				// Added before any fetch is posted, so the count is complete before the first
				// response arrives and still holds the fetches of an earlier start.
				pendingCount += ids.length;
				for( int i=0; i <ids.length; i++) {
					SdkCore.log("pref  " + ids[i]);
					ClockWidgetPrefs prefs = ((WeatherApp) instance.getApplication()).getWidgetPrefs(ids[i]);
					instance.enqueueWidgetUpdate(prefs);
				}
				// With no widgets and no fetch pending nothing would answer, so it stops now.
				if (pendingCount == 0) {
					stopSelf();
				}
			}

		return Service.START_STICKY;
	}

	private void enqueueWidgetUpdate(ClockWidgetPrefs prefs) {
		handler.post(new SimpleUpdateRunnable(prefs));
	}

	/**
	 * Fetches one widget's weather, stores it as JSON under "last_weather", and redraws only that
	 * widget.
	 */
	private class SimpleUpdateRunnable implements Runnable {
		ClockWidgetPrefs prefs;

		public SimpleUpdateRunnable(ClockWidgetPrefs prefs) {
			this.prefs = prefs;
		}

		@Override
		public void run() {

			String woeid = prefs.getWoeidLocation();

			if (woeid != null) {
				// get weather data
				WeatherApi.requestWeather(woeid, "f", requestQueue, new WeatherApi.WeatherResponseListener() {
					@Override
					public void onWeatherResponse(WeatherInfo weatherInfo) {
						if (weatherInfo != null && prefs != null) {
							SdkCore.log("service gotWeatherInfo 1111111");

							final Gson gson = new Gson();
							SdkCore.log("put : " + prefs.getWidgetId() + " ---- " + gson.toJson(weatherInfo, WeatherInfo.class));
							prefs.putStringPref("last_weather", gson.toJson(weatherInfo, WeatherInfo.class));

							WeatherApp weatherApp = (WeatherApp) instance.getApplication();
							AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(weatherApp);
							weatherApp.updateSimpleWidgets(appWidgetManager, new int []{prefs.getWidgetId()});
						} else if (weatherInfo == null) {
							SdkCore.log("service weatherInfo");
						} else {
							SdkCore.log("service pref");
						}
						// Counted whether or not data came back, so a failed fetch still lets the
						// service stop.
						pendingCount--;

						if( pendingCount == 0) {
							instance.stopSelf();
						}
					}
				});
			} else {
				// A widget with no location sends no request but is still counted as answered.
				pendingCount--;
				if (pendingCount == 0) {
					instance.stopSelf();
				}
			}
		}
	}
}
