package com.quantcast.measurement.service;

import android.util.Log;

/**
 * Stand-in for Quantcast's location setting: writes one logcat line (tag "Quantcast").
 */
public class QCLocation {
    public static void setEnableLocationGathering(boolean enable) {
        Log.d(QuantcastClient.TAG, "setEnableLocationGathering(" + enable + ")");
    }
}
