/*
 * Describes what AnalyticsCenter's calls would send to each SDK without calling any of them:
 * event, screen and start checks write one logcat line per listed SDK and can show a toast of the
 * summary line. The sdks lists hold AnalyticsCenter's bit values, and each switch matches them
 * case by case, ignoring anything else. The per-SDK rules copy the live ones, such as which SDK
 * needs a label, Google's session pause/end filter and the app/retention skip. Toasts appear only
 * for an Activity context and are posted to its UI thread.
 */
package com.common.android.analyticscenter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.common.android.analyticscenter.AnalyticsCenter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DebugUtil {
    private static final String TAG = "AnalysticsDebug";

    /**
     * Same "UserEvent" value as AnalyticsCenter's default category, so debug output names it the
     * same way.
     */
    public static final String CATEGORY_USER = "UserEvent";// user define event

    public static final String SEND_EVENT = "SendEvent";
    public static final String SEND_SCREEN_EVENT = "SendScreenEvent";

    public static final String SDK_FLURRY = "Flurry";
    public static final String SDK_GA = "GoogleAnalytics";
    public static final String SDK_QUANTCAST = "Quantcast";
    public static final String SDK_FIREBASE = "Firebase";
    public static final String SDK_NATIVE_NANLYTICS = "NativeAnalytics";

    /**
     * Field prefixes in log lines, e.g. "SendEvent(c:ads,a:show,l:banner)".
     */
    public static final String L = "l:";//label
    public static final String A = "a:";//action
    public static final String C = "c:";//category
    public static final String V = "v:";//value
    public static final String M = "m:";//map

    /**
     * Same manifest meta-data names AnalyticsCenter reads, used by checkSdkInitInfo to print each
     * key.
     */
    protected static final String GOOGLEANALYTICS_TRACKERID = "GoogleAnalytics_trackerID";
    protected static final String FLURRY_KEY = "Flurry_Key";
    protected static final String QUANTCAST_API_KEY = "Quantcast_API_Key";

    /**
     * Normalizes inputs as AnalyticsCenter.sendEvent does, except that an empty action simply
     * becomes "" with no error log.
     */
    public static void logEvent(final Context context,List<Integer> sdks,boolean bShowToast,String category, String action, String label, long value){
        // A null or empty list produces no output at all, not even the summary line.
        if(sdks!=null&&!sdks.isEmpty()) {

            if (category == null || category.length() < 1) {
                category = CATEGORY_USER;
            }
            if (action == null || action.length() < 1) {
                action = "";
            }
            if (label == null) {
                label = "";
            }
            // The summary leaves out the value; the per-SDK lines show it where that SDK would get
            // it.
            StringBuffer sendEventsFunction = new StringBuffer();
            sendEventsFunction.append(SEND_EVENT).append("(")
                    .append(C+category+",")
                    .append(A+action+",")
                    .append(L+label)
                    .append(")");
            String info = sendEventsFunction.toString();
            Log.d(TAG, info);
            if (bShowToast) {
                showToast(context, info);
            }

            for (Integer sdk : sdks) {

                StringBuffer sb = new StringBuffer();
                // Each Integer is unboxed for the switch, so a null element would throw.
                switch (sdk) {
                    case AnalyticsCenter.FLURRY:
                        sb = new StringBuffer();
                        sb.append(SDK_FLURRY).append(":").append(SEND_EVENT).append("(")
                                .append(C+(category+"_"+action));
                        // Example: ("ads", "show", "banner", 2) logs "Flurry:SendEvent(c:ads_show,
                        // {label=banner, value=2})", with map order set by HashMap.
                        if (label != null && label.length() > 0) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("label", label);
                            if (value >= 0L) {
                                map.put("value", "" + value);
                            }
                            sb.append(", " + map.toString() + ")");
                        }else{
                            sb.append(")");
                        }
                        Log.d(TAG, sb.toString());
                        break;
                    case AnalyticsCenter.ANALYTICS:
                        if (AnalyticsCenter.CATEGORY_APP.equalsIgnoreCase(category)
                                && "retention".equals(action)) {
                            // continue moves on to the next SDK, so nothing is logged for the
                            // native SDK on app/retention, as in the live call.
                            continue;
                        }

                        sb = new StringBuffer();
                        sb.append(SDK_NATIVE_NANLYTICS).append(":")
                                .append(SEND_EVENT).append("(")
                                .append(C+category+",")
                                .append(A+action+",")
                                .append(L+label+",")
                                .append(V+value+")");
                        Log.d(TAG,sb.toString());
                        break;
                    case AnalyticsCenter.GOOGLE:
                        // Only session pause or end produces a Google line; other events log
                        // nothing for it.
                        if (AnalyticsCenter.CATEGORY_SESSION
                                .equals(category)
                                && ("pause".equals(action) || "end"
                                .equals(action))) {
                            sb = new StringBuffer();
                            sb.append(SDK_GA).append(":").append(SEND_EVENT)
                                    .append("(").append(C+category+",")
                                    .append(A+action+",").append(L+label);
                            // A negative value leaves out the v: part.
                            if (value >= 0L) {
                                sb.append("," +V+ value + ")");
                            }else{
                                sb.append(")");
                            }
                            Log.d(TAG, sb.toString());
                        }
                        break;
                    case AnalyticsCenter.QUANTCAST:
                        // Quantcast is listed only when both action and label are non-empty,
                        // matching the live check.
                        if (action != null && action.length() > 0) {
                            if (label != null && label.length() > 0) {
                                sb = new StringBuffer();
                                String checkedEventLabel = category+ "_" + action;
                                sb.append(SDK_QUANTCAST).append(":").append(SEND_EVENT)
                                        .append("(").append(C+checkedEventLabel+",")
                                        .append(L+label+ ")");
                                Log.d(TAG, sb.toString());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A null or empty map logs nothing, in line with the live method's empty-map check.
     */
    public static void logEvent(final Context context,List<Integer> sdks,boolean bShowToast,String event,Map<String, String> map){
        if(sdks!=null&&!sdks.isEmpty()&&map!=null&&!map.isEmpty()){
            StringBuffer sendEventsFunction = new StringBuffer();
            sendEventsFunction.append(SEND_EVENT).append("(")
                    .append(C+CATEGORY_USER+",")
                    .append(M+map.toString()+")");

            String info = sendEventsFunction.toString();
            Log.d(TAG, info);
            if (bShowToast) {
                showToast(context, info);
            }

            // Builds the same "key:value|" label the live method sends to the native SDK and
            // Quantcast.
            Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator();
            StringBuilder label = new StringBuilder();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                label.append(entry.getKey()).append(":").append(entry.getValue()).append("|");
            }
            for(int sdkIndex : sdks){
                // GOOGLE has no case here, so no Google line is written for map events.
                switch(sdkIndex) {
                    case AnalyticsCenter.FLURRY:
                        StringBuffer sb = new StringBuffer();
                        sb.append(SDK_FLURRY).append(":")
                                .append(SEND_EVENT).append("(")
                                .append(CATEGORY_USER + ",")
                                .append(event + ",")
                                .append(map.toString()+")");

                        Log.d(TAG, sb.toString());
                        break;
                    case AnalyticsCenter.ANALYTICS:

                        StringBuffer sb1 = new StringBuffer();
                        sb1.append(SDK_NATIVE_NANLYTICS).append(":")
                                .append(SEND_EVENT).append("(")
                                .append(CATEGORY_USER + ",")
                                .append(event + ",")
                                .append(label.toString()+")");
                        Log.d(TAG,sb1.toString());
                        break;
                    case AnalyticsCenter.QUANTCAST:
                        StringBuffer sb2 = new StringBuffer();
                        sb2.append(SDK_QUANTCAST).append(":")
                                .append(SEND_EVENT).append("(")
                                .append(event + ",")
                                .append(label.toString()+")");

                        Log.d(TAG, sb2.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every listed SDK gets a line, with no per-SDK filtering, as in the live screen call.
     */
    public static void logScreenEvent(final Context context,List<Integer> sdks,boolean bShowToast,String screenName){
        if(sdks!=null&&!sdks.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            sb.append(SEND_SCREEN_EVENT).append(":").append(screenName);
            Log.d(TAG, sb.toString());
            if (bShowToast) {
                showToast(context, sb.toString());
            }

            // Reuses sb after the summary has already been logged and toasted.
            for (Integer sdk : sdks) {
                switch (sdk) {
                    case AnalyticsCenter.FLURRY:
                        sb = new StringBuffer();
                        sb.append(SDK_FLURRY).append(":")
                                .append(SEND_SCREEN_EVENT).append("(")
                                .append(screenName + ")");
                        Log.d(TAG, sb.toString());
                        break;
                    case AnalyticsCenter.ANALYTICS:
                        sb = new StringBuffer();
                        sb.append(SDK_NATIVE_NANLYTICS).append(":").append(SEND_SCREEN_EVENT).append("(")
                                .append(screenName + ")");
                        Log.d(TAG, sb.toString());
                        break;
                    case AnalyticsCenter.GOOGLE:
                        sb = new StringBuffer();
                        sb.append(SDK_GA).append(":")
                                .append(SEND_SCREEN_EVENT).append("(")
                                .append(screenName + ")");
                        Log.d(TAG, sb.toString());
                        break;
                    case AnalyticsCenter.QUANTCAST:
                        sb = new StringBuffer();
                        sb.append(SDK_QUANTCAST).append(":")
                                .append(SEND_SCREEN_EVENT).append("(")
                                .append(screenName + ")");
                        Log.d(TAG, sb.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Prints each listed SDK's manifest key, read fresh through Util; the native SDK line has no
     * key, and a null context logs nothing.
     */
    public static void checkSdkInitInfo(final Context context,List<Integer> sdks,boolean bShowToast){
        if(sdks!=null&&!sdks.isEmpty()) {

            if(context!=null){
                StringBuffer sb = new StringBuffer();
                for (Integer sdk : sdks) {
                    switch (sdk) {
                        case AnalyticsCenter.FLURRY:
                            String flurryKey = Util.getMetaData(context, FLURRY_KEY);
                            sb.append(SDK_FLURRY).append(":").append(flurryKey).append("\n");
                            break;
                        case AnalyticsCenter.ANALYTICS:
                            sb.append(SDK_NATIVE_NANLYTICS).append("\n");
                            break;
                        case AnalyticsCenter.GOOGLE:
                            String trakerID = Util.getMetaData(context, GOOGLEANALYTICS_TRACKERID);
                            sb.append(SDK_GA).append(":").append(trakerID).append("\n");
                            break;
                        case AnalyticsCenter.QUANTCAST:
                            String apiKey = Util.getMetaData(context, QUANTCAST_API_KEY);
                            sb.append(SDK_QUANTCAST).append(":").append(apiKey).append("\n");
                            break;
                        default:
                            break;
                    }
                }
                // All SDKs go into one newline-separated message so the toast shows them together.
                Log.d(TAG,sb.toString());
                if(bShowToast){
                    showToast(context,sb.toString());
                }
            }

        }
    }


    /**
     * Any context that is not an Activity, null included, shows nothing; runOnUiThread lets
     * callers on any thread use this.
     */
    public static void showToast(final Context context, final String msg) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {

                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
