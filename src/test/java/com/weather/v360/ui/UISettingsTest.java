/*
 * Drives the settings screen under Robolectric and checks what each change does. Every test starts
 * from a freshly set-up UISettings and the app's default SharedPreferences, which the screen both
 * reads and listens to. A choice is made either as a user makes it, through choose, or by
 * committing a preference value directly, which the screen is shown to react to. A language change
 * restarts the screen, so the next screen is rebuilt from the intent the old one started.
 */
package com.weather.v360.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.weather.v360.CityTestSupport;
import com.weather.v360.StandIn;
import com.weather.v360.utils.AppConfig;
import com.weather.v360.utils.CreateNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import weather.daily.pro.forecast.R;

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
        // setup() takes the activity through create, start and resume, so preferences and their
        // summaries exist before any test reads them.
        settings = Robolectric.buildActivity(UISettings.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(settings);
    }

    /**
     * Reads the summary the screen shows now for a preference key; a key with no preference on
     * this screen throws.
     */
    private CharSequence summary(String key) {
        return settings.findPreference(key).getSummary();
    }

    /** Chooses as a user does: taps the screen's row, then the entry in the dialog it opens. */
    private static void choose(UISettings screen, int row, int entry) {
        shadowOf(screen.getListView()).performItemClick(row);
        // Idling the main looper lets the dialog opened by the row tap show before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
        // A second idle runs whatever the choice posted, such as starting the restarted screen, so
        // callers can read the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingVietnameseShowsTheNextScreenInVietnameseAndEnglishBringsItBack() {
        // Row 8 is the language row and entry 1 is Vietnamese; the screen restarts, so the asserts
        // must use the activity built from its next started intent.
        choose(settings, 8, 1);
        UISettings vi = Robolectric.buildActivity(UISettings.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Cài đặt Weather Daily", vi.getTitle().toString());
        assertEquals("Đơn vị nhiệt độ", vi.findPreference("setting_wea_tem_unit").getTitle());

        // Entry 0 switches back to English, checked on a third screen built the same way.
        choose(vi, 8, 0);
        UISettings en = Robolectric.buildActivity(UISettings.class, shadowOf(vi).getNextStartedActivity()).setup().get();
        assertEquals("Settings Weather Daily", en.getTitle().toString());
        assertEquals("Temperature unit", en.findPreference("setting_wea_tem_unit").getTitle());
    }

    @Test
    public void unitsChosenInSettingsReachTheOpenHomePage() throws Exception {
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
        CityTestSupport.saveCity("1118370", "Tokyo", "Japan", "Asia/Tokyo");
        ActivityController<MainWeatherActivity> home = Robolectric.buildActivity(MainWeatherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any settings change the home page shows the saved city in Celsius, which gives
        // the 20°C baseline.
        assertEquals("20°C", ((TextView) home.get().findViewById(R.id.w_temp)).getText().toString());

        // Each inner array holds the settings row, the dialog entry and the view that must change;
        // shown holds the expected text at the same index. 20°C becomes 68°F because 20 × 9/5 + 32
        // = 68.
        int[][] rowEntryView = {{1, 1, R.id.w_temp}, {2, 1, R.id.w_wind}};
        String[] shown = {"68°F", "8 kph"};
        for (int i = 0; i < shown.length; i++) {
            home.get().findViewById(R.id.imBtnHomeSetting).performClick();
            // The home page is paused and stopped as it is when the settings screen covers it, so
            // restart and resume below act out the return.
            home.pause().stop();
            UISettings screen = Robolectric.buildActivity(UISettings.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
            choose(screen, rowEntryView[i][0], rowEntryView[i][1]);
            screen.onBackPressed();
            // Restarting and resuming the home page is what makes it pick up the new unit; the
            // idle lets its posted redraw run before the text is read.
            home.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], ((TextView) home.get().findViewById(rowEntryView[i][2])).getText().toString());
        }
        home.pause().stop().destroy();
    }

    @Test
    public void changingUnitsIntervalAndLanguageUpdatesTheirSummaries() {
        assertEquals("°C", summary("setting_wea_tem_unit"));
        // Committing "0" switches the temperature summary from °C to °F without the dialog.
        prefs.edit().putString("setting_wea_tem_unit", "0").commit();
        assertEquals("°F", summary("setting_wea_tem_unit"));

        prefs.edit().putString("setting_wea_win_speed_unit", "km/h").commit();
        assertEquals("km/h", summary("setting_wea_win_speed_unit"));

        prefs.edit().putString("setting_wea_update_interval", "30").commit();
        // The interval summary is the stored number of minutes followed by the word Minute.
        assertEquals("30 Minute", summary("setting_wea_update_interval").toString());

        prefs.edit().putString("setting_language", "vi").commit();
        assertEquals("vi", summary("setting_language"));
        // A language change applies the locale to the screen's resources at once, then starts a
        // new UISettings and finishes the current one.
        assertEquals("vi", settings.getResources().getConfiguration().locale.getLanguage());
        assertEquals(UISettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void liveConditionSwitchCancelsOrSendsTheNotification() {
        NotificationManager manager = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so the switch turning off has something to cancel.
        manager.notify(CreateNotification.notificationId, new Notification());

        prefs.edit().putBoolean("setting_wea_live_condition", false).commit();
        assertNull(shadowOf(manager).getNotification(CreateNotification.notificationId));

        prefs.edit().putBoolean("setting_wea_live_condition", true).commit();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Turning the switch on sends a broadcast rather than posting a notification itself; only
        // the last broadcast is checked.
        assertEquals(AppConfig.ACTION_NOTIFICATION, sent.get(sent.size() - 1).getAction());
    }
}
