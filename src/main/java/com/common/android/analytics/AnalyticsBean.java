/*
 * Serializable record holding one analytics event together with the device and app attributes
 * copied from the Analytics template; it crosses the broadcast as an Intent extra. toString turns
 * it into a query-string fragment of "&key=value" pairs in a fixed order, URL-encoding string
 * values and leaving out null or empty ones. The eventName, eventTime and serverTime fields are
 * held but never written by toString.
 */
package com.common.android.analytics;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnalyticsBean implements Serializable{
	/**
	 * Fixed serialization version, because instances are serialized into Intent extras.
	 */
	private static final long serialVersionUID = 1L;
	
	private String buddleId;
	private int platform;
	private String appVersion;
	private String UDID;
	private String sessionId;
	private String country;
	private String deviceModel;
	private String carrier;
	private String firmwareVersion;
	/**
	 * A primitive long, so toString always emits it, even as "install_time=0", and never
	 * URL-encodes it.
	 */
	private long install_time;
	private String language;
	private long eventTime;
	private long serverTime;
	private String timeZone;
	private String eventName;
	private String eventValue;
	private String eventCategory;
	private String eventAction;
	private String eventLabel;
	private String eventId;
	
	private String analyticVersion;
	
	private String wifi;
	
	private String dpi;
	private String screen;
	
	private String rootedDevice;
	/**
	 * Written out under the key "is_portrait".
	 */
	private String isProtrait;
	
	/**
	 * Epoch milliseconds as a string, written out under the key "timestamp"; this is the time
	 * field that reaches the output, not eventTime.
	 */
	private String timesTamp;
	//追加字段
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	private String ext5;
	
	private String gaId;
	
	private String androidId;
	
	private String deviceType;
	
	private String deviceOS;
	
	public String getBuddleId() {
		return buddleId;
	}
	public void setBuddleId(String buddleId) {
		this.buddleId = buddleId;
	}
	public int getPlatform() {
		return platform;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getUDID() {
		return UDID;
	}
	public void setUDID(String uDID) {
		UDID = uDID;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}
	public long getInstall_time() {
		return install_time;
	}
	public void setInstall_time(long install_time) {
		this.install_time = install_time;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public long getEventTime() {
		return eventTime;
	}
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}
	
	public long getServerTime() {
		return serverTime;
	}
	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getEventName() {
		return eventName;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	public String getEventValue() {
		return eventValue;
	}
	public void setEventValue(String eventValue) {
		this.eventValue = eventValue;
	}
	
	public String getEventCategory() {
		return eventCategory;
	}
	public void setEventCategory(String eventCategory) {
		this.eventCategory = eventCategory;
	}
	public String getEventAction() {
		return eventAction;
	}
	public void setEventAction(String eventAction) {
		this.eventAction = eventAction;
	}
	public String getEventLabel() {
		return eventLabel;
	}
	public void setEventLabel(String eventLabel) {
		this.eventLabel = eventLabel;
	}
	
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	
	public String getAnalyticVersion() {
		return analyticVersion;
	}
	public void setAnalyticVersion(String analyticVersion) {
		this.analyticVersion = analyticVersion;
	}
	
	public String getGaId() {
		return gaId;
	}
	public void setGaId(String gaId) {
		this.gaId = gaId;
	}
	public String getAndroidId() {
		return androidId;
	}
	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getDeviceOS() {
		return deviceOS;
	}
	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}
	public String getWifi() {
		return wifi;
	}
	public void setWifi(String wifi) {
		this.wifi = wifi;
	}
	public String getDpi() {
		return dpi;
	}
	public void setDpi(String dpi) {
		this.dpi = dpi;
	}
	public String getScreen() {
		return screen;
	}
	public void setScreen(String screen) {
		this.screen = screen;
	}
	
	public String getRootedDevice() {
		return rootedDevice;
	}
	public void setRootedDevice(String rootedDevice) {
		this.rootedDevice = rootedDevice;
	}
	public String getIsProtrait() {
		return isProtrait;
	}
	public void setIsProtrait(String isProtrait) {
		this.isProtrait = isProtrait;
	}
	public String getTimesTamp() {
		return timesTamp;
	}
	public void setTimesTamp(String timesTamp) {
		this.timesTamp = timesTamp;
	}
	
	public String getExt1() {
		return ext1;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}
	public String getExt2() {
		return ext2;
	}
	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}
	public String getExt3() {
		return ext3;
	}
	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}
	public String getExt4() {
		return ext4;
	}
	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}
	public String getExt5() {
		return ext5;
	}
	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	/**
	 * Every pair carries a leading "&", so the result itself starts with "&". For example,
	 * platform 33 and bundle "a b" give "&platform=amz&bundleid=a+b", with the other pairs
	 * following in this order.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		//platform
		sb.append(keyAppendValue("platform", getPlatformStr(getPlatform())));
		//analytics version
		sb.append(keyAppendValue("analytic_version", getAnalyticVersion()));
		//bundleid
		sb.append(keyAppendValue("bundleid", getBuddleId()));
		//app version
		sb.append(keyAppendValue("app_version", getAppVersion()));
		//user id
		sb.append(keyAppendValue("user_id", getUDID()));

		//gaid
		sb.append(keyAppendValue("gaid", getGaId()));
		//android id
		sb.append(keyAppendValue("android_id", getAndroidId()));
	
		//country
		sb.append(keyAppendValue("country", getCountry()));
		//device type
		sb.append(keyAppendValue("device_type", getDeviceType()));
		//device model
		sb.append(keyAppendValue("device_model", getDeviceModel()));
		//device os
		sb.append(keyAppendValue("device_os", getDeviceOS()));
		//firmware version
		sb.append(keyAppendValue("firmware_version", getFirmwareVersion()));
		//wifi
		sb.append(keyAppendValue("wifi", getWifi()));
		//carrier
		sb.append(keyAppendValue("carrier", getCarrier()));
		//installtime
		sb.append(keyAppendValue("install_time", getInstall_time()));
		//language
		sb.append(keyAppendValue("language", getLanguage()));
		//timezone
		sb.append(keyAppendValue("timezone", getTimeZone()));
		//dpi
		sb.append(keyAppendValue("dpi", getDpi()));
		//screen
		sb.append(keyAppendValue("screen", getScreen()));
		//rooted_device
		sb.append(keyAppendValue("rooted_device", getRootedDevice()));
		//is_portrait
		sb.append(keyAppendValue("is_portrait", getIsProtrait()));
		//session_id
		sb.append(keyAppendValue("session_id", getSessionId()));
		sb.append(keyAppendValue("timestamp", getTimesTamp()));
		
		sb.append(keyAppendValue("event_id", getEventId()));
		
		sb.append(keyAppendValue("event_category", getEventCategory()));
		sb.append(keyAppendValue("event_action", getEventAction()));
		sb.append(keyAppendValue("event_label", getEventLabel()));
		sb.append(keyAppendValue("event_value", getEventValue()));
		
		//reserved fields
		sb.append(keyAppendValue("ext1", getExt1()));
		sb.append(keyAppendValue("ext2", getExt2()));
		sb.append(keyAppendValue("ext3", getExt3()));
		sb.append(keyAppendValue("ext4", getExt4()));
		sb.append(keyAppendValue("ext5", getExt5()));
		
		return sb.toString();
	}
	
	/**
	 * A null value gives "", and so does an empty string. Any other string is URL-encoded, while
	 * non-strings such as the long install time are concatenated as they are; the key itself is
	 * never encoded. Emptiness is checked before encoding, so if encoding fails the pair still
	 * appears as "&key=".
	 */
	private String keyAppendValue(String key,Object value){
		String tmp = "";
		if(value != null){
			if(value instanceof String){
				if(value.toString().isEmpty()){
					return "";
				} else {
					value = urlEncode(value.toString());
				}
			}
			
			tmp = "&" + key + "=" + value;
		}
		
		return tmp;
	}
	
	/**
	 * Every code except 33, including an unset 0, maps to "gp".
	 */
	private String getPlatformStr(int platform){
		String str="gp";
		// 33 is the Amazon platform code
		if(platform == 33){
			str="amz";
		}
		return str;
	}
	
	/**
	 * UTF-8 is a charset every Java platform must support, so the catch branch does not run in
	 * practice; each encoded value is logged at debug level.
	 */
	private String urlEncode(String srcValue){
		String encValue="";
		try {
			encValue=URLEncoder.encode(srcValue, "UTF-8");
			Log.d("AnalyticsBean","After encode = "+encValue);
		} catch (UnsupportedEncodingException e) {
			encValue="";
			e.printStackTrace();
		}
		return encValue;
	}
	
}
