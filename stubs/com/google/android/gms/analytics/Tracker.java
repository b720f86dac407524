package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Google Analytics tracker: each call writes one logcat line (tag
 * "GoogleAnalytics"); a sent hit carries the tracker's screen name, as later hits do in the SDK.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " enableExceptionReporting(" + enable + ")");
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " enableAdvertisingIdCollection(" + enable + ")");
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.d(GoogleAnalytics.TAG, trackingId + " enableAutoActivityTracking(" + enable + ")");
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Log.d(GoogleAnalytics.TAG, trackingId + " setScreenName(" + screenName + ")");
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(hit);
        if (screenName != null) {
            sent.put("screen", screenName);
        }
        Log.d(GoogleAnalytics.TAG, trackingId + " send(" + sent + ")");
    }
}
