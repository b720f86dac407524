/*
 * Checks the native path end to end against an HttpServer on the loopback address that answers
 * with whatever status the test sets and keeps each request it gets. Records are broadcast by
 * Analytics or AnalyticsCenter, appended to the queue by AnalyticsReceiver and sent only once the
 * gaid flag is set. So tests either wait for that flag or set it by hand, and they idle the main
 * looper so the broadcasts are delivered.
 */
package com.common.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsCenterTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/** Each request the collector got, as its answer's status, a space and the query. */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
	/**
	 * Volatile because the server's handler thread reads it while the test thread changes it
	 * between sends.
	 */
	private volatile int status = 200;
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cds/1x1.png", exchange -> {
			int code = status;
			received.add(code + " " + exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
		server.start();
		// Ends in '?' because the receiver appends each record without its leading '&', so
		// "&platform=gp&..." becomes the query "platform=gp&...".
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cds/1x1.png?";
		AnalyticsCenterTest.putMetaData(app, "Analytics_Url", url);
		// Static fields outlive a test in the same JVM, so the Analytics.analytics field and the
		// gaid flag start cleared.
		Analytics.analytics = null;
		AnalyticsReceiver.bGetGaidFinished = false;
	}

	@After
	public void tearDown() {
		server.stop(0);
		Analytics.getInstance(app).destory();
		// testUrl, when set, wins over Analytics_Url in AnalyticsReceiver.send, so it is cleared
		// lest it reach the next test.
		AnalyticsUtils.setTestUrl(null);
	}

	/** Runs the main looper until the collector gets its next request. */
	private String nextRequest() throws InterruptedException {
		// Up to 100 polls of 100 ms, about 10 s; each idle lets pending broadcasts reach the
		// receiver.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String request = received.poll(100, TimeUnit.MILLISECONDS);
			if (request != null) {
				return request;
			}
		}
		fail("the collector got nothing");
		return null;
	}

	private void awaitGaid() throws InterruptedException {
		for (int i = 0; i < 100 && !AnalyticsReceiver.bGetGaidFinished; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void assertNoRequest() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(received.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void sessionEventsAndEndRecordReachTheCollector() throws InterruptedException {
		AnalyticsCenter center = new AnalyticsCenter() {};
		center.startSession(app, AnalyticsCenter.ANALYTICS);
		center.sendEvent("level", "start", "one", 1);
		center.endSession();

		String event = nextRequest();
		assertTrue(event, event.startsWith("200 platform=gp&analytic_version=1.0.5&bundleid=com.common.android.analytics"));
		assertTrue(event, event.endsWith("&event_id=1&event_category=level&event_action=start&event_label=one&event_value=1"));
		String end = nextRequest();
		assertTrue(end, end.endsWith("&event_category=session&event_action=end&event_value=-1"));
	}

	@Test
	public void queuedRecordsGoOutOnceWhenTheCollectorIsUp() throws InterruptedException {
		Analytics analytics = Analytics.getInstance(app);
		analytics.setup(32, "1.0.5");
		awaitGaid();
		// A 503 makes get return false on the first record, so send stops there and rewrites the
		// file with both records still in it.
		status = 503;
		analytics.doAnalytics("a", "one", null, -1);
		analytics.doAnalytics("a", "two", null, -1);
		analytics.sendData();
		assertTrue(nextRequest().matches("503 .*event_action=one"));
		assertNoRequest();

		status = 200;
		analytics.sendData();
		// Both kept records now go out in their order and the file is rewritten empty, so the
		// third sendData finds nothing to send.
		assertTrue(nextRequest().matches("200 .*event_action=one"));
		assertTrue(nextRequest().matches("200 .*event_action=two"));
		analytics.sendData();
		assertNoRequest();
	}

	@Test
	public void nothingIsSentBeforeTheGaidLookupEnds() throws InterruptedException {
		Analytics analytics = Analytics.getInstance(app);
		analytics.setup(32, "1.0.5");
		awaitGaid();
		// Cleared after setup so onReceive computes send as false: the record is still appended
		// but held until notifyGaidFinished.
		AnalyticsReceiver.bGetGaidFinished = false;
		analytics.doAnalytics("a", "early", null, -1);
		analytics.sendData();
		assertNoRequest();

		analytics.notifyGaidFinished();
		assertTrue(nextRequest().matches("200 .*event_action=early"));
	}

	@Test
	public void collectorTestModeSendsIndexedEventsToTheTestUrl() throws InterruptedException {
		// Only Analytics_Test_Url points at this server, so a request arriving here shows that
		// test mode used it.
		AnalyticsCenterTest.putMetaData(app, "Analytics_Url", "http://127.0.0.1:9/cds/1x1.png?", "Analytics_Test_Url", url);
		AnalyticsCenter center = new AnalyticsCenter() {};
		center.startSession(app, 0);
		center.cdsAnalyticsTest(0);
		center.cdsAnalyticsTest(3);
		Analytics.getInstance(app).sendData();

		String request = nextRequest();
		assertTrue(request, request.endsWith(
				"&event_id=1&event_category=SSC_Category_AT%26T3&event_action=SSC_Action_3&event_label=SSC_label_3&event_value=3"));
		// Only the index 3 call is expected here, carrying event_id 1 and its category with '&'
		// kept encoded as %26.
		assertEquals(0, received.size());
	}
}
