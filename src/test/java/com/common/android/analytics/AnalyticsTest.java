/*
 * Drives Analytics directly and reads back the AnalyticsBean records it broadcasts, which
 * Robolectric keeps in a list. Each test starts from a cleared static instance and ends with
 * destory.
 */
package com.common.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Analytics analytics;

	@Before
	public void setUp() {
		Analytics.analytics = null;
		analytics = Analytics.getInstance(app);
	}

	@After
	public void tearDown() {
		analytics.destory();
	}

	private List<AnalyticsBean> records() {
		List<AnalyticsBean> records = new ArrayList<AnalyticsBean>();
		// Keeps only intents that carry a "data" extra, in broadcast order.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.hasExtra("data")) {
				records.add((AnalyticsBean) intent.getSerializableExtra("data"));
			}
		}
		return records;
	}

	@Test
	public void eventRecordIsTheBaseRecordWithItsOwnFields() {
		analytics.setup(32, "1.0.5");
		analytics.doAnalytics("level", "start", "one two", 7);
		analytics.doAnalytics("level", "end", null, -1);

		String base = analytics.baseData.toString();
		for (String field : new String[] { "&platform=gp&analytic_version=1.0.5&bundleid=com.common.android.analytics",
				"&user_id=" + AnalyticsUtils.getUDID(app), "&device_os=android", "&timezone=GMT", "&rooted_device=0",
				"&session_id=" + analytics.baseData.getSessionId() }) {
			assertTrue(base, base.contains(field));
		}
		// The base record carries no event fields; each event record is that base up to
		// "&event_id" followed by its own fields.
		assertFalse(base, base.contains("event_category"));
		String first = records().get(0).toString();
		assertTrue(first, first.startsWith(base.substring(0, base.indexOf("&event_id"))));
		// The label's space arrives form-encoded as '+', and event_id counts up from 1 per record.
		assertTrue(first, first.endsWith("&event_id=1&event_category=level&event_action=start&event_label=one+two&event_value=7"));
		// A null label and a value of -1 leave event_label and event_value out of the record.
		assertTrue(records().get(1).toString().endsWith("&event_id=2&event_category=level&event_action=end"));
	}

	@Test
	public void userIdStaysAndSessionIdChangesAcrossSetups() {
		analytics.setup(32, "1.0.5");
		String user = analytics.baseData.getUDID();
		String session = analytics.baseData.getSessionId();
		analytics.setup(33, "1.0.5");

		assertEquals(user, analytics.baseData.getUDID());
		// The user id comes back from preferences, while the session id is hashed again with a new
		// nanoTime at each setup; setup(33) also switches platform to amz.
		assertNotEquals(session, analytics.baseData.getSessionId());
		assertTrue(analytics.baseData.toString().startsWith("&platform=amz"));
	}

	@Test
	public void connectivityChangeSetsWifiField() {
		analytics.setup(32, "1.0.5");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		int[] types = { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE };
		String[] wifi = { "1", "0" };
		for (int i = 0; i < types.length; i++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					types[i], 0, true, NetworkInfo.State.CONNECTED));
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idling delivers the connectivity broadcast, whose receiver rewrites baseData's wifi
			// field: "1" for TYPE_WIFI, "0" for TYPE_MOBILE.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(wifi[i], analytics.baseData.getWifi());
		}
	}

	@Test
	public void legacySetupAndEventReplaceSpecialSigns() {
		analytics.doAnalytics("early", "1");
		// Before any setup, the two-argument doAnalytics broadcasts nothing.
		assertEquals(0, records().size());

		analytics.setup(32);
		analytics.doAnalytics("level up!", "a=b&c?d#e f");
		AnalyticsBean record = records().get(0);
		// The name goes through replaceSpecialSign, so the space and '!' each become '_'; the
		// value goes through replaceSpecialSign2, which changes only & = ? # and keeps the space.
		assertEquals("level_up_", record.getEventName());
		assertEquals("a_b_c_d_e f", record.getEventValue());
		assertEquals(analytics.baseData.getSessionId(), record.getSessionId());
		// The one-argument setup leaves analytic_version out, so bundleid follows platform
		// directly.
		assertTrue(record.toString().startsWith("&platform=gp&bundleid=com.common.android.analytics"));
	}
}
