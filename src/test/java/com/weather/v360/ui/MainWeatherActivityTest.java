/*
 * Robolectric tests of the home screen. They run with native graphics, so views really draw and
 * bitmaps hold real pixels. setUp resets the app and the city database and makes the first native
 * decode on the test thread. start() builds the activity and drains the main looper, and started()
 * consumes the started intents until it finds one by action or class. The tests cover the header
 * buttons, the IP place lookup, the sliding menu and back key, page layout above the ad, sharing a
 * page picture checked pixel by pixel against its background, and storage permission requests.
 */
package com.weather.v360.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.FreeApp_Activity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWeatherActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
        // The native graphics runtime fills its table of JNI classes on the first call that needs it, keeping the caller's
        // JNIEnv in one global; two image loader threads making that first call at once swap JNIEnvs and abort the JVM
        // ("JniConstants: Class not found"). One decode from a file descriptor here, on this thread, makes that first call.
        try (FileInputStream in = new FileInputStream("stubs/server/files/weather/12.jpg")) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
    }

    private MainWeatherActivity start() {
        MainWeatherActivity activity = Robolectric.buildActivity(MainWeatherActivity.class).setup().get();
        // Runs the tasks posted during setup, so layout and posted work are done before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The first activity started since the last call whose component or action is the given name. */
    private static Intent started(ShadowActivity shadow, String name) {
        // Each intent scanned is consumed, so non-matching ones before the match are lost, and a
        // later call sees only newer intents; an empty queue gives null. Because && binds tighter
        // than ||, the component is read only when it is non-null.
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
        // With no saved city, the activity opens ActivityAddCity on its own with FROM set to 0;
        // the default of -1 makes a missing extra fail.
        assertEquals(0, next.getIntExtra("FROM", -1));
    }

    @Test
    public void onLaunchTheIpLookupStoresTheUsersPlace() throws Exception {
        MainWeatherActivity activity = start();
        // One second lets the delayed lookup start; await then polls until the preferences hold
        // the place this setup returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final UserPrefs prefs = UserPrefs.getInstance(activity);
        CityTestSupport.await(() -> prefs.getUserCity().equals("Hanoi"));
        assertEquals("vn", prefs.getUserLocalize());
        assertEquals("21.03,105.85", prefs.getLatLng());
    }

    @Test
    public void menuButtonAndHomeButtonSlideTheRightHandMenu() {
        MainWeatherActivity activity = start();
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        activity.findViewById(R.id.imBtnHomeShowMenu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof RightMenuFragment);
        assertNotNull(activity.findViewById(R.id.menu_frame).findViewById(R.id.gridViewMenuRightAppList));

        // The menu takes the screen but for the content strip beside it, so none of its buttons lie under the strip.
        int strip = activity.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset2);
        // Example: a 480 px decor and a 60 px strip must give a 420 px menu frame.
        assertEquals(activity.getWindow().getDecorView().getWidth() - strip, activity.findViewById(R.id.menu_frame).getWidth());

        // The home item toggles the menu: the first call closes the menu opened above, and the
        // second opens it again.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        // The menu button's second press hides the menu; back hides a shown menu, and asks to exit only when it is hidden.
        activity.findViewById(R.id.imBtnHomeShowMenu).performClick();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        activity.findViewById(R.id.imBtnHomeShowMenu).performClick();
        pressBack(activity);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        // No alert dialog exists yet, which shows the first back press only closed the menu.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        pressBack(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void pressBack(MainWeatherActivity activity) {
        // Sends both the down and the up events, as a real key press would, whichever of them the
        // activity handles.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The page of the pager that shows the given city. */
    private static View page(ViewPager pager, String city) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are found by their city text, not by index, because the pager's child order
            // need not match page positions.
            if (city.equals(((TextView) pager.getChildAt(i).findViewById(R.id.w_city)).getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Shares the shown page and gives the shared picture's colour just inside the page's top right corner. */
    private static int sharedPixel(MainWeatherActivity activity, ViewPager pager) throws Exception {
        // The caller must have granted storage permission; otherwise no chooser starts, started()
        // returns null, and the next call throws.
        activity.onPageAction(pager.getCurrentItem(), pager);
        Intent share = started(shadowOf(activity), Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        byte[] file = Files.readAllBytes(new File(share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath()).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        // Offsetting by the pager's place in the window treats the picture as the whole window.
        // For example, a pager at (0, 100) that is 320 px wide reads pixel (317, 103).
        return picture.getPixel(at[0] + pager.getWidth() - 3, at[1] + 3);
    }

    private static int backgroundPixel(View page) throws Exception {
        final ImageView background = (ImageView) page.findViewById(R.id.background_weather);
        // The background is set asynchronously by the image loader, so the drawable is polled
        // until it appears.
        CityTestSupport.await(() -> background.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the picture fades in
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(1, 1);
    }

    private static void assertSameColour(int expected, int actual) {
        for (int shift : new int[]{0, 8, 16}) {
            // Shifts 0, 8 and 16 compare the blue, green and red bytes one at a time, each within
            // 4, and ignore alpha. For example, 0x80 against 0x83 passes and 0x80 against 0x85
            // fails.
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 4);
        }
    }

    @Test
    public void pagesFillTheScreenAboveTheAdAndScrollToTheirButtonsAndEachSharesItsOwnCity() throws Exception {
        CityTestSupport.saveCity("1236594", "Hanoi", "Vietnam", "Asia/Ho_Chi_Minh");
        CityTestSupport.saveCity("44418", "London", "United Kingdom", "Europe/London");
        // Permissions are granted before start, so sharing saves the picture instead of asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainWeatherActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View ads = activity.findViewById(R.id.adsRelativeLayout);
        // The ad strip gets its height only once its view is laid out. The pager must then end
        // exactly where the ad begins.
        CityTestSupport.await(() -> ads.getHeight() > 0);
        assertTrue(pager.getHeight() > 0);
        assertEquals(ads.getTop(), pager.getBottom());

        // On this small screen the page's buttons lie below its bottom until the page is scrolled.
        View hanoi = page(pager, "Hanoi");
        View gift = hanoi.findViewById(R.id.imageButtonGift);
        Rect shown = new Rect();
        // Before scrolling, the gift button is not fully on screen.
        assertFalse(gift.getGlobalVisibleRect(shown) && shown.height() == gift.getHeight());
        // immediate=true scrolls the page's scrolling parent without animation; idle then runs the
        // resulting layout.
        gift.requestRectangleOnScreen(new Rect(0, 0, gift.getWidth(), gift.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.imageButtonShareWeather, R.id.imageButtonGift}) {
            View button = hanoi.findViewById(id);
            assertTrue(button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());
        }
        gift.performClick();
        assertNotNull(started(shadowOf(activity), FreeApp_Activity.class.getName()));

        assertSameColour(backgroundPixel(hanoi), sharedPixel(activity, pager));
        // Passing false switches pages without a smooth scroll, so the London page is current at
        // once.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        int london = backgroundPixel(page(pager, "London"));
        // The two backgrounds must differ; otherwise the second share check could pass on the
        // wrong page.
        assertNotEquals(backgroundPixel(hanoi), london);
        assertSameColour(london, sharedPixel(activity, pager));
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
        // The saved picture must be non-empty and sit in a fixed folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BitBrowser/Config"), photo.getParentFile());
        // Android 7 and later refuse a file:// Uri from an app that targets them; the host here does not check it.
        assertTrue(activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
    }

    @Test
    public void sharingWithoutStoragePermissionAsksForItFirst() {
        MainWeatherActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // The request made while resuming is captured first, so a new request object can be told
        // apart from it afterwards.
        ShadowActivity.PermissionsRequest onResume = shadow.getLastRequestedPermission();

        activity.onPageAction(0, activity.findViewById(R.id.pager));

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotSame(onResume, request);
        assertEquals(PermissionHelper.REQ_CODE_STORAGE, request.requestCode);
        // The request code and the first permission asked for identify this as the storage prompt;
        // no chooser may start until it is answered.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(started(shadow, Intent.ACTION_CHOOSER));
    }

    @Test
    public void aStorageRequestDeniedInThePromptIsNotAskedAgainWhenTheScreenResumes() {
        // setup runs through resume, which asks for permissions; the two denied results answer
        // exactly that request.
        ActivityController<MainWeatherActivity> controller = Robolectric.buildActivity(MainWeatherActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a pause and resume, the last request must be the same object, showing no new
        // prompt was made.
        controller.pause().resume();
        assertSame(asked, shadow.getLastRequestedPermission());
    }
}
