/*
 * Robolectric tests of RightMenuFragment hosted in a plain FragmentActivity. setUp points
 * LibTestSupport at a fresh temporary folder, so each test starts with no downloaded app list, and
 * builds the host. showMenu adds a new fragment and commits it at once, so its rootView is ready.
 * One test checks that the app grid shows the bundled apps and later the list fetched for this
 * package; the other clicks each menu button and checks the intent or dialog it starts.
 */
package com.weather.v360.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.selnedor.lib.LibTestSupport;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.service.SsaService;
import com.selnedor.lib.util.AppInfoUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RightMenuFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        LibTestSupport.pointAt(tmp.newFolder());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private RightMenuFragment showMenu() {
        RightMenuFragment menu = new RightMenuFragment();
        // commitNow runs the transaction synchronously, so the fragment's view exists and rootView
        // is set when showMenu returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        return menu;
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast assumes every grid item is an AppExchange; any other item type throws here.
            names.add(((AppExchange) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void gridShowsTheBundledAppsUntilThisPackagesListIsDownloaded() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.compass";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // The package is registered before SsaService is created so that it sees it; waitFor polls
        // until the loaded apps include it.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        new SsaService(activity);
        LibTestSupport.waitFor(() -> String.valueOf(SsaService.getLoadedApps()).contains("com.example.compass"));

        RightMenuFragment menu = showMenu();
        List<String> bundled = names((GridView) menu.rootView.findViewById(R.id.gridViewMenuRightAppList));
        // The grid still shows the two bundled apps, and the app of the day must be one of them.
        assertEquals(2, bundled.size());
        assertTrue(bundled.contains("Tide Tables") && bundled.contains("Moon Phases"));
        assertTrue(bundled.contains(menu.appOfDay.getName()));

        // The menu fetched the list kept for this package: one app, so that one is the app of the day.
        String key = RightMenuFragment.getAppListAsset(activity.getPackageName());
        // The one-app list is written at the path named by the key's URL, where the menu's fetch
        // reads it.
        LibTestSupport.write(new File(new URL(key).getPath()), LibTestSupport.exchangeList("Star Map", "com.example.starmap"));
        // The downloaded copy is named by AppInfoUtil.extractFileName from the same URL and saved
        // in the app's files folder; a non-empty file shows the download has finished.
        final File saved = new File(activity.getFilesDir(), AppInfoUtil.extractFileName(new URL(key)));
        LibTestSupport.waitFor(() -> saved.length() > 0);

        // A new fragment reads the saved list, so its grid holds only the downloaded app.
        RightMenuFragment again = showMenu();
        assertEquals("[Star Map]", names((GridView) again.rootView.findViewById(R.id.gridViewMenuRightAppList)).toString());
        // Clicking the app of the day opens the store page for its package.
        again.rootView.findViewById(R.id.imageViewAppOfDay).performClick();
        assertEquals("market://details?id=com.example.starmap",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuButtonsStartTheirIntentOrDialog() {
        RightMenuFragment menu = showMenu();
        ShadowActivity shadow = shadowOf(activity);

        menu.rootView.findViewById(R.id.imageButtonRightMenuFeedback).performClick();
        // Feedback starts a chooser; its EXTRA_INTENT holds the mail intent whose data is checked.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());

        menu.rootView.findViewById(R.id.imageButtonRightMenuRate).performClick();
        assertEquals("market://details?id=weather.daily.pro.forecast", shadow.getNextStartedActivity().getDataString());

        // Share also starts a chooser; the inner intent's text must end with this app's package
        // query.
        menu.rootView.findViewById(R.id.imageButtonRightMenuShare).performClick();
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=weather.daily.pro.forecast"));

        menu.rootView.findViewById(R.id.imageButtonRightMenuStore).performClick();
        // The store button opens a developer page rather than a single app.
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("/store/apps/dev?id="));

        menu.rootView.findViewById(R.id.imageButtonRightMenuAbout).performClick();
        // About starts no activity and shows an alert dialog instead.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
