/*
 * Answers connectivity questions through ConnectivityManager: whether a network is connected,
 * whether mobile or Wi-Fi is up, and whether the mobile connection is roaming. isRoaming reads a
 * string map built by getNetworkDetails rather than querying NetworkInfo directly.
 */
package com.weather.v360.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_NOT_CONNECTED = -1;


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The active network must exist and be fully connected; a network that is still connecting
        // counts as unavailable here, unlike in getNetworkType.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Get the connected network type, mobile first
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mobile is checked before Wi-Fi, so with both up this returns TYPE_MOBILE. A network that
        // is only connecting counts here. A device without one of the radios has no info for it.
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isMobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean isWifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        return isMobileConnected ? TYPE_MOBILE : (isWifiConnected ? TYPE_WIFI
                : TYPE_NOT_CONNECTED);
    }

    public static boolean isRoaming(Context context) {
        Map<String, String> details = getNetworkDetails(context);
        boolean isRoaming = false;
        // The key exists only when the mobile network is connected, so a device on Wi-Fi only or
        // with no connection reports false.
        if (details.containsKey("Roming")) {
            isRoaming = details.get("Roming").equalsIgnoreCase("YES");
        }
        return isRoaming;
    }

    private static Map<String, String> getNetworkDetails(Context context)
    {
        // Mobile is read after Wi-Fi, so when both are connected its Type, Sub type and State
        // entries overwrite the Wi-Fi ones.
        Map<String, String> details = new HashMap<String, String>();
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(networkInfo != null)
            {
                if(networkInfo.isConnected())
                {
                    details.put( "Type", networkInfo.getTypeName());
                    details.put( "Sub type", networkInfo.getSubtypeName());
                    details.put( "State", networkInfo.getState().name());

                }
            }
            networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(networkInfo != null)
            {
                if(networkInfo.isConnected())
                {
                    details.put( "Type", networkInfo.getTypeName());
                    details.put( "Sub type", networkInfo.getSubtypeName());
                    details.put( "State", networkInfo.getState().name());
                    if(networkInfo.isRoaming())
                        details.put("Roming","YES");
                    else
                        details.put("Roming","NO");
                }
            }

        } catch (Exception e) {
            // An exception leaves a "Status" entry holding its message and may leave out the
            // "Roming" key, in which case isRoaming returns false.
            details.put( "Status", e.getMessage());
        }
        return details;
    }
}
