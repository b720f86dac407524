/*
 * Sends app analytics to up to five SDKs (Flurry, the native Analytics SDK, Google Analytics,
 * Quantcast and AnySDK) through one lazily created shared instance. startSession must run first.
 * It reads each SDK's key from the app's manifest meta-data, starts the SDKs whose bits are set in
 * the mask, and raises a per-SDK flag for each. The sendEvent and sendScreenEvent methods then
 * pass each event only to SDKs whose flag is up, building names, labels and parameters in each
 * SDK's own shape. In debug mode the send methods go to DebugUtil, which only logs, and endSession
 * lowers the flags and stops what was started.
 */
package com.common.android.analyticscenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.anysdk.framework.java.AnySDK;
import com.anysdk.framework.java.AnySDKAnalytics;
import com.common.android.analytics.Analytics;
import com.common.android.analytics.AnalyticsUtils;
import com.common.android.analyticscenter.utils.DebugUtil;
import com.common.android.analyticscenter.utils.Util;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantcast.measurement.service.QCLocation;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnalyticsCenter {
    private static final String TAG = "AnalyticsCenter";

    /**
     * Passed to the native Analytics setup call and reported first by getVersion.
     */
    public static final String VESION = "1.0.5";

    public static final String CATEGORY_SESSION = "session";
    public static final String CATEGORY_ADS = "ads";
    public static final String CATEGORY_IAP = "IAP";
    public static final String CATEGORY_APP = "App";
    public static final String CATEGORY_MODULE = "module";
    public static final String CATEGORY_CROSS = "CrossPromotion";

    protected static final String CATEGORY_DEFAULT = "Default";
    protected static final String CATEGORY_USER = "UserEvent";// user define event

    /**
     * Bit flags OR-ed together for startSession, e.g. FLURRY | GOOGLE = 1 | 4 = 5 starts just
     * those two; the same values are the entries of getSdkIndexs that DebugUtil's switches match.
     */
    public static final int GOOGLE = 1 << 2;
    public static final int ANALYTICS = 1 << 1;
    public static final int FLURRY = 1 << 0;
    public static final int QUANTCAST = 1 << 3;
    /**
     * Value 16; private, so outside callers pass it by number; getSdkIndexs does not list it, so
     * debug output covers only the other four SDKs.
     */
    private static final int ANYSDK = 1<<4;

    /**
     * Manifest meta-data names looked up through Util.getMetaData.
     */
    protected static final String GOOGLEANALYTICS_TRACKERID = "GoogleAnalytics_trackerID";
    protected static final String GOOGLEANALYTICS_VERSION_KEY = "com.google.android.gms.version";
    protected static final String FLURRY_KEY = "Flurry_Key";
    protected static final String QUANTCAST_API_KEY = "Quantcast_API_Key";
    protected static final String ANALYTICS_TEST_URL = "Analytics_Test_Url";

    /**
     * Single shared instance, created on the first getInstace call.
     */
    protected static AnalyticsCenter mInstance;
    /**
     * Each init flag is raised by startSession, gates that SDK in every send method and is lowered
     * by endSession.
     */
    protected boolean mIsFlurryInited = false;
    protected boolean mIsAnalyticsInited = false;
    protected boolean mIsGoogleInited = false;
    /**
     * Read by startSession as well as by the send methods, so it must be set before startSession
     * to keep the SDK start calls from running.
     */
    protected boolean mIsDubug = false;
    protected boolean mIsQuantcastInited = false;
    protected boolean mIsAnySDKInited = false;

    protected Context mContext;
    protected GoogleAnalytics analytics;
    protected Tracker tracker;
    /**
     * Platform code handed to the native Analytics setup in startSession; only 32 or 33 can be
     * stored.
     */
    protected int mPlateform = 32;

    /**
     * get instance
     */
    public static AnalyticsCenter getInstace() {
        // Created on first use; later calls return the same object and its flags.
        if (mInstance == null) {
            mInstance = new AnalyticsCenter();
        }
        return mInstance;
    }

    protected AnalyticsCenter() {
    }

    /**
     * set plateform for internal sdk, only 32 and 33 are accepted
     *
     * @param plateform
     */
    public void setPlateform(int plateform) {
        // Any other value is ignored and the previous one kept; it must be set before startSession
        // to reach the native setup call.
        if (plateform == 32 || plateform == 33) {
            mPlateform = plateform;
        }
    }

    /**
     * @param context
     * @param sdks bit flags of the sdks to start
     */
    public void startSession(Context context, int sdks) {
        // Kept for later sends and endSession; the AnySDK branch casts it to Activity, so a
        // non-Activity context with that bit set throws ClassCastException.
        mContext = context;
        if ((sdks & FLURRY) == FLURRY) {
            String flurryKey = Util.getMetaData(context, FLURRY_KEY);
            // The flag is raised even in debug mode so the send methods still list Flurry in their
            // debug output.
            mIsFlurryInited = true;
            if (!mIsDubug) {
                FlurryAgent.init(context, flurryKey);
                FlurryAgent.onStartSession(context);
            }
        }
        if ((sdks & ANALYTICS) == ANALYTICS) {
            mIsAnalyticsInited = true;
            if (!mIsDubug) {
                Analytics.getInstance(context).setup(mPlateform, VESION);
            }
        }
        if ((sdks & GOOGLE) == GOOGLE) {
            mIsGoogleInited = true;
            String trakerID = Util.getMetaData(mContext, GOOGLEANALYTICS_TRACKERID);
            // A missing or blank tracker ID leaves tracker null while mIsGoogleInited is true, so
            // sendEvent's tracker null check drops the Google hits.
            if (trakerID != null && !"".equals(trakerID.trim())) {
                if (!mIsDubug) {
                    analytics = GoogleAnalytics.getInstance(mContext);
                    tracker = analytics.newTracker(trakerID);
                    tracker.enableExceptionReporting(true);
                    tracker.enableAdvertisingIdCollection(true);
                    // Automatic activity tracking is off, so Google sees screens only through
                    // sendScreenEvent.
                    tracker.enableAutoActivityTracking(false);
                }
            }
        }
        if ((sdks & QUANTCAST) == QUANTCAST) {
            // Repeated startSession calls do not restart Quantcast; unlike the other SDKs it
            // starts even in debug mode, and its flag is raised only after a key is found.
            if (!mIsQuantcastInited) {
                String apiKey = Util.getMetaData(mContext, QUANTCAST_API_KEY);
                if (!TextUtils.isEmpty(apiKey)) {
                    QuantcastClient.activityStart(mContext, apiKey, null, null);
                    // Quantcast uploads in batches of 20 events.
                    QuantcastClient.setUploadEventCount(20);
                    QCLocation.setEnableLocationGathering(true);
                    mIsQuantcastInited = true;
                    if (mIsDubug) {
                        QuantcastClient.enableLogging(true);
                    }
                } else {
                    Log.e(TAG, "Quantcast init failed,may be you should add "
                            + "Quantcast_API_Key in your app's AndroidMainfest.xml file");
                }
            }
        }
        if((sdks & ANYSDK) == ANYSDK){
            // AnySDK credentials are literal strings here rather than manifest meta-data like the
            // other keys.
            String appKey = "YOUR_ANYSDK_APP_KEY";
            String appSecret = "YOUR_ANYSDK_APP_SECRET";
            String privateKey = "YOUR_ANYSDK_PRIVATE_KEY";
            AnySDK.getInstance().init((Activity)mContext,appKey,appSecret, privateKey, null);
            mIsAnySDKInited = true;
        }
        // Logs, and toasts if the context is an Activity, the keys of every SDK flagged above.
        if(mIsDubug){
            DebugUtil.checkSdkInitInfo(context,getSdkIndexs(),true);
        }
    }

    /**
     * send event with action,value,
     *
     * @param action
     * @param value
     */
    public void sendEvent(String action, String value) {
        // A null category becomes CATEGORY_USER and -1 means no value in the four-argument form.
        sendEvent(null, action, value, -1L);
    }

    public void sendEvent(String event, HashMap<String, String> map) {
        if(mIsDubug){
            DebugUtil.logEvent(mContext,getSdkIndexs(),true,event,map);
        }else {
            // An empty map sends nothing; a null map throws NullPointerException here.
            if (!map.isEmpty()) {
                if (mIsFlurryInited) {
                    // Flurry gets the name "UserEvent_" plus the event with the whole map, logged
                    // as a timed event.
                    FlurryAgent.logEvent(CATEGORY_USER + "_" + event, map, true);
                }
                // Flattens the map into one label, e.g. {lvl=3, mode=hard} gives
                // "lvl:3|mode:hard|", in HashMap iteration order.
                Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator();
                StringBuilder label = new StringBuilder();
                while (itr.hasNext()) {
                    Map.Entry<String, String> entry = itr.next();
                    label.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
                }
                if (mIsGoogleInited) {
                }
                if (mIsAnalyticsInited) {
                    // The native SDK receives category UserEvent, the event as action, the
                    // flattened label and no value (-1).
                    Analytics.getInstance(mContext).doAnalytics(CATEGORY_USER, event, label.toString(), -1L);
                }
                if (mIsQuantcastInited) {
                    QuantcastClient.logEvent(event, label.toString());
                }
                if (mIsAnySDKInited) {
                    // AnySDK receives the original map rather than the flattened label.
                    AnySDKAnalytics.getInstance().logEvent(event,map);
                }
            }
        }
    }

    /**
     * log event
     *
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void sendEvent(String category, String action, String label, long value) {
        // In debug mode nothing reaches any SDK; DebugUtil only describes what each flagged SDK
        // would receive.
        if(mIsDubug){
            DebugUtil.logEvent(mContext,getSdkIndexs(),true,category,action,label,value);
        }else {
            if (category == null || category.length() < 1) {
                category = CATEGORY_USER;
            }
            if (action == null || action.length() < 1) {
                // An empty action is only logged and sending goes on, so names come out like
                // "ads_".
                Log.e(TAG, "sendEvent error action can not be null or be \"\" ");
            }
            // With null label turned into "", later checks only need the length.
            if (label == null) {
                label = "";
            }
            // Example: ("ads", "show", "banner", 2) logs "ads_show" with {label=banner, value=2};
            // value -1 drops the value entry and an empty label sends the bare name.
            if (mIsFlurryInited) {
                if (label != null && label.length() > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("label", label);
                    if (value >= 0L) {
                        map.put("value", "" + value);
                    }
                    FlurryAgent.logEvent(category + "_" + action, map);
                } else {
                    FlurryAgent.logEvent(category + "_" + action);
                }
            }
            // Google gets only session pause and end events; every other category or action is
            // skipped for it.
            if (mIsGoogleInited && tracker != null) {
                if (CATEGORY_SESSION.equals(category)
                        && ("pause".equals(action) || "end".equals(action))) {
                    // A negative value is left off the hit.
                    if (value >= 0L) {
                        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                                .setAction(action).setLabel(label).setValue(value).build());
                    } else {
                        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                                .setAction(action).setLabel(label).build());
                    }
                }
            }
            if (mIsAnalyticsInited) {
                // app/retention ("app" or CATEGORY_APP) is withheld from the native Analytics SDK
                // but still goes to the others.
                if (!CATEGORY_APP.equalsIgnoreCase(category) || !"retention".equals(action)) {
                    Analytics.getInstance(mContext).doAnalytics(category, action, label, value);
                }
            }
            if (mIsQuantcastInited) {
                // Quantcast needs both a non-empty action and a non-empty label, otherwise nothing
                // is sent to it.
                if (action != null && action.length() > 0) {
                    if (label != null && label.length() > 0) {
                        QuantcastClient.logEvent(category + "_" + action, label);
                    }
                }
            }

            // AnySDK gets the same name and parameter map that Flurry gets.
            if(mIsAnySDKInited){
                if (label != null && label.length() > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("label", label);
                    if (value >= 0L) {
                        map.put("value", "" + value);
                    }
                    AnySDKAnalytics.getInstance().logEvent(category + "_" + action, map);
                } else {
                    AnySDKAnalytics.getInstance().logEvent(category + "_" + action);
                }
            }


        }
    }

    /**
     * send screen event
     *
     * @param screenName
     */
    public void sendScreenEvent(String screenName) {
        if(mIsDubug){
            DebugUtil.logScreenEvent(mContext,getSdkIndexs(),true,screenName);
        }else {
            // Google screen views depend on a tracker existing, not on mIsGoogleInited.
            if (tracker != null) {
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            if (mIsFlurryInited) {
                // Flurry records a page view and also an event named after the screen.
                FlurryAgent.onPageView();
                FlurryAgent.logEvent(screenName);
            }

            if (mIsAnalyticsInited) {
                // The screen name is sent as the category, with no action, label or value.
                Analytics.getInstance(mContext).doAnalytics(screenName, null, null, -1L);
            }

            if (mIsQuantcastInited) {
                QuantcastClient.logEvent(screenName);
            }

            if(mIsAnySDKInited){
                AnySDKAnalytics.getInstance().logEvent(screenName);
            }
        }
    }

    /**
     * False until the first cdsAnalyticsTest call, which sets up the test endpoint; each later
     * call sends one test event.
     */
    boolean bTest = false;
    public void cdsAnalyticsTest(int index) {
        if (!bTest) {
            // The app's Analytics_Test_Url, when set, takes the place of the fixed test collector.
            String testUrl = Util.getMetaData(mContext, ANALYTICS_TEST_URL);
            // A non-null Analytics_Test_Url from the manifest takes priority over the fixed
            // address.
            AnalyticsUtils.setTestUrl(testUrl != null ? testUrl : "http://10.0.18.2:6699/cds/1x1.png?");
            Analytics.getInstance(mContext).setup(32, VESION);
            bTest = true;
        } else {
            // Example: index 3 sends category "SSC_Category_AT&T3", action "SSC_Action_3", label
            // "SSC_label_3" and value 3.
            String category = "SSC_Category_AT&T" + index;
            String action = "SSC_Action_" + index;
            String label = "SSC_label_" + index;
            Analytics.getInstance(mContext).doAnalytics(category, action, label, index);
        }
    }

    public void setDebugMode(boolean isDebug) {
        mIsDubug = isDebug;
    }

    public boolean getDebugMode() {
        return mIsDubug;
    }

    /**
     * Each SDK is stopped only if its flag is up and the flag is lowered first, so a second call
     * does nothing for those SDKs.
     */
    public void endSession() {
        if (mIsFlurryInited) {
            mIsFlurryInited = false;
            if (!mIsDubug) {
                FlurryAgent.onEndSession(mContext);
            }
            if(mIsDubug){
                Log.d(TAG, "JavaLog  endSession Flurry");
            }
        }
        if (mIsAnalyticsInited) {
            mIsAnalyticsInited = false;
            if (!mIsDubug) {
                // The native SDK's session is ended before the instance is destroyed.
                Analytics.getInstance(mContext).endSession();
                Analytics.getInstance(mContext).destory();
                Log.d(TAG, "JavaLog  endSession Analytics");
            }
            if(mIsDubug){
                Log.d(TAG, "JavaLog  endSession Analytics");
            }
        }
        // Google is shut down through its own public method, which can also be called alone.
        endGoogleSession();
        if (mIsQuantcastInited) {
            QuantcastClient.activityStop();
            mIsQuantcastInited = false;
        }
        if(mIsAnySDKInited){
            AnySDK.getInstance().release();
            mIsAnySDKInited = false;
        }
    }

    public void endGoogleSession() {
        if (mIsGoogleInited) {
            mIsGoogleInited = false;
            if (!mIsDubug && analytics != null) {
                // Sends any queued local hits before the reference is dropped.
                analytics.dispatchLocalHits();
                analytics = null;
            }
            if(mIsDubug){
                Log.d(TAG, "JavaLog  endSession Google");
            }
        }
    }

    public String getVersion() {
        StringBuilder version = new StringBuilder();
        // Output looks like "AnalyticsSDK:1.0.5|Flurry:<release>|GA:<meta-data value>".
        version.append("AnalyticsSDK:").append(VESION).append("|");
        version.append("Flurry:").append(FlurryAgent.getReleaseVersion());
        version.append("|");
        version.append("GA:").append(
                Util.getMetaData(mContext, GOOGLEANALYTICS_VERSION_KEY));
        return version.toString();
    }

    /**
     * Lists flagged SDKs in the order Flurry, Google, Analytics, Quantcast.
     */
    private List<Integer> getSdkIndexs(){
        List<Integer> list = new ArrayList<>();
        if(mIsFlurryInited){
            list.add(FLURRY);
        }
        if(mIsGoogleInited){
            list.add(GOOGLE);
        }
        if(mIsAnalyticsInited){
            list.add(ANALYTICS);
        }
        if(mIsQuantcastInited){
            list.add(QUANTCAST);
        }
        return list;
    }

}
