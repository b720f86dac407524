/*
 * Shared string constants for the category, action and label arguments of Analytics.doAnalytics;
 * endSession itself uses SESSION and END.
 */
package com.common.android.analytics;

public class AnalyticsEvent {
	public interface Category {
		String IAP = "iap";
		String APP = "app";
		String SESSION = "session";
		String FACEBOOK_SHARE = "facebook_share";
	}
	
	public interface Action {
		String CLICKED = "clicked";
		String START = "start";
		String END = "end";
		String STOP = "stop";
		String RESUME = "resume";
		String PAUSE = "pause";
		String RETENTION = "retention";
		String GRADING = "grading";
		String NEWSBLAST = "newsblast";
		String VERSIONS = "versions";
		String MOREGAMES = "moregames";
		String PURCHASE = "purchase";
		String RESTORE = "restore";
	}
	
	public interface Label {
		String OK = "ok";
		String CANCEL = "cancel";
		String MOREGAMES_SHOW = "show";
		String 	PURCHASE_SUCCESS = "success";
		/**
		 * The colon is sent as "%3A", because AnalyticsBean URL-encodes string values.
		 */
		String 	PURCHASE_FAILED = "faild:network_error";
	};
}
