package com.common.android.analytics.example;

import android.app.Activity;
import android.os.Bundle;

import com.common.android.analyticscenter.AnalyticsCenter;

import java.util.HashMap;

/**
 * The app's part: a session with four SDKs, a screen, one event in each form, and the session's
 * end when the Activity goes.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsCenter center = AnalyticsCenter.getInstace();
        center.setPlateform(32);
        // False lets events reach the SDKs; in debug mode they are only logged and toasted.
        center.setDebugMode(false);
        // Only the SDKs whose flags are OR'd here are started.
        center.startSession(this, AnalyticsCenter.FLURRY | AnalyticsCenter.ANALYTICS
                | AnalyticsCenter.GOOGLE | AnalyticsCenter.QUANTCAST);
        center.sendScreenEvent("ExampleScreen");
        center.sendEvent(AnalyticsCenter.CATEGORY_SESSION, "pause", "example", 1);
        center.sendEvent("tapped", "start_button");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("level", "3");
        center.sendEvent("level_up", map);
    }

    @Override
    protected void onDestroy() {
        // A second endSession call sends no second end record, as AnalyticsCenterTest shows.
        AnalyticsCenter.getInstace().endSession();
        super.onDestroy();
    }
}
