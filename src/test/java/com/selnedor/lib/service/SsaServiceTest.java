/*
 * Tests SsaService and its helpers against files in a temporary repository. It covers dropping
 * installed packages from an exchange list, filtering by category, AppExchange banner selection,
 * AssetLoader with a missing asset, and the upgrade path that SdkCore.init starts from a
 * downloaded config. setUp calls pointAt before building the activity, so every later lookup reads
 * this test's fresh folder. Tests that depend on background loading wait with
 * LibTestSupport.waitFor before asserting.
 */
package com.selnedor.lib.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.selnedor.lib.LibTestSupport;
import com.selnedor.lib.SdkCore;
import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.config.AdPreferences;
import com.selnedor.lib.model.AdType;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.util.AssetLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SsaServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File repo;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        repo = LibTestSupport.pointAt(tmp.newFolder());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reduces the apps to package names so assertions compare plain strings. An empty input gives
     * an empty list.
     */
    private static List<String> packages(List<AppExchange> apps) {
        List<String> names = new ArrayList<>();
        for (AppExchange app : apps) {
            names.add(app.getPackageName());
        }
        return names;
    }

    @Test
    public void installedAppsAreDroppedFromTheExchangeList() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.moonphase";
        installed.applicationInfo = new android.content.pm.ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Registering the package with the shadow PackageManager is what makes it count as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(installed);

        // The instance is not kept. The wait polls the static getLoadedApps until it lists the
        // installed package, and only then is the exchange filter checked.
        new SsaService(activity);
        LibTestSupport.waitFor(() -> SsaService.getLoadedApps() != null
                && SsaService.getLoadedApps().toString().contains("com.example.moonphase"));

        // With moonphase known as installed, the list read from the exchange URL comes back with
        // two entries and without it.
        List<String> apps = packages(SsaService.getAppsExchange(activity, AdDefaults.getExchangeUrl(), null, "app_exchange_left.json"));
        assertEquals(2, apps.size());
        assertFalse(apps.contains("com.example.moonphase"));
    }

    @Test
    public void aCategoryKeepsOnlyTheEntriesOfThatCategory() throws Exception {
        // The URL below names no server the test starts, so the entries asserted can only come
        // from this file in getFilesDir, which shares the URL's file name.
        LibTestSupport.write(new File(activity.getFilesDir(), "Categories.json"), "{\"AppExchange\":{\"values\":{"
                + "\"a\":{\"name\":\"Tide Tables\",\"value\":\"com.example.tides\",\"category\":\"weather\"},"
                + "\"b\":{\"name\":\"Chess\",\"value\":\"com.example.chess\",\"category\":\"games\"}}}}");
        String url = "http://apps.example/Categories.json";

        // Category weather keeps only the tides entry. A null category keeps both entries.
        assertEquals("[com.example.tides]", packages(SsaService.getAppsExchange(activity, url, "weather", null)).toString());
        assertEquals(2, SsaService.getAppsExchange(activity, url, null, null).size());
    }

    @Test
    public void eachBannerTypeGivesItsOwnBanner() {
        AppExchange app = new AppExchange();
        app.setPromotionBannerSmall("small.png");
        app.setPromotionBannerMedium("medium.png");
        app.setPromotionBannerLarge("large.png");
        // Three different values make any mix-up between AdType and banner size show up.
        assertEquals("small.png", app.getPromotionBanner(AdType.AD_SMALL_BANNER));
        assertEquals("medium.png", app.getPromotionBanner(AdType.AD_MEDIUM_BANNER));
        assertEquals("large.png", app.getPromotionBanner(AdType.AD_LARGE_BANNER));
    }

    @Test
    public void aMissingAssetGivesEmptyLists() {
        // Both loaders give an empty list, not null or an exception, when the asset does not
        // exist.
        assertTrue(AssetLoader.loadAppExchanges(activity, "missing.json").isEmpty());
        assertTrue(AssetLoader.loadAppUpdates(activity, "missing.json").isEmpty());
    }

    /**
     * Writes tkbit.json with a banner id, an English update message and an appVersion under the
     * package's entry, then starts the library. The tests expect 5 to bring up the update dialog
     * and 1, the same version, to apply the config silently.
     */
    private void startWithUpgradeConfig(int appVersion) throws Exception {
        LibTestSupport.write(new File(repo, "tkbit.json"), "{\"tk_app\":{\"values\":{\"adsBannerId\":\"banner-from-config\","
                + "\"updateMessageEnglish\":\"Version 5 is out\",\"appPackageName\":\"weather.daily.pro.forecast\","
                + "\"weather_daily_pro_forecast\":{\"appVersion\":" + appVersion + "}}}}");
        SdkCore.init(activity);
    }

    @Test
    public void aNewerVersionInTheDownloadedConfigBringsUpTheUpdateDialog() throws Exception {
        startWithUpgradeConfig(5);
        // Returns once any alert dialog exists. The assertions then check that it is showing and
        // carries updateMessageEnglish.
        LibTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Version 5 is out", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theSameVersionIsAppliedWithoutADialog() throws Exception {
        startWithUpgradeConfig(1);
        LibTestSupport.waitFor(() -> "banner-from-config".equals(AdPreferences.getInstance(activity).getBannerAdId()));

        assertEquals("banner-from-config", AdPreferences.getInstance(activity).getBannerAdId());
        // Waits 300 ms of real time and two more simulated seconds, so a late dialog would have
        // appeared before asserting that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The downloaded config is kept under upgrade_data, starting with tk_app and still holding
        // appVersion 1.
        String kept = activity.getSharedPreferences(AdPreferences.prefsName, 0).getString("upgrade_data", "");
        assertTrue(kept, kept.startsWith("{\"tk_app\"") && kept.contains("\"appVersion\":1"));
    }
}
