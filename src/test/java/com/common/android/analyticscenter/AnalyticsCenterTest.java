/*
 * Checks how AnalyticsCenter routes sessions, events and screens to each chosen SDK and to the
 * native records. It reads each SDK's logcat lines through ShadowLog and the broadcast intents
 * through Robolectric. Meta-data from putMetaData supplies the keys each SDK is started with, and
 * several tests clear the log after startSession so that only the calls under test are compared.
 */
package com.common.android.analyticscenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.common.android.analytics.Analytics;
import com.common.android.analytics.AnalyticsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCenterTest {
    /**
     * The four named flags plus bit 1 << 4; with this value the tests also expect AnySDK lines.
     */
    private static final int ALL = AnalyticsCenter.FLURRY | AnalyticsCenter.ANALYTICS | AnalyticsCenter.GOOGLE
            | AnalyticsCenter.QUANTCAST | 1 << 4;

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private AnalyticsCenter center;

    @Before
    public void setUp() {
        // Clears the static instance, which would otherwise outlive the test along with its
        // settings, such as debug mode.
        AnalyticsCenter.mInstance = null;
        center = AnalyticsCenter.getInstace();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        putMetaData(app, "Flurry_Key", "flurry-key", "GoogleAnalytics_trackerID", "UA-1", "Quantcast_API_Key", "qc-key");
    }

    @After
    public void tearDown() {
        Analytics.getInstance(app).destory();
    }

    /** Stands in for the app's manifest meta-data. */
    public static void putMetaData(Application app, String... keysAndValues) {
        Bundle metaData = new Bundle();
        // Keys sit at even indexes and values at the next odd one; an odd count runs past the
        // array end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            metaData.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The new bundle replaces all earlier meta-data, so a later call drops the keys set
        // before, as the Flurry-only call in the missing-keys test does.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The native Analytics records broadcast so far, as their category_action_label_value. */
    private List<String> records() {
        List<String> records = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            AnalyticsBean bean = (AnalyticsBean) intent.getSerializableExtra("data");
            if (bean != null) {
                // A null label or value prints as "null", so a screen record reads
                // "Home_null_null_null".
                records.add(bean.getEventCategory() + "_" + bean.getEventAction() + "_"
                        + bean.getEventLabel() + "_" + bean.getEventValue());
            }
        }
        return records;
    }

    @Test
    public void startSessionStartsEachChosenSdkWithItsKey() {
        center.startSession(activity, ALL);

        assertEquals(Arrays.asList("init(flurry-key)", "onStartSession()"), logs("Flurry"));
        assertTrue(logs("GoogleAnalytics").contains("newTracker(UA-1)"));
        assertTrue(logs("Quantcast").contains("activityStart(qc-key, null, null)"));
        assertEquals(Arrays.asList("init(Activity, YOUR_ANYSDK_APP_KEY, YOUR_ANYSDK_APP_SECRET, "
                + "YOUR_ANYSDK_PRIVATE_KEY, null)"), logs("AnySDK"));
        // The native start also broadcasts an isCache intent, one of the triggers on which
        // AnalyticsReceiver sends the queue.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getBooleanExtra("isCache", false)));
    }

    @Test
    public void missingKeysLogQuantcastErrorAndLeaveGoogleWithoutTracker() {
        // Leaves only Flurry_Key, so the Google tracker id and the Quantcast key are both missing.
        putMetaData(app, "Flurry_Key", "flurry-key");
        center.startSession(activity, AnalyticsCenter.GOOGLE | AnalyticsCenter.QUANTCAST);
        center.sendScreenEvent("Home");
        center.sendEvent(AnalyticsCenter.CATEGORY_SESSION, "end", "l", 1);

        // A missing Quantcast key is logged under the AnalyticsCenter tag and no Quantcast call
        // follows; without a tracker id no Google call is made, for screens or for session events.
        assertTrue(logs("AnalyticsCenter").get(0).startsWith("Quantcast init failed"));
        assertEquals(0, logs("Quantcast").size());
        assertEquals(0, logs("GoogleAnalytics").size());
    }

    @Test
    public void sendEventRoutesByTheRules() {
        center.startSession(activity, ALL);
        ShadowLog.reset();
        center.sendEvent(AnalyticsCenter.CATEGORY_SESSION, "pause", "l", 5);
        center.sendEvent("app", "retention", null, -1);
        center.sendEvent("go", "there");

        // A session-category event reaches all four SDKs; "app"/"retention" with no label and -1
        // reaches only Flurry and AnySDK; the two-argument form gets the UserEvent_ prefix and
        // reaches all but Google.
        assertEquals(Arrays.asList("logEvent(session_pause, {label=l, value=5})", "logEvent(app_retention)",
                "logEvent(UserEvent_go, {label=there})"), logs("Flurry"));
        assertEquals(Arrays.asList("UA-1 send({action=pause, category=session, label=l, type=event, value=5})"),
                logs("GoogleAnalytics"));
        assertEquals(Arrays.asList("logEvent(session_pause, l)", "logEvent(UserEvent_go, there)"), logs("Quantcast"));
        assertEquals(Arrays.asList("logEvent(session_pause, {label=l, value=5})", "logEvent(app_retention)",
                "logEvent(UserEvent_go, {label=there})"), logs("AnySDK"));
        // The two-argument event has no value, so its native record ends in null; the retention
        // event leaves no record.
        assertEquals(Arrays.asList("session_pause_l_5", "UserEvent_go_there_null"), records());
    }

    @Test
    public void mapEventGoesToAllButGoogle() {
        center.startSession(activity, ALL);
        ShadowLog.reset();
        HashMap<String, String> map = new HashMap<>();
        map.put("item", "sword");
        center.sendEvent("buy", map);
        center.sendEvent("none", new HashMap<String, String>());

        // Flurry gets the UserEvent_ prefix and a true flag, Quantcast gets the map flattened as
        // key:value|, and the native record carries that flattened form as its label.
        assertEquals(Arrays.asList("logEvent(UserEvent_buy, {item=sword}, true)"), logs("Flurry"));
        assertEquals(Arrays.asList("logEvent(buy, item:sword|)"), logs("Quantcast"));
        assertEquals(Arrays.asList("logEvent(buy, {item=sword})"), logs("AnySDK"));
        // Google gets no map event, and the empty map leaves no line anywhere.
        assertEquals(0, logs("GoogleAnalytics").size());
        assertEquals(Arrays.asList("UserEvent_buy_item:sword|_null"), records());
    }

    @Test
    public void screenEventReachesEverySdk() {
        center.startSession(activity, ALL);
        ShadowLog.reset();
        center.sendScreenEvent("Home");

        // Google sets the screen name before it sends the screenview, and the native record
        // carries the screen name as its category alone.
        assertEquals(Arrays.asList("UA-1 setScreenName(Home)", "UA-1 send({screen=Home, type=screenview})"),
                logs("GoogleAnalytics"));
        assertEquals(Arrays.asList("onPageView()", "logEvent(Home)"), logs("Flurry"));
        assertEquals(Arrays.asList("logEvent(Home)"), logs("Quantcast"));
        assertEquals(Arrays.asList("logEvent(Home)"), logs("AnySDK"));
        assertEquals(Arrays.asList("Home_null_null_null"), records());
    }

    @Test
    public void endGoogleSessionEndsGoogleAloneAndEndSessionTheRest() {
        center.startSession(activity, ALL);
        ShadowLog.reset();
        center.endGoogleSession();
        assertEquals(Arrays.asList("dispatchLocalHits()"), logs("GoogleAnalytics"));
        assertEquals(0, logs("Flurry").size());

        center.endSession();
        center.endSession();
        // The Google count stays at the one dispatchLocalHits line, so endSession adds nothing for
        // Google, and the second endSession adds no line anywhere and no second end record.
        assertEquals(1, logs("GoogleAnalytics").size());
        assertEquals(Arrays.asList("onEndSession()"), logs("Flurry"));
        assertEquals(Arrays.asList("activityStop()"), logs("Quantcast"));
        assertEquals(Arrays.asList("release()"), logs("AnySDK"));
        assertEquals(Arrays.asList("session_end_null_-1"), records());
    }

    @Test
    public void debugModeOnlyLogsAndToasts() {
        center.setDebugMode(true);
        center.startSession(activity, AnalyticsCenter.FLURRY | AnalyticsCenter.ANALYTICS | AnalyticsCenter.GOOGLE);
        // In debug mode startSession toasts each chosen SDK with its key, one per line, and starts
        // none of them.
        assertEquals("Flurry:flurry-key\nGoogleAnalytics:UA-1\nNativeAnalytics\n", ShadowToast.getTextOfLatestToast());

        center.sendEvent(AnalyticsCenter.CATEGORY_SESSION, "end", "l", 2);
        center.sendScreenEvent("Home");
        center.endSession();

        // Each event and screen is logged once in general and once per chosen SDK under the
        // AnalysticsDebug tag, and endSession logs nothing there.
        assertEquals(Arrays.asList("Flurry:flurry-key\nGoogleAnalytics:UA-1\nNativeAnalytics\n",
                "SendEvent(c:session,a:end,l:l)", "Flurry:SendEvent(c:session_end, {label=l, value=2})",
                "GoogleAnalytics:SendEvent(c:session,a:end,l:l,v:2)", "NativeAnalytics:SendEvent(c:session,a:end,l:l,v:2)",
                "SendScreenEvent:Home", "Flurry:SendScreenEvent(Home)", "GoogleAnalytics:SendScreenEvent(Home)",
                "NativeAnalytics:SendScreenEvent(Home)"), logs("AnalysticsDebug"));
        assertEquals("SendScreenEvent:Home", ShadowToast.getTextOfLatestToast());
        assertEquals(0, logs("Flurry").size() + logs("GoogleAnalytics").size());
        // No SDK call is made and no native record is broadcast while debug mode is on.
        assertEquals(0, records().size());
    }

    @Test
    public void versionReportsIntegerPlayServicesVersion() {
        center.startSession(activity, AnalyticsCenter.FLURRY);
        // Set after startSession, so getVersion reads the meta-data when it is called; the integer
        // value is reported as its digits.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);

        assertEquals("AnalyticsSDK:1.0.5|Flurry:stand-in|GA:12451000", center.getVersion());
    }
}
