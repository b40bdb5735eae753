/*
 * Robolectric tests of two home-screen features. One checks the back button's exit dialog on
 * MainWeatherActivity; the other checks that the gift button of a WeatherHomeFragment opens
 * FreeApp_Activity with a grid of exchange apps. Before each test, LibTestSupport is given a new
 * temporary folder, so runs share no files.
 */
package com.mikhaellopez.circularimageview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.selnedor.lib.LibTestSupport;
import com.selnedor.lib.model.AppExchange;
import com.weather.v360.home.WeatherHomeFragment;
import com.weather.v360.object.CityDetail;
import com.weather.v360.ui.MainWeatherActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenExtrasTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        LibTestSupport.pointAt(tmp.newFolder());
    }

    /**
     * Presses back, checks that the newest dialog shows the msg_exit text, and clicks the given
     * button. It then idles the main looper, so the click's work runs before the dialog is checked
     * as dismissed.
     */
    private static void answerExitDialog(MainWeatherActivity home, int button) {
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(weather.daily.pro.forecast.R.string.msg_exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheHomeScreenAsksBeforeClosing() {
        MainWeatherActivity home = Robolectric.buildActivity(MainWeatherActivity.class).setup().get();

        // Order matters: after the positive answer the activity is finishing, so the negative case
        // has to be checked first.
        answerExitDialog(home, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        answerExitDialog(home, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void giftButtonOpensTheFreeAppsScreenWithTheExchangeApps() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CityDetail placeholder = new CityDetail();
        placeholder.cityName = "addCity";
        WeatherHomeFragment page = WeatherHomeFragment.newInstance(placeholder, 0);
        // commitNow attaches the fragment at once, so its view exists for the findViewById below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.getView().findViewById(weather.daily.pro.forecast.R.id.imageButtonGift).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        // The intent the gift button started, extras and all, is what builds FreeApp_Activity
        // here.
        FreeApp_Activity freeApps = Robolectric.buildActivity(FreeApp_Activity.class, next).setup().get();

        // Unqualified R resolves to the R class of this test's own package, unlike the fully
        // qualified app R used above.
        GridView grid = (GridView) freeApps.findViewById(R.id.gridViewFreeApps);
        List<String> bundled = Arrays.asList("Tide Tables", "Moon Phases", "Pocket Compass");
        // The grid must hold at least one item, so an empty grid fails rather than passing the
        // loop; every item's name must then be one of the three listed.
        assertTrue(grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertTrue(bundled.contains(((AppExchange) grid.getAdapter().getItem(i)).getName()));
        }
    }
}
