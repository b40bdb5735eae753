/*
 * Checks that NetworkUtils.getNetworkType reports TYPE_WIFI when the device has no mobile network
 * info at all and a connected Wi-Fi network, so the lookup is shown to handle a null mobile entry.
 */
package com.weather.v360.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void aWifiOnlyDeviceOnWifiReportsWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connMgr = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null mobile info models a device without mobile data.
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connMgr).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils.TYPE_WIFI, NetworkUtils.getNetworkType(app));
    }
}
