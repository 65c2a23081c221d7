package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK (an outside service): it sends nothing and logs what it is
 * given under the tag "FlurryAgent" while logging is enabled.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        log("capture uncaught exceptions: " + capture);
    }

    public static void init(Context context, String apiKey) {
        log("init for " + context.getPackageName());
    }

    public static void logEvent(String eventId) {
        log("event: " + eventId);
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.i(TAG, message);
        }
    }
}
