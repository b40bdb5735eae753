/*
 * Groups the library's start-up with its logging. init starts SsaService only while
 * SsaService.initialized is false. The log helpers write to logcat at debug, info or error level,
 * under TAG or under a tag the caller gives.
 */
package com.selnedor.lib;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selnedor.lib.service.SsaService;

/**
 * Library entry point: logging and the once-per-process start of SsaService.
 */
public class SdkCore {

    /**
     * A mutable static, so changing it retags every later call that passes no tag.
     */
    public static String TAG = "SdkCore";

    /**
     * When set, banner requests carry AdManager.testDeviceId.
     */
    public static boolean testMode = false;

    /**
     * Runs SsaService.start only while no SsaService has been made in this process, so later
     * calls (AdManager calls this too) count no extra launch. Must run on a thread with a Looper.
     */
    public static void init(Context context) {
        if (SsaService.initialized) {
            return;
        }
        // The Handler binds to the calling thread's Looper when it is constructed, which is where
        // the Looper requirement comes from.
        SsaService.start(context, new Handler());
    }

    public static void log(String message) {
        // String.valueOf makes a null message print as the text null rather than being passed on
        // as null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * logTagged, logWithTag and logMessage only forward to log, so all three log at debug level.
     */
    public static void logTagged(String tag, String message) {
        log(tag, message);
    }

    public static void logWithTag(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(Throwable error) {
        // The throwable supplies both the message text and the attached stack trace.
        Log.e(TAG, String.valueOf(error), error);
    }

    /**
     * An alias of logError(Throwable).
     */
    public static void logException(Throwable error) {
        logError(error);
    }
}
