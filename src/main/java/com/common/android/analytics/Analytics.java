/*
 * A singleton gathers device and app attributes into one template record, then copies that
 * template into a new record for each event and broadcasts it inside the app's own package under
 * the action "com.common.analytics.receiver". Construction starts the background advertising-ID
 * lookup and listens for connectivity changes; the lookup's callback copies the ID into the
 * template and broadcasts a completion notice from the main thread. Callers must run setup after
 * getInstance and before doAnalytics, because until the template exists, events are only logged
 * and dropped. While debug mode is on, nothing is broadcast at all.
 */
package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class Analytics implements AnalyticsGAIDListener {
	private String TAG = "Analytics";
	
	/**
	 * The shared instance, created on the first getInstance call and cleared by destory.
	 */
	protected static Analytics analytics;
	
	/**
	 * android上下文
	 */
	protected  Context context;
	/**
	 * 是否是调试模式
	 */
	protected boolean isDebug;
	
	/**
	 * Per-instance event counter, bumped only by the four-argument doAnalytics; it starts at 0, so
	 * the first such event carries event_id "1".
	 */
	protected int eventId = 0;
	
	protected boolean gaidFinished = false;
	
	Handler handler = new Handler();
	
	/**
	 * Copied into the template; AnalyticsBean renders 33 as "amz" and any other value as "gp".
	 */
	protected int platformCode;
	
	protected String gaid;
	
	protected String analyticsVersion;
	/**
	 * 基础数据
	 */
	protected AnalyticsBean baseData;
	
	private ConnectionChangeReceiver connectionChangeReceiver;
	
	protected AnalyticsGAIDListener gaIdListener;
	
	/**
	 * The listener is registered before the lookup thread starts, so the thread cannot finish
	 * before anyone is set to hear it.
	 */
	private Analytics(Context context) {
		this.context = context;
		this.isDebug = false;
		
		gaIdListener = this;
		
		AnalyticsGAIDHelper.setGaidListener(this);
		AnalyticsGAIDHelper.initGPAdverstingId(context);
		
		registerConnectionChangeReceiver();
	}

	
	/**
	 * The context matters only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static Analytics getInstance(Context context) {
		if (analytics == null) {
			analytics = new Analytics(context);
		}
		return analytics;
		
	}

	
	public void setup(int platformCode, String analyticsVersion){
		this.platformCode = platformCode;
		this.analyticsVersion = analyticsVersion;
		initBaseInfo();
	}
	
	public void setGaid(String gaid){
		this.gaid = gaid;
	}
	
	/**
	 * Builds a smaller template than initBaseInfo: no analytics version, Android ID, device type,
	 * device OS, dpi, screen or orientation, but it does set eventTime.
	 */
	@Deprecated
	public void setup(int platformCode){
		this.platformCode = platformCode;
		baseData = new AnalyticsBean();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			baseData.setBuddleId(context.getPackageName());
			baseData.setPlatform(this.platformCode);
			baseData.setAppVersion(pi.versionName);
			baseData.setUDID(AnalyticsUtils.getUDID(context));
			baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
			baseData.setCountry(Locale.getDefault().getCountry());
			baseData.setDeviceModel(Build.MODEL);
			baseData.setCarrier(tm.getNetworkOperatorName());
			baseData.setFirmwareVersion(Build.VERSION.RELEASE);
			baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
			baseData.setLanguage(Locale.getDefault().getLanguage());
			baseData.setEventTime(System.currentTimeMillis());
			baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
			
		} catch (Exception e) {
			// Any exception discards the whole template, so every later doAnalytics call only logs
			// an error.
			baseData = null;
			Log.e(TAG, "==>>init base data error!");
		}
		sendCacheData();
	}
	
	/**
	 * 是否是在调试模式中，调试状态下所有统计数据不发送
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	public boolean getDebugMode(){
		return isDebug;
	}
	
	
	@Deprecated
	public void doAnalytics(String event, String value) {
		if (baseData != null) {
			AnalyticsBean bean = new AnalyticsBean();
			AnalyticsUtils.copyAnalyticsBean(baseData, bean);
			bean.setEventName(AnalyticsUtils.replaceSpecialSign(event));
			bean.setEventValue(AnalyticsUtils.replaceSpecialSign2(value));
			bean.setEventTime(System.currentTimeMillis());
			doAnalytics(bean);
		} else {
			Log.e(TAG, "baseBean is null!");
		}
	}
	
	public void doAnalytics(String eventCategory, String eventAction, String eventLabel, long eventValue){
		if (baseData != null) {
			// The counter is written into the template before copying, so the copy carries it; the
			// third call sends event_id "3".
			eventId++;
			baseData.setEventId(String.valueOf(eventId));
			AnalyticsBean bean = new AnalyticsBean();
			AnalyticsUtils.copyAnalyticsBean(baseData, bean);
			bean.setEventCategory(eventCategory);
			bean.setEventAction(eventAction);
			bean.setEventLabel(eventLabel);
			
			String strEventValue = null;
			// -1 means "no value": the field stays null and AnalyticsBean then leaves out the
			// event_value pair, while 5 is sent as "5".
			if(eventValue != -1){
				strEventValue = String.valueOf(eventValue); 
			}
			bean.setEventValue(strEventValue);
			bean.setTimesTamp(String.valueOf(System.currentTimeMillis()));
			doAnalytics(bean);
		} else {
			Log.e(TAG, "baseBean is null!");
		}
	}
	
	/**
	 * The bean travels as a Serializable extra, and setPackage limits delivery to this app.
	 */
	public void doAnalytics(AnalyticsBean data){
		if(!isDebug){
			Intent intent = new Intent("com.common.analytics.receiver");
			intent.putExtra("data", data);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	public void sendData(){
		if (!isDebug) {
			Intent intent = new Intent("com.common.analytics.receiver");
			intent.putExtra("sendData", true);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	public void sendCacheData(){
		if(!isDebug){
			Intent intent = new Intent("com.common.analytics.receiver");
			intent.putExtra("isCache", true);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Posted to the main looper because onGetGAIDFinish runs on the helper's worker thread.
	 */
	public void notifyGaidFinished(){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable(){

			@Override
			public void run() {
				if(!isDebug){
					// Sets a static flag on AnalyticsReceiver before sending a broadcast that has
					// no extras.
					AnalyticsReceiver.bGetGaidFinished = true;
					Intent intent = new Intent("com.common.analytics.receiver");
					intent.setPackage(context.getPackageName());
					context.sendBroadcast(intent);
				}
			}
			
		});
	}
	
	/**
	 * One broadcast carries the session end event together with sendData true and isCache false.
	 * Here the value is the literal "-1", unlike the four-argument path, where -1 becomes null,
	 * and eventId is not advanced.
	 */
	public void endSession(){
		if(!isDebug){
			AnalyticsBean bean = new AnalyticsBean();
			AnalyticsUtils.copyAnalyticsBean(baseData, bean);
			bean.setEventCategory(AnalyticsEvent.Category.SESSION);
			bean.setEventAction(AnalyticsEvent.Action.END);
			bean.setEventLabel(null);
			bean.setEventValue("-1");
			bean.setTimesTamp(String.valueOf(System.currentTimeMillis()));
			
			Intent intent = new Intent("com.common.analytics.receiver");
			intent.putExtra("isCache", false);
			intent.putExtra("sendData", true);
			intent.putExtra("data", bean);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Once the singleton is cleared, the next getInstance builds a new instance, which registers
	 * again and starts another advertising-ID lookup.
	 */
	public void destory(){
		destoryConnectionChangeReceiver();
		analytics = null;
	}
	
	private void registerConnectionChangeReceiver(){
		// The null check prevents registering the same receiver twice.
		if(connectionChangeReceiver == null){
			connectionChangeReceiver = new ConnectionChangeReceiver();
			IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"); 
			if(context != null){
				context.registerReceiver(connectionChangeReceiver, intentFilter);
			}
		}
	}
	
	private void destoryConnectionChangeReceiver(){
		if(connectionChangeReceiver != null){
			context.unregisterReceiver(connectionChangeReceiver);
			connectionChangeReceiver = null;
		}
	}
	
	/**
	 * Keeps the template's wifi flag current: "1" on Wi-Fi, "0" on mobile, and unchanged for other
	 * types or no connection. Events copied earlier keep the value they had.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver{

		private final String TAG = ConnectionChangeReceiver.class.getSimpleName();
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "网络状态改变");
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo ni = cm.getActiveNetworkInfo();
			
			if(null != ni && ni.isConnectedOrConnecting()){	
				switch (ni.getType()) {  
				case ConnectivityManager.TYPE_WIFI:  
	                Log.d(TAG, "network type = wifi");  
	                if(null != baseData){
	                	baseData.setWifi("1");
	                }
	                break;
				case ConnectivityManager.TYPE_MOBILE:  
	                Log.d(TAG, "network type = mobile");  
	                if(null != baseData){
	                	baseData.setWifi("0");
	                }
	                switch (ni.getSubtype()) {
					default :
					
						break;
					}
	                break;
				default:
					break;
				}
				
			}
		}
	}
	
	@Override
	public void onGetGAIDFinish() {
		if(null != baseData){
			gaid = AnalyticsGAIDHelper.getGaid();
			baseData.setGaId(gaid);
		}
		notifyGaidFinished();
	}
	
	/**
	 * Gathers every template attribute inside one try block, so a single failing lookup leaves the
	 * template null. The cache broadcast at the end runs whether or not gathering succeeded.
	 */
	private void initBaseInfo(){
		baseData = new AnalyticsBean();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			baseData.setPlatform(platformCode);
			//analytics version
			baseData.setAnalyticVersion(analyticsVersion);
			//bundleid
			baseData.setBuddleId(context.getPackageName());
			//app version
			baseData.setAppVersion(pi.versionName);
			//user id
			baseData.setUDID(AnalyticsUtils.getUDID(context));
			baseData.setAndroidId(AnalyticsUtils.getAndroidId(context));
			
			baseData.setCountry(Locale.getDefault().getCountry());
			//device type
			baseData.setDeviceType(AnalyticsUtils.getDeviceType());
			baseData.setDeviceModel(Build.MODEL);
			//device_os
			baseData.setDeviceOS(AnalyticsUtils.getDeviceOS());
			
			baseData.setFirmwareVersion(Build.VERSION.RELEASE);
			baseData.setWifi(AnalyticsUtils.getWifi(context));
			baseData.setCarrier(tm.getNetworkOperatorName());
			baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
			baseData.setLanguage(Locale.getDefault().getLanguage());
			baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
			
			baseData.setDpi(AnalyticsUtils.getDpi(context));
			baseData.setScreen(AnalyticsUtils.getScreen(context));
			
			baseData.setRootedDevice(AnalyticsUtils.getIsRootedDevice());
			baseData.setIsProtrait(AnalyticsUtils.getIsProprait(context));
			
			baseData.setSessionId(AnalyticsUtils.getSessionId(context, context.getPackageName()));
			//event id
			baseData.setEventId(String.valueOf(eventId));
			
		} catch (Exception e) {
			baseData = null;
			Log.e(TAG, "==>>init base data error!");
		}
		sendCacheData();
	}
	
}
