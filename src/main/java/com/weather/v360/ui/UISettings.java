/*
 * Settings screen for the temperature and wind units, update interval, language and live
 * notification, backed by the default SharedPreferences. onCreate loads R.xml.settings, shows the
 * current units as summaries and registers an anonymous listener that updates summaries and
 * applies side effects on each change. The class's own onSharedPreferenceChanged is empty and is
 * not the one registered. Unit changes set AppConfig.sessionFlag so MainWeatherActivity rebuilds
 * its pages when it next resumes.
 */
package com.weather.v360.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.CreateNotification;
import com.weather.v360.utils.WeatherUtils;

import java.util.Locale;

import weather.daily.pro.forecast.R;

public class UISettings extends PreferenceActivity implements
	OnSharedPreferenceChangeListener {
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly; a listener
     * referenced nowhere else could be collected and stop firing.
     */
    OnSharedPreferenceChangeListener prefsListener;
    Locale locale;
    Context context;
    String language = "en";
    SharedPreferences prefs;
    /**
     * The value 1 selects the temp0C summary and any other value selects temp0F.
     */
    int tempUnit = 1;

    String windSpeedUnit = WeatherUtils.defaultSpeedUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	context = this;
	addPreferencesFromResource(R.xml.settings);
	setTitle(this.getResources().getString(R.string.strSettingTitle)
		+ " "
		+ getResources().getString(R.string.app_name));

	prefs = PreferenceManager.getDefaultSharedPreferences(this);

	// The unit is stored as a string. A stored value that is not numeric makes parseInt throw here
	// and in the listener.
	tempUnit = Integer.parseInt(prefs.getString("setting_wea_tem_unit",
		"1"));
	windSpeedUnit = prefs.getString("setting_wea_win_speed_unit", "mph");

	Preference tempUnitPref = findPreference("setting_wea_tem_unit");
	Preference windSpeedPref = findPreference("setting_wea_win_speed_unit");
	if (tempUnit == 1) {
	    tempUnitPref.setSummary(getString(R.string.temp0C));
	} else {
	    tempUnitPref.setSummary(getString(R.string.temp0F));
	}

	windSpeedPref.setSummary(windSpeedUnit);

	prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

	    public void onSharedPreferenceChanged(
		    SharedPreferences sharedPreferences, String key) {
		System.out.println("onSharedPreferenceChanged::"
			+ sharedPreferences.toString() + ":: " + key);
		// Only the keys listed below are handled. local_time and time_notify have empty branches,
		// and any other key changes nothing.
		if (key.equals("setting_wea_tem_unit")) {
		    Preference customPref = findPreference(key);
		    tempUnit = Integer.parseInt(prefs.getString(
			    "setting_wea_tem_unit", "1"));
		    if (tempUnit == 1) {
			customPref.setSummary(getString(R.string.temp0C));
		    } else {
			customPref.setSummary(getString(R.string.temp0F));
		    }
		    // Marks the session as changed so MainWeatherActivity.onResume rebuilds its pages even
		    // though the city count is the same.
		    AppConfig.sessionFlag = true;
		}

		else if (key.equals("setting_wea_win_speed_unit")) {
		    Preference customPref = findPreference(key);
		    windSpeedUnit = prefs.getString(
			    "setting_wea_win_speed_unit", "mph");
		    customPref.setSummary(windSpeedUnit);
		    AppConfig.sessionFlag = true;
		} else if (key.equals("setting_wea_local_time")) {

		} else if (key.equals("setting_wea_update_interval")) {
		    Preference updateIntervalPref = findPreference(key);

		    // The default value gives the summary "15 Minute".
		    updateIntervalPref.setSummary(new StringBuilder(prefs.getString(
			    "setting_wea_update_interval", "15")).append(
			    " Minute"));
		} else if (key.equals("time_notify")) {

		} else if (key.equals("setting_language")) {

		    // setLocale finishes this instance and starts a new one, so this summary change
		    // applies only to the instance being closed.
		    setLocale(prefs.getString("setting_language", "en"));
		    findPreference(key).setSummary(prefs
			    .getString("setting_language", "en"));

		} else if (key.equals("setting_wea_live_condition")) {
		    // The setting defaults to true. Turning it on asks for the notification through a
		    // broadcast, and turning it off cancels CreateNotification.notificationId directly.
		    if (prefs.getBoolean("setting_wea_live_condition", true)) {
			// show notification
			context.sendBroadcast(new Intent(AppConfig.ACTION_NOTIFICATION));
		    } else {
			// hide notification
			NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager
				.cancel(CreateNotification.notificationId);
		    }

		}

	    }
	};
	// Registered here and again in onResume on the same preferences; adding the same listener
	// object again does not create a second entry.
	prefs.registerOnSharedPreferenceChangeListener(prefsListener);

    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	    String key) {
    }

    @Override
    protected void onResume() {
	super.onResume();
	getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    protected void onPause() {
	super.onPause();
	// While paused the listener is removed, so changes made elsewhere during that time update
	// neither the summaries nor sessionFlag.
	getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onBackPressed() {
	super.onBackPressed();
    }

    /**
     * Swaps the locale in the app's resource configuration and then restarts this screen so its
     * preference titles are built from the new strings. For example, "fr" makes Locale("fr") the
     * resource locale.
     */
    public void setLocale(String lang) {

	locale = new Locale(lang);
	Resources res = getResources();
	DisplayMetrics dm = res.getDisplayMetrics();
	Configuration conf = res.getConfiguration();
	conf.locale = locale;
	res.updateConfiguration(conf, dm);

	Intent refresh = new Intent(this, UISettings.class);
	startActivity(refresh);
	finish();
    }

}
