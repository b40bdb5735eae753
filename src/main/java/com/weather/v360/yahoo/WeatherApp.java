/*
 * Holds the process-wide widget state: a static instance set in onCreate, per-widget prefs built
 * on demand, a SoundPool with the touch and chime sounds, and a one-shot chime alarm that every
 * chime reschedules. All seven widget kinds are drawn by buildViews from the widget's prefs and
 * stored weather JSON, with a flag adding time and date. The update methods push those views for
 * each id through AppWidgetManager. Clock taps and chime alarms are sent as broadcasts to
 * My3x2WidgetProvider.
 */
package com.weather.v360.yahoo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.selnedor.lib.model.weather.ForecastInfo;
import com.selnedor.lib.model.weather.WeatherInfo;
import com.weather.v360.db.CityDatabaseHelper;
import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.MainWeatherActivity;
import com.weather.v360.utils.ConditionTexts;
import com.weather.v360.utils.WeatherUtils;
import com.weather.v360.widgets.My3x2WidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import weather.daily.pro.forecast.R;

/**
 * The application: widget prefs, screen state, clock sounds and the views of the seven widget
 * kinds. The clock kinds also show the time and date.
 */
public class WeatherApp extends Application {
    /**
     * Broadcast actions sent to My3x2WidgetProvider: the first by a tap on a clock widget's time
     * view, the second by the chime alarm.
     */
    public static final String ACTION_USER_CLOCK = "com.alfray.intent.action.ACTION_USER_CLOCK";
    public static final String ACTION_HOUR_CHIME = "com.alfray.intent.action.ACTION_HOUR_CHIME";
    // The minute (0, 15, 30 or 45) a scheduled chime is for
    private static final String EXTRA_CHIME_MINUTE = "chime_minute";
    /**
     * Parallel arrays in which slot i shows forecast entry i + 1, so the three slots cover the
     * days after today.
     */
    private static final int[] FORECAST_DAYS = {R.id.forecast_day1, R.id.forecast_day2, R.id.forecast_day3};
    private static final int[] FORECAST_ICONS = {R.id.forecast_icon1, R.id.forecast_icon2, R.id.forecast_icon3};

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static WeatherApp instance;
    private boolean noClockHookPending = true;
    private SoundPool soundPool;
    private int touchSound;
    private int chimeSound;

    public static WeatherApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Loaded once here, so each sound is ready before it is first played
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // The pool is created with room for two streams, so a touch sound and a chime can play
        // together.
        touchSound = soundPool.load(this, R.raw.clock_touch, 1);
        chimeSound = soundPool.load(this, R.raw.hour_chime, 1);
        // Scheduling at process start puts the chime alarm back, since only the alarm for the next
        // chime is ever set.
        scheduleHourChime();
    }

    /**
     * Id -1 gives the global options only.
     */
    public ClockWidgetPrefs getWidgetPrefs(int widgetId) {
        // A new ClockWidgetPrefs is built on every call; this class keeps none.
        return new ClockWidgetPrefs(this, widgetId);
    }

    public boolean isScreenOn() {
        return ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * With home detection off the home screen is taken as always shown. Otherwise the top task
     * must belong to a launcher.
     */
    public boolean isOnHomeScreen() {
        if (!getWidgetPrefs(-1).detectHome()) {
            return true;
        }
        // Only the single top task is asked for. An empty or unknown result counts as not on the
        // home screen.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        String topPackage = tasks.get(0).topActivity.getPackageName();
        // Every activity that answers the MAIN/HOME intent counts as a launcher, so any installed
        // launcher passes, not only the default one.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            if (topPackage.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNoClockHookPending() {
        return noClockHookPending;
    }

    public void setNoClockHookPending(boolean pending) {
        noClockHookPending = pending;
    }

    /**
     * A tap on a clock widget plays the touch sound when that widget allows it.
     */
    public void onUserClock(Bundle extras) {
        // Missing extras, or a missing widget id, fall back to id -1.
        ClockWidgetPrefs prefs = getWidgetPrefs(extras == null ? -1 : extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        if (prefs.useSoundTouch() && !prefs.useGlobalMute()) {
            soundPool.play(touchSound, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * A tap on the preview of the options screen also needs the option screen sound.
     */
    public void onClockPreviewClicked(Bundle extras) {
        // Unlike onUserClock, extras must not be null here, since getInt is called on it directly.
        ClockWidgetPrefs prefs = getWidgetPrefs(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        if (prefs.useOptionScreenSound() && prefs.useSoundTouch() && !prefs.useGlobalMute()) {
            soundPool.play(touchSound, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * The full hour chimes with the hour chime option; 30 and 15/45 also need their own option.
     */
    public void onHourChime(Bundle extras) {
        ClockWidgetPrefs prefs = getWidgetPrefs(-1);
        // Without extras, the chime is treated as a full-hour one.
        int minute = extras == null ? 0 : extras.getInt(EXTRA_CHIME_MINUTE);
        // Minute 0 always passes, 30 needs useHourChime30, and any other minute (15 or 45) needs
        // useHourChime1545. With 15/45 on and 30 off, the half-hour alarm still fires but stays
        // silent.
        boolean minuteOn = minute == 0 || (minute == 30 ? prefs.useHourChime30() : prefs.useHourChime1545());
        if (prefs.useHourChime() && !prefs.useGlobalMute() && minuteOn) {
            soundPool.play(chimeSound, 1f, 1f, 1, 0, 1f);
        }
        // The alarm is one-shot, so each chime, played or not, must set the next one or chiming
        // stops.
        scheduleHourChime();
    }

    public void onOptionChanged(String key, boolean checked) {
        // Any key beginning with KEY_USE_HOUR_CHIME reschedules, so the step and the on/off state
        // follow a changed option at once.
        if (key.startsWith(ClockWidgetPrefs.KEY_USE_HOUR_CHIME)) {
            scheduleHourChime();
        }
    }

    /**
     * Sets the alarm for the next chime, every 15, 30 or 60 minutes as the options ask, or
     * cancels it when the hour chime is off.
     */
    private void scheduleHourChime() {
        ClockWidgetPrefs prefs = getWidgetPrefs(-1);
        // The shortest step wins: with 15/45 on, the step is 15 even if 30 is also on.
        int step = prefs.useHourChime1545() ? 15 : prefs.useHourChime30() ? 30 : 60;
        Calendar next = Calendar.getInstance();
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Moves to the next multiple of step. At 10:07 with step 15 it adds 8, giving 10:15. At
        // 10:15:40 the seconds are zeroed first, 15 % 15 is 0, and a full 15 is added for 10:30,
        // so the current slot is never reused. With step 60 at 10:07 it adds 53, giving 11:00.
        next.add(Calendar.MINUTE, step - next.get(Calendar.MINUTE) % step);
        Intent intent = new Intent(ACTION_HOUR_CHIME, null, this, My3x2WidgetProvider.class);
        // Stores the minute after the add, such as 15, or 0 after rolling into the next hour, for
        // onHourChime to check.
        intent.putExtra(EXTRA_CHIME_MINUTE, next.get(Calendar.MINUTE));
        // Request code 0 and an identical intent give the same PendingIntent each time, and
        // FLAG_UPDATE_CURRENT swaps in the new minute extra. cancel therefore removes any earlier
        // alarm, and at most one stays pending.
        PendingIntent chime = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(chime);
        if (prefs.useHourChime()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), chime);
        }
    }

    /**
     * The builders differ only in layout and clock flag; only the 4x2, forecast 4x3 and circle 4x3
     * kinds get time and date.
     */
    public RemoteViews buildSimpleWidgetViews(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_simple, widgetId, realWidget, false);
    }

    public RemoteViews buildWidget2x1Views(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_2x1, widgetId, realWidget, false);
    }

    public RemoteViews buildWidget3x2Views(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_3x2, widgetId, realWidget, false);
    }

    public RemoteViews buildWidget4x2NoClockViews(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_4x2_noclock, widgetId, realWidget, false);
    }

    public RemoteViews buildWidget4x2Views(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_4x2, widgetId, realWidget, true);
    }

    public RemoteViews buildWidget4x3Views(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_forecast_4x3, widgetId, realWidget, true);
    }

    public RemoteViews buildCircleWidget4x3Views(int widgetId, boolean realWidget) {
        return buildViews(R.layout.widget_circle_4x3, widgetId, realWidget, true);
    }

    /**
     * City, stored weather in the widget's unit (the forecast kind also the next days) and, for
     * the clock kinds, time and date. The real widget opens the app on tap and its clock sends the
     * user clock broadcast.
     */
    private RemoteViews buildViews(int layoutId, int widgetId, boolean realWidget, boolean clock) {
        ClockWidgetPrefs prefs = getWidgetPrefs(widgetId);
        RemoteViews rv = new RemoteViews(getPackageName(), layoutId);
        rv.setTextViewText(R.id.widget_city, prefs.getCityLocation());
        // The 4x2 clock kind draws the saved city UpdateWidgetService refreshes, else its last weather
        CityDetail city = layoutId == R.layout.widget_4x2
                ? CityDatabaseHelper.getInstance(this).getCityByWoeid(prefs.getWoeidLocation()) : null;
        // Gson returns null for null JSON. With no stored weather, only the city (and, for clock
        // kinds, the time and date) is set, and the other views keep the layout's own content.
        WeatherInfo info = new Gson().fromJson(city != null ? city.weatherInfoJson : prefs.getLastWeather(), WeatherInfo.class);
        if (info != null) {
            // getTempUnit true selects the Celsius values and the temp0C suffix; false selects
            // Fahrenheit and temp0F.
            boolean celsius = prefs.getTempUnit();
            rv.setTextViewText(R.id.widget_temp, (celsius ? info.getCurrentTempC() : info.getCurrentTempF())
                    + getString(celsius ? R.string.temp0C : R.string.temp0F));
            rv.setImageViewResource(R.id.widget_icon, WeatherUtils.getIconResource(info.getCurrentCode()));
            rv.setTextViewText(R.id.widget_condition, ConditionTexts.getConditionText(this, info.getCurrentCode()));
            // The first forecast entry is read as today's low and high. With an empty list, the
            // hilo view is left as the layout has it.
            if (!info.getForecastInfoList().isEmpty()) {
                ForecastInfo today = info.getForecastInfo1();
                rv.setTextViewText(R.id.widget_hilo, lowHigh(celsius ? today.getForecastTempLowC() : today.getForecastTempLowF(),
                        celsius ? today.getForecastTempHighC() : today.getForecastTempHighF(), celsius));
            }
            if (layoutId == R.layout.widget_forecast_4x3) {
                List<ForecastInfo> days = info.getForecastInfoList();
                // The days after today, as far as the forecast goes
                for (int i = 0; i < FORECAST_DAYS.length && i + 1 < days.size(); i++) {
                    ForecastInfo day = days.get(i + 1);
                    rv.setTextViewText(FORECAST_DAYS[i], WeatherUtils.getLocalizedDay(day.getForecastDay(), this) + " "
                            + lowHigh(celsius ? day.getForecastTempLowC() : day.getForecastTempLowF(),
                            celsius ? day.getForecastTempHighC() : day.getForecastTempHighF(), celsius));
                    rv.setImageViewResource(FORECAST_ICONS[i], WeatherUtils.getIconResource(day.getForecastCode()));
                }
            }
        }
        if (clock) {
            Date now = new Date();
            // Formats use the default locale: 15:05 reads "3:05 PM" in 12-hour mode and "15:05"
            // otherwise.
            rv.setTextViewText(R.id.widget_time, new SimpleDateFormat(prefs.use12HoursMode() ? "h:mm a" : "HH:mm").format(now));
            rv.setTextViewText(R.id.widget_date, new SimpleDateFormat("EEE, MMM d").format(now));
        }
        // With realWidget false the same views are built, but no tap actions are attached.
        if (realWidget) {
            // Using widgetId as the request code keeps each widget's PendingIntent separate.
            // PendingIntents that differ only in extras would otherwise be merged, and the widget
            // id extra of the tap broadcast would be lost.
            rv.setOnClickPendingIntent(R.id.widget_root,
                    PendingIntent.getActivity(this, widgetId, new Intent(this, MainWeatherActivity.class), 0));
            if (clock) {
                // Only the time view sends the clock broadcast; a tap elsewhere on the widget
                // opens MainWeatherActivity.
                Intent tap = new Intent(ACTION_USER_CLOCK, null, this, My3x2WidgetProvider.class);
                tap.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                rv.setOnClickPendingIntent(R.id.widget_time, PendingIntent.getBroadcast(this, widgetId, tap, 0));
            }
        }
        return rv;
    }

    private String lowHigh(int low, int high, boolean celsius) {
        String degree = getString(celsius ? R.string.temp0C : R.string.temp0F);
        // For example, low 12 and high 20 in Celsius give 12, the temp0C text, a slash, 20, and
        // temp0C again.
        return low + degree + "/" + high + degree;
    }

    /**
     * Each update method rebuilds the full views for every id and replaces that widget's views
     * with updateAppWidget.
     */
    public void updateSimpleWidgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, buildSimpleWidgetViews(id, true));
        }
    }

    public void updateSimple2x1Widgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, buildWidget2x1Views(id, true));
        }
    }

    public void update3x2Widgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, buildWidget3x2Views(id, true));
        }
    }

    /**
     * This 4x2 update uses the no-clock layout; updateMainWidgets draws the 4x2 clock layout.
     */
    public void update4x2Widgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, buildWidget4x2NoClockViews(id, true));
        }
    }

    public void updateMainWidgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, buildWidget4x2Views(id, true));
        }
    }

    public void updateForecastWidgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            manager.updateAppWidget(id, buildWidget4x3Views(id, true));
        }
    }

    public void updateCircle4x3Widgets(AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            updateCircle4x3Widget(manager, id);
        }
    }

    /**
     * Draws one circle widget on its own; the loop above calls it for each id.
     */
    public void updateCircle4x3Widget(AppWidgetManager manager, int id) {
        manager.updateAppWidget(id, buildCircleWidget4x3Views(id, true));
    }
}
