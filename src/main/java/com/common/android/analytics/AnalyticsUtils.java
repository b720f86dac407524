package com.common.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device and app details for the base record, and the helpers Analytics builds records with.
 */
public class AnalyticsUtils {
	private static final String PREFS = "com.common.android.analytics";
	private static final String KEY_UDID = "udid";
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su" };

	/**
	 * When set, records go to this address in place of the app's Analytics_Url.
	 */
	static String testUrl;

	/**
	 * Made once per install and kept in the app's preferences.
	 */
	public static String getUDID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String udid = prefs.getString(KEY_UDID, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString(KEY_UDID, udid).commit();
		}
		return udid;
	}

	/**
	 * A new id at each call: the MD5 hex of the package name, the user id and the time.
	 */
	public static String getSessionId(Context context, String packageName) throws NoSuchAlgorithmException {
		// nanoTime makes each call's seed differ, even within one millisecond.
		String seed = packageName + getUDID(context) + System.nanoTime();
		byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8));
		// Signum 1 keeps the number positive, and %032x pads leading zeros, so the id is always 32
		// hex digits.
		return String.format("%032x", new BigInteger(1, digest));
	}

	public static long getInstallationTime(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
	}

	/**
	 * The default time zone's offset now, as GMT+08:00.
	 */
	public static String getTimeZoneStr() {
		// getOffset counts daylight saving at this moment; for example, -210 minutes gives
		// "GMT-03:30".
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		// Locale.US keeps the digits ASCII whatever the default locale.
		return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	/**
	 * Every character but letters, digits and '_' becomes '_'.
	 */
	public static String replaceSpecialSign(String str) {
		// \p{L} keeps letters of any script and \p{Nd} keeps decimal digits, so "level up!"
		// becomes "level_up_".
		return str == null ? null : str.replaceAll("[^\\p{L}\\p{Nd}_]", "_");
	}

	/**
	 * Only the query-string signs & = ? # become '_'.
	 */
	public static String replaceSpecialSign2(String str) {
		// Spaces stay, so "a=b&c?d#e f" becomes "a_b_c_d_e f".
		return str == null ? null : str.replaceAll("[&=?#]", "_");
	}

	/**
	 * Copies every field, so what is set on the copy never reaches the original.
	 */
	public static void copyAnalyticsBean(AnalyticsBean from, AnalyticsBean to) {
		try {
			// Only fields declared in AnalyticsBean itself are copied, and by reference, so an
			// object a field points to is shared by both beans.
			for (Field field : AnalyticsBean.class.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(to, field.get(from));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceType() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceOS() {
		return "android";
	}

	/**
	 * "1" on Wi-Fi, "0" otherwise, as ConnectionChangeReceiver writes it.
	 */
	public static String getWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network reads as "0".
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
	}

	public static String getDpi(Context context) {
		return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
	}

	public static String getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getIsRootedDevice() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return "1";
			}
		}
		return "0";
	}

	public static String getIsProprait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "0";
	}

	public static void setTestUrl(String url) {
		testUrl = url;
	}
}
