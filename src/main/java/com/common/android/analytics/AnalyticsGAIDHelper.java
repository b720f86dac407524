/*
 * Looks up the Google Play advertising ID on a new background thread, stores it in a static field
 * and then calls the single registered listener, which Analytics sets to itself. getGaid returns
 * null until a lookup finishes, and also after a lookup that failed.
 */
package com.common.android.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AnalyticsGAIDHelper {
	private static final String TAG = "AnalyticsGAIDHelper";
	/**
	 * Volatile because it is written by the lookup thread and read from others.
	 */
	private static volatile String gaid;
	private static boolean bGPServiceAviable = false;
	private static AnalyticsGAIDListener gaidListener;

	public static void initGPAdverstingId(final Context context){

		// A fresh thread for each call, since the advertising-ID client blocks and throws
		// IllegalStateException on the main thread.
		new Thread (){

			@Override
			public void run() {

				Log.d(TAG,"--------begin to get gaid");
				gaid = getGPAdverstingId(context.getApplicationContext());

				Log.d(TAG,"--------end to get gaid = " + gaid);

				// The listener is read only when the lookup ends, and it is called whether or not
				// an ID was found.
				if(gaidListener != null){
					gaidListener.onGetGAIDFinish();
				}

			}

		}.start();
	}

	/**
	 * Each caught failure leaves adInfo null, so the method returns null.
	 */
	private static String getGPAdverstingId(Context context){
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IllegalStateException e){
			e.printStackTrace();
		}

		if(adInfo == null){
			return null;
		}

		return adInfo.getId();
	}

	public static String getGaid() {
		return gaid;
	}

	public static boolean isGPServiceAviable(){
		return bGPServiceAviable;
	}

	public static void setGaidListener(AnalyticsGAIDListener gaidListener) {
		AnalyticsGAIDHelper.gaidListener = gaidListener;
	}
}
