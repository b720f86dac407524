package com.anysdk.framework.java;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AnySDK framework, which is not served: each call writes one logcat line (tag
 * "AnySDK") with what it was given, and nothing is sent.
 */
public class AnySDK {
    static final String TAG = "AnySDK";

    private static AnySDK instance;

    public static synchronized AnySDK getInstance() {
        if (instance == null) {
            instance = new AnySDK();
        }
        return instance;
    }

    public void init(Activity activity, String appKey, String appSecret, String privateKey, String authLoginServer) {
        Log.d(TAG, "init(" + activity.getClass().getSimpleName() + ", " + appKey + ", " + appSecret + ", "
                + privateKey + ", " + authLoginServer + ")");
    }

    public void release() {
        Log.d(TAG, "release()");
    }
}
