/*
 * Keeps the forecast widgets current with two background threads that a started service creates
 * once and wakes on each later start. The clock thread redraws every forecast widget about once a
 * second while the home screen shows, once per minute change otherwise, and ends when the screen
 * is off. The weather thread posts one ForecastWidgetRefresher per widget on a shared handler
 * every updateIntervalMinutes, handing it the widget prefs, the service's Volley queue and the
 * service. Both threads share static locks, thread references and cached widget-id arrays with
 * onStartCommand.
 */
package com.weather.v360.widgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnedor.lib.SdkCore;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.widgets.base.BaseWidgetThread;
import com.weather.v360.yahoo.WeatherApp;
import com.weather.v360.yahoo.WeatherUpdater;

public class UpdateForcastWidgetService extends Service {
	private static boolean active = true;
	private static String TAG = "UpdateForcastWidgetService";

	// Service method references
	private static UpdateForcastWidgetService instance = null;
	/**
	 * Created in onCreate, stopped in onDestroy, and passed to every refresher for its requests.
	 */
	private RequestQueue requestQueue;
	private WeatherUpdater weatherUpdater = WeatherUpdater.getInstance();

	// Current state of the clock thread
	private static final Object clockLock = new Object();
	/**
	 * Null means no clock thread; the thread clears it under clockLock when the screen goes off,
	 * so the next start creates a new one.
	 */
	private static ForecastClockThread clockThread = null;

	// Current state of the weather thread
	private static final Object weatherLock = new Object();
	private static ForecastWeatherThread weatherThread = null;

	// Widget ids for the clock widget
	private static int[] clockWidgetIds = null;

	// Widget ids for the weather widget
	private static int[] weatherWidgetIds = null;

	// Handler used to post widget weather updates
	private static final Handler handler = new Handler();


	/**
	 * Nothing here changes it, so the weather thread waits 30 minutes, 1,800,000 ms, between
	 * passes.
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
		// Clearing the cached ids makes each thread's next pass ask AppWidgetManager again, so
		// widgets added since the last start are included.
		synchronized(clockLock) {
			clockWidgetIds = null;
			if (clockThread == null) {
				clockThread = new ForecastClockThread((WeatherApp) getApplicationContext());
				clockThread.start();
			} else {
				clockThread.wakeUp();
			}
		}
		
		synchronized(weatherLock) {
			weatherWidgetIds = null;
			if (weatherThread == null) {
				weatherThread = new ForecastWeatherThread((WeatherApp) getApplicationContext());
				weatherThread.start();
			} else {
				weatherThread.wakeUp();
			}
		}

        return Service.START_STICKY;
    }

	private void enqueueWidgetUpdate(ClockWidgetPrefs prefs) {
		// Each refresher is given the queue and the service instance when posted, one refresher
		// per widget id.
		handler.post(new ForecastWidgetRefresher(prefs, requestQueue, instance));
	}

	private static class ForecastClockThread extends BaseWidgetThread {
	
		private WeatherApp app;
		private AppWidgetManager widgetManager;
		/**
		 * Back-off in seconds while away from the home screen: 5, 10, and so on up to 60, reset to
		 * 0 at home.
		 */
		private int retryDelay = 0;
		private long lastMinute;
	
		public ForecastClockThread(WeatherApp app) {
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
				synchronized(clockLock) {
					requestStop();
					clockThread = null;
				}
			}
			
			else {
				// on the home screen: refresh now and check again shortly
				if (app.isOnHomeScreen()) {
					retryDelay = 0;
					lastMinute = 0;
					// At home the widgets are redrawn about every 1,000 ms.
					waitDelay = 1000;
					needUpdate = true;
				} 
				
				// otherwise back off, but refresh when the minute changes
				else {
					if (retryDelay < 60) {
						retryDelay += 5;
					}
					
					SdkCore.log(TAG, "loop, not home, wait " + Integer.toString(retryDelay));
					
					long thisMinute = now / DateUtils.MINUTE_IN_MILLIS;			
					long toNextMinute = (DateUtils.MINUTE_IN_MILLIS - (now - thisMinute * DateUtils.MINUTE_IN_MILLIS));
					waitDelay = toNextMinute;
					
					// 0 marks no minute recorded yet, so the first pass away from home only
					// records it; a later change of minute triggers one redraw.
					if (lastMinute == 0) {
						lastMinute = thisMinute;
					} else if (lastMinute != thisMinute) {
						lastMinute = thisMinute;
						needUpdate = true;
					}
					
					// if we're guarantee'd to next minute, just wait for next minute
					if (toNextMinute < retryDelay*1000) {
						SdkCore.log(TAG, "minute wait: " + Long.toString(toNextMinute));
					}
					
					// otherwise, we need to wait between checking if we're home
					else {
						waitDelay = retryDelay*1000;
					}
				}
				
				if (needUpdate && widgetManager != null) {
					int[] ids;
					// The first non-null id lookup is cached statically and reused until the next
					// start command.
					synchronized(clockLock) {
						ids = UpdateForcastWidgetService.clockWidgetIds;
					}
				
					if (ids == null) {
						ids = widgetManager.getAppWidgetIds(new ComponentName(app, MyForecastWidgetProvider.class));
						if (ids != null) {
							synchronized(clockLock) {
								UpdateForcastWidgetService.clockWidgetIds = ids;
							}
						}
					}
				
					if (ids != null && ids.length > 0) {
						app.updateForecastWidgets(widgetManager, ids);
					}
				}
		
				if(waitDelay > 0) {
					// Subtracting the pass time keeps the cadence: a 1,000 ms plan and a 40 ms
					// pass wait 960 ms.
					waitDelay = waitDelay - (System.currentTimeMillis() - now);
			
					SdkCore.log(TAG, "waitNext: " + Long.toString(waitDelay));
			
					waitNext(waitDelay);
				}

			}
		}
	}
	
	
	private static class ForecastWeatherThread extends BaseWidgetThread {
	
		private WeatherApp app;
		private AppWidgetManager widgetManager;
		private int retryDelay = 0;
		private long lastRun;
		
		
		public ForecastWeatherThread(WeatherApp app) {
			super("WeatherThread");
			this.app = app;
			widgetManager = AppWidgetManager.getInstance(this.app);
			lastRun = 0;
			SdkCore.log("WeatherThread");
		}
	
		@Override
		protected void runIteration() {
			long now = System.currentTimeMillis();
			SdkCore.log("runIteration");
			// Fixed wait from the static interval; this thread neither refreshes the database nor
			// reads the interval preference.
			long waitDelay = (updateIntervalMinutes * 60 * 1000);

			if (widgetManager != null) {
				SdkCore.log("needUpdate weather");
				int[] ids;
				synchronized(weatherLock) {
					ids = UpdateForcastWidgetService.weatherWidgetIds;
				}
				
				if (ids == null) {
					ids = widgetManager.getAppWidgetIds(new ComponentName(app, MyForecastWidgetProvider.class));
					if (ids != null) {
						synchronized(weatherLock) {
							UpdateForcastWidgetService.weatherWidgetIds = ids;
						}
					}
				}
				 			
				// An empty id array posts nothing and just waits for the next interval.
				if (ids != null && ids.length > 0) {
					SdkCore.log("ids.length " + ids.length);
                        for( int i=0; i <ids.length; i++) {
                            SdkCore.log("pref  " + ids[i]);
                            ClockWidgetPrefs prefs = app.getWidgetPrefs(ids[i]);
                            // Goes through the static instance, which onCreate sets before
                            // onStartCommand can start this thread.
                            instance.enqueueWidgetUpdate(prefs);
                        }
				}
			}
	
			if (waitDelay > 0) {
				waitDelay = waitDelay - (System.currentTimeMillis() - now);
	
				SdkCore.log(TAG, "waitNext: " + Long.toString(waitDelay));
	
				waitNext(waitDelay);
			}
		}
	}
}
