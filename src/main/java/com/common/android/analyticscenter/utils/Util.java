package com.common.android.analyticscenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Util {
    private static final String TAG = "Util";

    /**
     * The app's meta-data value for key as a String whatever its type (an integer comes back as
     * its digits), or null when the key is absent or the lookup fails.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, which reads as an absent key.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (Exception e) {
            Log.e(TAG, "getMetaData " + key + " failed", e);
            return null;
        }
    }
}
