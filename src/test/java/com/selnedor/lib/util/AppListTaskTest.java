/*
 * Checks that AppListTask lists user packages and adds system packages only when its TaskMessage
 * asks for them. setUp installs one plain package and one FLAG_SYSTEM package in the shadow
 * PackageManager. load starts the task with a listener that stores the finished list, waits until
 * it arrives, and returns the list's string form for contains checks.
 */
package com.selnedor.lib.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Pair;

import com.selnedor.lib.LibTestSupport;
import com.selnedor.lib.model.AppInfo;
import com.selnedor.lib.model.TaskMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTaskTest {

    @Before
    public void setUp() {
        install("com.example.user", 0);
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
    }

    private static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String load(boolean withSystemApps) throws Exception {
        // A list holder, because the anonymous listener can only capture effectively final locals.
        // Non-empty means the task completed.
        final List<List<AppInfo>> result = new ArrayList<>();
        new AppListTask(RuntimeEnvironment.getApplication(), new LoadAppsListener<Pair<Integer, Integer>, List<AppInfo>>() {
            public void onTaskComplete(int msg_id, List<AppInfo> msg) {
                result.add(msg);
            }

            public void onTaskProgress(int msg_id, Pair<Integer, Integer> msg) {
            }

            // Failures are ignored. A failed task leaves the list empty, load returns "[]", and
            // the contains assertions fail.
            public void onTaskFailure(int msg_id, Throwable error) {
            }
        }).startTask(new TaskMessage[]{new TaskMessage(0, withSystemApps)});
        LibTestSupport.waitFor(() -> !result.isEmpty());
        return result.toString();
    }

    @Test
    public void systemAppsAreListedOnlyWhenTheFlagAsksForThem() throws Exception {
        String userApps = load(false);
        assertTrue(userApps.contains("com.example.user"));
        assertFalse(userApps.contains("com.example.system"));
        // A second run with the flag set lists the system package too.
        assertTrue(load(true).contains("com.example.system"));
    }
}
