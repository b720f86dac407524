package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the Quantcast measurement SDK, which is not served: each call writes one logcat
 * line (tag "Quantcast") with what it was given, and nothing is sent.
 */
public class QuantcastClient {
    static final String TAG = "Quantcast";

    public static void activityStart(Context context, String apiKey, String userIdentifier, String[] labels) {
        Log.d(TAG, "activityStart(" + apiKey + ", " + userIdentifier + ", " + Arrays.toString(labels) + ")");
    }

    public static void setUploadEventCount(int uploadEventCount) {
        Log.d(TAG, "setUploadEventCount(" + uploadEventCount + ")");
    }

    public static void enableLogging(boolean enable) {
        Log.d(TAG, "enableLogging(" + enable + ")");
    }

    public static void logEvent(String name) {
        Log.d(TAG, "logEvent(" + name + ")");
    }

    public static void logEvent(String name, String label) {
        Log.d(TAG, "logEvent(" + name + ", " + label + ")");
    }

    public static void activityStop() {
        Log.d(TAG, "activityStop()");
    }
}
