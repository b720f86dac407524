package com.anysdk.framework.java;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for AnySDK's analytics plug-in: each call writes one logcat line (tag "AnySDK").
 */
public class AnySDKAnalytics {
    private static AnySDKAnalytics instance;

    public static synchronized AnySDKAnalytics getInstance() {
        if (instance == null) {
            instance = new AnySDKAnalytics();
        }
        return instance;
    }

    public void logEvent(String eventId) {
        Log.d(AnySDK.TAG, "logEvent(" + eventId + ")");
    }

    public void logEvent(String eventId, Map<String, String> parameters) {
        Log.d(AnySDK.TAG, "logEvent(" + eventId + ", " + parameters + ")");
    }
}
