package com.weather.v360.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.CreateNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UISettingsTest {
    private UISettings settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(UISettings.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    private CharSequence summary(String key) {
        return settings.findPreference(key).getSummary();
    }

    @Test
    public void changingUnitsIntervalAndLanguageUpdatesTheirSummaries() {
        assertEquals("°C", summary("setting_wea_tem_unit"));
        prefs.edit().putString("setting_wea_tem_unit", "0").commit();
        assertEquals("°F", summary("setting_wea_tem_unit"));

        prefs.edit().putString("setting_wea_win_speed_unit", "km/h").commit();
        assertEquals("km/h", summary("setting_wea_win_speed_unit"));

        prefs.edit().putString("setting_wea_update_interval", "30").commit();
        assertEquals("30 Minute", summary("setting_wea_update_interval").toString());

        prefs.edit().putString("setting_language", "vi").commit();
        assertEquals("vi", summary("setting_language"));
        assertEquals("vi", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals(UISettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void liveConditionSwitchCancelsOrSendsTheNotification() {
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(CreateNotification.notificationId, new Notification());

        prefs.edit().putBoolean("setting_wea_live_condition", false).commit();
        assertNull(shadowOf(manager).getNotification(CreateNotification.notificationId));

        prefs.edit().putBoolean("setting_wea_live_condition", true).commit();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(AppConfig.ACTION_NOTIFICATION, sent.get(sent.size() - 1).getAction());
    }
}
