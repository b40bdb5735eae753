/*
 * Creates both the provider and its GeoClient lazily on first request, then hands back the same
 * instances afterwards.
 */
package com.weather.v360;

import android.content.Context;

import com.geo.api.client.GeoClient;

/**
 * Keeps the one geo client of the process. The first Context passed builds it.
 */
public class ClientProvider {
    private static ClientProvider instance;
    private GeoClient client;

    public static ClientProvider getInstance() {
        if (instance == null) {
            instance = new ClientProvider();
        }
        return instance;
    }

    public GeoClient getClient(Context context) {
        if (client == null) {
            // The application context is used so the cached client does not keep an Activity
            // alive.
            client = new GeoClient(context.getApplicationContext());
        }
        return client;
    }
}
