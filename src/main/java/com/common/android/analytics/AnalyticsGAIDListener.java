/*
 * Callback that AnalyticsGAIDHelper runs on its worker thread once the advertising-ID lookup ends,
 * whether or not it succeeded.
 */
package com.common.android.analytics;

public interface AnalyticsGAIDListener {
	void onGetGAIDFinish();
}
