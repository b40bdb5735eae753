package com.geo.api.client;

import android.content.Context;

/**
 * Stand-in for the geo lookup service's client library, which no registry serves. The app only
 * builds it and logs it, so it holds its context and nothing more.
 */
public class GeoClient {
    private final Context context;

    public GeoClient(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return "GeoClient{" + context.getPackageName() + "}";
    }
}
