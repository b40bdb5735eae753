/*
 * Launches ActivityListCity against the test repository from LibTestSupport.pointAt. It checks
 * that AdPreferences then holds the banner and interstitial ids and that the ads layout holds an
 * AdView followed by an InterstitialAdHolder.HouseAdView. The house ad must name one of three
 * exchange apps and, when clicked, start an activity whose data is a store link to a com.example
 * package.
 */
package com.selnedor.lib.ads;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.selnedor.lib.LibTestSupport;
import com.selnedor.lib.config.AdPreferences;
import com.weather.v360.ui.ActivityListCity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listScreenTakesItsIdsFromTkbitAndShowsAHouseAdWhenTheBannerHasNoFill() throws Exception {
        LibTestSupport.pointAt(tmp.newFolder());
        ActivityListCity activity = Robolectric.buildActivity(ActivityListCity.class).setup().get();
        // Moves the main looper one simulated second so work posted during setup has run before
        // the layout is inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("ca-app-pub-3940256099942544/6300978111", AdPreferences.getInstance(activity).getBannerAdId());
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdPreferences.getInstance(activity).getInterstitialAdId());
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adsRelativeLayout);
        // Exactly two children: the banner at index 0 and the house ad at index 1, which the test
        // name ties to the banner getting no fill.
        assertEquals(2, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        InterstitialAdHolder.HouseAdView house = (InterstitialAdHolder.HouseAdView) ads.getChildAt(1);
        String name = ((TextView) house.findViewById(R.id.textViewAppName)).getText().toString();
        // name is passed as the failure message, so a failing run shows which app was chosen.
        assertTrue(name, Arrays.asList("Tide Tables", "Moon Phases", "Pocket Compass").contains(name));

        house.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id=com.example."));
    }
}
