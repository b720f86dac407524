package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics (play-services-analytics), which is not served: each call writes
 * one logcat line (tag "GoogleAnalytics") with what it was given, and nothing is sent.
 */
public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    /**
     * Context is ignored here; the real SDK uses it.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.d(TAG, "newTracker(" + trackingId + ")");
        return new Tracker(trackingId);
    }

    public void dispatchLocalHits() {
        Log.d(TAG, "dispatchLocalHits()");
    }
}
