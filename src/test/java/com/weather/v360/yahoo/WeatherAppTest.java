/*
 * Robolectric tests of the sounds WeatherApp plays for widget broadcasts. Each check clears the
 * shadow SoundPool, passes an intent to My3x2WidgetProvider.onReceive and asks whether the
 * resource was played. Between sends the tests switch options in the global prefs (widget id -1)
 * and in one widget's prefs. The chime test first checks that no alarm exists, then turns the
 * option on, takes the broadcast intent from the scheduled alarm and replays it.
 */
package com.weather.v360.yahoo;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.weather.v360.live.widgets.clock.prefs.ClockWidgetPrefs;
import com.weather.v360.widgets.My3x2WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {
    private WeatherApp app;
    private ShadowSoundPool sounds;
    private ClockWidgetPrefs global;

    @Before
    public void setUp() throws Exception {
        app = (WeatherApp) RuntimeEnvironment.getApplication();
        // soundPool is private in WeatherApp, so reflection reads it, and getDeclaredField throws
        // NoSuchFieldException if the field is renamed.
        Field pool = WeatherApp.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        sounds = shadowOf((SoundPool) pool.get(app));
        // The prefs under id -1 hold the app-wide switches these tests flip: global mute and the
        // two hour-chime options.
        global = app.getWidgetPrefs(-1);
    }

    /**
     * The broadcast reaches the app through the provider that the manifest names for it.
     */
    private boolean played(Intent intent, int sound) {
        // Clearing first makes each check see only what this one broadcast played.
        sounds.clearPlayed();
        new My3x2WidgetProvider().onReceive(app, intent);
        return sounds.wasResourcePlayed(sound);
    }

    @Test
    public void clockTapPlaysTheTouchSoundOnlyWhenAllowed() {
        // Widget id 5 selects the per-widget prefs whose touch-sound switch is turned off further
        // down.
        Intent tap = new Intent(WeatherApp.ACTION_USER_CLOCK).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        assertTrue(played(tap, R.raw.clock_touch));

        // Global mute silences the tap even though widget 5's own touch sound is still on.
        global.putBooleanPref(ClockWidgetPrefs.KEY_USE_GLOBAL_MUTE, true);
        assertFalse(played(tap, R.raw.clock_touch));

        global.putBooleanPref(ClockWidgetPrefs.KEY_USE_GLOBAL_MUTE, false);
        // With mute off again, turning off the touch sound for widget 5 alone is enough to silence
        // its tap.
        app.getWidgetPrefs(5).putBooleanPref(ClockWidgetPrefs.KEY_USE_SOUND_TOUCH, false);
        assertFalse(played(tap, R.raw.clock_touch));
    }

    @Test
    public void hourChimeIsScheduledAndPlaysOnlyWhenAllowed() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());

        // The pref is stored before onOptionChanged is called, and the alarm is only found after
        // that call.
        global.putBooleanPref(ClockWidgetPrefs.KEY_USE_HOUR_CHIME, true);
        app.onOptionChanged(ClockWidgetPrefs.KEY_USE_HOUR_CHIME, true);
        // The alarm's PendingIntent is opened through its shadow to get the broadcast it would
        // send.
        Intent chime = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WeatherApp.ACTION_HOUR_CHIME, chime.getAction());
        assertTrue(played(chime, R.raw.hour_chime));

        // A copy of the chime intent with chime_minute 30 is the half-hour case, which stays
        // silent until KEY_USE_HOUR_CHIME_30 is also on.
        Intent halfHour = new Intent(chime).putExtra("chime_minute", 30);
        assertFalse(played(halfHour, R.raw.hour_chime));
        global.putBooleanPref(ClockWidgetPrefs.KEY_USE_HOUR_CHIME_30, true);
        assertTrue(played(halfHour, R.raw.hour_chime));

        // Global mute silences the hourly chime as well.
        global.putBooleanPref(ClockWidgetPrefs.KEY_USE_GLOBAL_MUTE, true);
        assertFalse(played(chime, R.raw.hour_chime));
    }
}
