package com.weather.v360.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.weather.v360.CityTestSupport;
import com.weather.v360.StandIn;
import com.weather.v360.ui.addNewActivity.ActivityAddCity;
import com.weather.v360.utils.PermissionHelper;
import com.weather.v360.utils.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainWeatherActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
    }

    private MainWeatherActivity start() {
        MainWeatherActivity activity = Robolectric.buildActivity(MainWeatherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first activity started since the last call whose component or action is the given name. */
    private static Intent started(ShadowActivity shadow, String name) {
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (name.equals(intent.getAction()) || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void startsWithPagerAndButtonsAndAsksForACityWhenNoneIsSaved() {
        MainWeatherActivity activity = start();

        assertNotNull(activity.findViewById(R.id.pager));
        for (int id : new int[]{R.id.imBtnHomeShowMenu, R.id.imBtnHomeListCity, R.id.imBtnHomeAddCity, R.id.imBtnHomeSetting}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        Intent next = started(shadowOf(activity), ActivityAddCity.class.getName());
        assertEquals(0, next.getIntExtra("FROM", -1));
    }

    @Test
    public void onLaunchTheIpLookupStoresTheUsersPlace() throws Exception {
        MainWeatherActivity activity = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final UserPrefs prefs = UserPrefs.getInstance(activity);
        CityTestSupport.await(() -> prefs.getUserCity().equals("Hanoi"));
        assertEquals("vn", prefs.getUserLocalize());
        assertEquals("21.03,105.85", prefs.getLatLng());
    }

    @Test
    public void menuButtonAndHomeButtonSlideTheRightHandMenu() {
        MainWeatherActivity activity = start();
        assertFalse(activity.f().isMenuShowing());

        activity.findViewById(R.id.imBtnHomeShowMenu).performClick();
        assertTrue(activity.f().isMenuShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof RightMenuFragment);
        assertNotNull(activity.findViewById(R.id.menu_frame).findViewById(R.id.gridViewMenuRightAppList));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(activity.f().isMenuShowing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.f().isMenuShowing());
    }

    @Test
    public void sharingWithStoragePermissionSavesThePageAndOpensAChooser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainWeatherActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.onPageAction(0, activity.findViewById(R.id.pager));

        Intent chooser = started(shadow, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File photo = new File(share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
        assertTrue(photo.length() > 0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BitBrowser/Config"), photo.getParentFile());
    }

    @Test
    public void sharingWithoutStoragePermissionAsksForItFirst() {
        MainWeatherActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest onResume = shadow.getLastRequestedPermission();

        activity.onPageAction(0, activity.findViewById(R.id.pager));

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotSame(onResume, request);
        assertEquals(PermissionHelper.REQ_CODE_STORAGE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(started(shadow, Intent.ACTION_CHOOSER));
    }
}
