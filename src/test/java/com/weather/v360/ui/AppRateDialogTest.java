/*
 * Robolectric test of the rate prompt across repeated launches of MainWeatherActivity. setUp
 * points LibTestSupport at a fresh temporary folder, so launch counts and rate times start empty.
 * launch() mimics a new process, and anHourPasses ages the last-rate time. The single test walks
 * from the first launch through the later and rate buttons, and then checks that no prompt appears
 * once the app is rated.
 */
package com.weather.v360.ui;

import android.app.Dialog;
import android.os.Looper;

import com.selnedor.lib.LibTestSupport;
import com.selnedor.lib.PrefsHelper;
import com.selnedor.lib.config.AdPreferences;
import com.selnedor.lib.service.SsaService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRateDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LibTestSupport.pointAt(tmp.newFolder());
    }

    /** Starts the app as a new process would and lets ten seconds pass; returns the rate dialog if one shows. */
    private Dialog launch() {
        // SsaService.initialized is static and survives across activities in this JVM; clearing it
        // makes the next launch run as in a fresh process.
        SsaService.initialized = false;
        Robolectric.buildActivity(MainWeatherActivity.class).setup();
        // Eleven seconds ensures that work delayed by ten seconds has run before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds both rate views counts, so an unrelated dialog is not
        // taken for the prompt.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_dialog_rate_rate) != null
                && dialog.findViewById(R.id.tv_dialog_rate_smg) != null ? dialog : null;
    }

    private static void anHourPasses(AdPreferences prefs) {
        // Subtracting 3,600,000 ms makes the last rate time an hour older, so the next launch sees
        // an hour gone by without the clock moving.
        prefs.setLastRateTime(prefs.getLastRateTime() - 60 * 60 * 1000);
    }

    @Test
    public void launchesAreCountedAndTheThirdAsksForARating() {
        AdPreferences prefs = AdPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertNull(launch());
        assertEquals(1, prefs.getLaunchCount());
        long firstLaunch = prefs.getFirstLaunchTime();
        assertTrue(firstLaunch > 0);
        assertNull(launch());

        // The third launch shows the prompt, and it must leave the stored first-launch time
        // unchanged.
        Dialog later = launch();
        assertNotNull(later);
        assertEquals(firstLaunch, prefs.getFirstLaunchTime());
        later.findViewById(R.id.btn_dialog_rate_later).performClick();
        assertFalse(later.isShowing());

        anHourPasses(prefs);
        Dialog rate = launch();
        assertNotNull(rate);
        rate.findViewById(R.id.btn_dialog_rate_rate).performClick();
        assertTrue(new PrefsHelper(RuntimeEnvironment.getApplication()).getBoolean(AppRateDialog.ratedKey, false));
        assertEquals("market://details?id=weather.daily.pro.forecast",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        anHourPasses(prefs);
        // Once ratedKey is true, no further prompt appears, even after another hour.
        assertNull(launch());
    }
}
