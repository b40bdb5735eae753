/*
 * Logs options-screen events through SdkCore under one tag, each prefixed with the simple class
 * name of the activity given to start. stop clears that name, so events tracked after stop are
 * dropped.
 */
package com.weather.v360.widgets.tracking;

import android.app.Activity;

import com.selnedor.lib.SdkCore;

/**
 * Records what the user does on the widget options screen. Events are logged only between start
 * and stop.
 */
public class WidgetOptionsTracker {
    private static final String TAG = "WidgetOptionsTracker";
    private String screen;

    public enum WidgetEvent {GlobalOptions, WidgetOptions, WidgetAdded}

    public void start(Activity activity) {
        screen = activity.getClass().getSimpleName();
    }

    public void stop(Activity activity) {
        screen = null;
    }

    public void track(WidgetEvent event) {
        if (screen != null) {
            SdkCore.logWithTag(TAG, screen + ": " + event.name());
        }
    }
}
