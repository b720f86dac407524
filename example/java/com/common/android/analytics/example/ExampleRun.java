/*
 * Watches the analytics_queue file in filesDir that AnalyticsReceiver's worker thread appends each
 * record to and rewrites with only the records the collector did not take.
 */
package com.common.android.analytics.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.analytics.AnalyticsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the example app under Robolectric: the Activity through its life, then waits until the
 * native records have left the queue for the collector.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws InterruptedException {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        controller.pause().stop().destroy();

        File queue = new File(controller.get().getFilesDir(), "analytics_queue");
        // Passes after three quiet checks in a row (at least 600 ms) or gives up after 100 tries
        // (about 20 s); a file not yet made also has length 0, so a check counts as quiet only
        // once the gaid flag is set.
        for (int quiet = 0, tries = 0; quiet < 3 && tries < 100; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            quiet = AnalyticsReceiver.bGetGaidFinished && queue.length() == 0 ? quiet + 1 : 0;
        }
        assertEquals("records left unsent (is the collector running?)", 0, queue.length());
    }
}
