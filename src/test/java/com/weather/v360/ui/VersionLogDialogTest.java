/*
 * Checks when VersionLogDialog.show puts up its dialog. showAt sets the package's version code,
 * calls show with a 5000 delay, moves the main looper on five seconds and returns how many dialogs
 * appeared in that time. The dialog shows once per version code and not again for the same code,
 * and it never shows offline or after the activity has finished.
 */
package com.weather.v360.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import weather.daily.pro.forecast.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionLogDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private int showAt(int versionCode) {
        // The version code is written into the shadow package info, so show reads it from the
        // package manager as it would on a device.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = versionCode;
        // Counting dialogs before and after keeps earlier calls out of the result.
        int before = ShadowDialog.getShownDialogs().size();
        VersionLogDialog.show(activity, new Handler(), 5000, null, null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        return ShadowDialog.getShownDialogs().size() - before;
    }

    @Test
    public void showsOncePerVersionCodeWhileOnline() {
        assertEquals(1, showAt(1));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_rate_rate));
        assertEquals(0, showAt(1));
        assertEquals(1, showAt(2));

        // With no active network the device is offline, so even a new code 3 shows nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, showAt(3));
    }

    @Test
    public void aScreenLeftBeforeTheDelayShowsNothing() {
        activity.finish();
        assertEquals(0, showAt(4));
    }
}
