package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry Analytics SDK, which is not served with these members: each call writes
 * one logcat line (tag "Flurry") with what it was given, and nothing is sent.
 */
public final class FlurryAgent {
    private static final String TAG = "Flurry";

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init(" + apiKey + ")");
    }

    public static void onStartSession(Context context) {
        Log.d(TAG, "onStartSession()");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "onEndSession()");
    }

    public static void logEvent(String eventId) {
        Log.d(TAG, "logEvent(" + eventId + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(TAG, "logEvent(" + eventId + ", " + parameters + ")");
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.d(TAG, "logEvent(" + eventId + ", " + parameters + ", " + timed + ")");
    }

    public static void onPageView() {
        Log.d(TAG, "onPageView()");
    }

    /**
     * The stand-in's own version.
     */
    public static String getReleaseVersion() {
        return "stand-in";
    }
}
