package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.common.android.analyticscenter.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gets every record Analytics broadcasts, keeps them in order in a file of the app's, and sends
 * them to the collector address when asked: on sendData, on the cache broadcast of each setup and
 * on the broadcast that ends the advertising id lookup.
 */
public class AnalyticsReceiver extends BroadcastReceiver {
	private static final String TAG = "AnalyticsReceiver";
	private static final String QUEUE_FILE = "analytics_queue";
	private static final String URL_KEY = "Analytics_Url";

	/**
	 * One thread does all queue work, so records are kept and sent one at a time, in order.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	/**
	 * Set by Analytics once the advertising id lookup ends; nothing is sent before.
	 */
	public static boolean bGetGaidFinished = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		final AnalyticsBean data = (AnalyticsBean) intent.getSerializableExtra("data");
		// Decided when the broadcast arrives. Before the lookup ends, records are still kept but
		// not sent. A broadcast with no extras also asks for a send.
		final boolean send = bGetGaidFinished && (intent.getExtras() == null
				|| intent.getBooleanExtra("sendData", false) || intent.getBooleanExtra("isCache", false));
		worker.execute(new Runnable() {
			@Override
			public void run() {
				File queue = new File(appContext.getFilesDir(), QUEUE_FILE);
				try {
					if (data != null) {
						// Drops the record's leading '&', so the record can follow the '?' that
						// ends the collector address.
						write(queue, true, data.toString().substring(1));
					}
					if (send) {
						send(appContext, queue);
					}
				} catch (IOException e) {
					Log.e(TAG, "analytics queue error", e);
				}
			}
		});
	}

	/**
	 * Sends the queue in order until the collector fails to answer 2xx; what is not sent stays.
	 */
	private static void send(Context context, File queue) throws IOException {
		List<String> records = new ArrayList<String>();
		if (queue.exists()) {
			BufferedReader reader = new BufferedReader(new FileReader(queue));
			// One line is one record, so a record holding a newline would come back as two.
			for (String line; (line = reader.readLine()) != null;) {
				records.add(line);
			}
			reader.close();
		}
		if (records.isEmpty()) {
			return;
		}
		String url = AnalyticsUtils.testUrl != null ? AnalyticsUtils.testUrl : Util.getMetaData(context, URL_KEY);
		if (url == null) {
			Log.e(TAG, "no collector address: add " + URL_KEY + " to your app's AndroidManifest.xml");
			return;
		}
		int sent = 0;
		// Stops at the first failure, which keeps the order. With a 503 on the first of two
		// records, neither is sent and the second is not tried.
		while (sent < records.size() && get(url + records.get(sent))) {
			sent++;
		}
		List<String> left = records.subList(sent, records.size());
		// Keeps only the unsent tail. The same single thread does the appending, so no record can
		// be added between the read and this rewrite.
		write(queue, false, left.toArray(new String[left.size()]));
	}

	private static boolean get(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			// Ten seconds each for connecting and reading, so one failed try can take about 20 s.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			connection.disconnect();
			// Any 2xx counts as sent; other codes and IOExceptions leave the record queued.
			return code / 100 == 2;
		} catch (IOException e) {
			Log.e(TAG, "send failed: " + e);
			return false;
		}
	}

	private static void write(File queue, boolean append, String... records) throws IOException {
		Writer writer = new FileWriter(queue, append);
		for (String record : records) {
			writer.write(record + "\n");
		}
		writer.close();
	}
}
