/*
 * Reads and writes a clock widget's boolean and text settings, which are split between one
 * preferences file per widget and the app's default preferences. The constructor opens both
 * stores. isWidgetSyncKey then routes each key, so getBooleanPref and putBooleanPref use the
 * widget file for the keys it lists and the default preferences for all others. Boolean reads fall
 * back to getDefaultValue when a store is absent or has no entry for the key. Writes use commit,
 * so they finish before returning and report success as a boolean.
 */
package com.weather.v360.live.widgets.clock.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import weather.daily.pro.forecast.R;

public class ClockWidgetPrefs {
    public static final String KEY_USE_12_HOUR_MODE = "use_12_hours_mode";
    public static final String KEY_USE_GLOBAL_MUTE = "use_global_mute";
    public static final String KEY_USE_HOUR_CHIME = "use_hour_chime";
    public static final String KEY_USE_HOUR_CHIME_15_45 = "use_hour_chime_15_45";
    public static final String KEY_USE_HOUR_CHIME_30 = "use_hour_chime_30";
    public static final String KEY_USE_OPTION_SCREEN_SOUND = "use_option_screen_sound";
    public static final String KEY_USE_SOUND_TOUCH = "use_sound_touch";
    private final Context context;
    private SharedPreferences defaultPrefs;
    private final int widgetId;
    /**
     * Stays null for a negative widget id. getWidgetBoolean and clearWidgetPrefs check for this.
     */
    private SharedPreferences widgetPrefs;

    public ClockWidgetPrefs(Context context, int widgetId) {
        this.context = context;
        this.widgetId = widgetId;
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A negative id opens no widget file, which leaves widgetPrefs null.
        if (widgetId >= 0) {
            int remainder;
            int index;
            // Writes the widget id into the trailing digits of the file name
            StringBuilder settingsFilename = new StringBuilder("clock_00000");
            // Fills digits from the right, least significant first. Widget id 42 writes 2 and then
            // 4, giving clock_00042. An id of 0 skips the loop and keeps clock_00000.
            for (remainder = widgetId, index = settingsFilename.length() - 1; remainder > 0; index--) {
                settingsFilename.setCharAt(index, (char) ('0' + remainder % 10));
                remainder /= 10;
            }
            this.widgetPrefs = context.getSharedPreferences(settingsFilename.toString(), Context.MODE_PRIVATE);
        }
    }

    public void clearWidgetPrefs() {
        if (this.widgetPrefs != null) {
            this.widgetPrefs.edit().clear().commit();
        }
    }

    public int getWidgetId() {
        return this.widgetId;
    }

    public boolean getDefaultValue(String key) {
        // The 12-hour default comes from a string resource parsed as a boolean, so any text other
        // than true, ignoring case, reads as false. use_sound_touch, use_option_screen_sound and
        // detect_home default to true, and every other key defaults to false.
        return key.equals(KEY_USE_12_HOUR_MODE) ? Boolean.parseBoolean(this.context.getString(R.string.default_use_12_hours_mode)) : key.equals(KEY_USE_SOUND_TOUCH) || key.equals(KEY_USE_OPTION_SCREEN_SOUND) || key.equals("detect_home");
    }

    public boolean getWidgetBoolean(String key) {
        // The false passed to getBoolean never takes effect, because by this point the key is
        // known to exist.
        return (this.widgetPrefs == null || !this.widgetPrefs.contains(key)) ? getDefaultValue(key) : this.widgetPrefs.getBoolean(key, false);
    }

    public String getCityLocation() {
        return this.widgetPrefs.getString("city_location", null);
    }

    public String getCountryLocation() {
        return this.widgetPrefs.getString("country_location", null);
    }

    public String getLastWeather() {
        // Returns an empty string rather than null when nothing has been saved, unlike the
        // location getters.
        return this.widgetPrefs.getString("last_weather", "");
    }

    public String getWoeidLocation() {
        return this.widgetPrefs.getString("woeid_location", null);
    }

    public boolean getTempUnit() {
        return this.widgetPrefs.getBoolean("temp_unit", false);
    }

    public boolean getDefaultBoolean(String key) {
        return (this.defaultPrefs == null || !this.defaultPrefs.contains(key)) ? getDefaultValue(key) : this.defaultPrefs.getBoolean(key, false);
    }

    public boolean isWidgetSyncKey(String key) {
        // Lists the keys kept per widget. Every other key is stored once in the default
        // preferences and shared by all widgets.
        return key.equals(KEY_USE_12_HOUR_MODE) || key.equals(KEY_USE_SOUND_TOUCH) || key.equals("city_location") || key.equals("woeid_location") || key.equals("country_location") || key.equals("temp_unit") || key.equals("last_weather");
    }

    public boolean getBooleanPref(String key) {
        return isWidgetSyncKey(key) ? getWidgetBoolean(key) : getDefaultBoolean(key);
    }

    public boolean putBooleanPref(String key, boolean value) {
        return isWidgetSyncKey(key) ? writeWidgetBoolean(key, value) : writeGlobalBoolean(key, value);
    }

    public boolean putStringPref(String key, String value) {
        // A key not listed by isWidgetSyncKey is not written at all, and the call returns false
        // because && stops before the write.
        return isWidgetSyncKey(key) && writeWidgetString(key, value);
    }

    public boolean writeWidgetString(String key, String value) {
        return this.widgetPrefs.edit().putString(key, value).commit();
    }

    public boolean writeWidgetBoolean(String key, boolean value) {
        return this.widgetPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean writeGlobalBoolean(String key, boolean value) {
        return this.defaultPrefs.edit().putBoolean(key, value).commit();
    }

    public boolean use12HoursMode() {
        return getWidgetBoolean(KEY_USE_12_HOUR_MODE);
    }

    public boolean useSoundTouch() {
        return getWidgetBoolean(KEY_USE_SOUND_TOUCH);
    }

    public boolean useGlobalMute() {
        // Mute and chime settings are read from the default preferences, so every widget sees the
        // same values whatever its id.
        return getDefaultBoolean(KEY_USE_GLOBAL_MUTE);
    }

    public boolean useOptionScreenSound() {
        return getDefaultBoolean(KEY_USE_OPTION_SCREEN_SOUND);
    }

    public boolean useHourChime() {
        return getDefaultBoolean(KEY_USE_HOUR_CHIME);
    }

    public boolean useHourChime30() {
        return getDefaultBoolean(KEY_USE_HOUR_CHIME_30);
    }

    public boolean useHourChime1545() {
        return getDefaultBoolean(KEY_USE_HOUR_CHIME_15_45);
    }

    public boolean detectHome() {
        return getDefaultBoolean("detect_home");
    }
}
