/*
 * Drives the tracker through the app's event helper and reads the results back from the local test
 * server. One test shows that events whose upload failed stay queued and go out with the next
 * successful upload. One checks that an attribute with an apostrophe survives the trip. One checks
 * that the experiment disk cache keeps its last complete answer. The last resets the tracker
 * singleton with A/B testing on and checks session and header fields and a fetched variable.
 */
package com.netease.mobidroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import analytics.internal.DiskCache;
import app.tracking.AppInstallTracker;
import com.google.common.collect.ImmutableMap;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The DA tracker's session, queue and upload to the stand-in, and A/B variables read back from it. */
@RunWith(RobolectricTestRunner.class)
public class DataTrackerTest {

    /** The stand-in's last record of an event, polled while the tracker uploads from its own thread. */
    public static JSONObject last(String event) throws Exception {
        // Polls up to 60 times with half-second idles; an empty object means nothing recorded yet.
        // After about 30 seconds the empty object is returned and the caller's getString then
        // throws JSONException.
        JSONObject record = new JSONObject();
        for (int i = 0; i < 60 && record.length() == 0; i++) {
            Start.idle(500);
            record = new JSONObject(DeepLinkTest.get("/__last?event=" + URLEncoder.encode(event, "UTF-8")));
        }
        return record;
    }

    @Test
    public void eventsStayQueuedUntilAnUploadSucceeds() throws Exception {
        String event = "queued-" + System.nanoTime();
        String base = System.getProperty("store.api.url");
        System.setProperty("store.api.url", "http://127.0.0.1:1/api/"); // nothing listens there: the upload fails
        try {
            AppInstallTracker.sendEvent(event, null);
            DataTracker.getInstance().flush();
            Start.idle(2000);
        } finally {
            // Restoring the address in finally means later uploads, including the next flush here,
            // go to the working server again.
            System.setProperty("store.api.url", base);
        }
        AppInstallTracker.sendEvent(event + "-next", null); // the next upload takes the failed batch along
        DataTracker.getInstance().flush();
        // The lookup is for the first event, not the "-next" one, so it passes only if the batch
        // that failed was sent along with the second flush.
        assertEquals(event, last("da_tracker:" + event).getString("eventId"));
    }

    @Test
    public void anAttributeWithAnApostropheReachesTheStandIn() throws Exception {
        String event = "apostrophe-" + System.nanoTime();
        AppInstallTracker.sendEvent(event, ImmutableMap.of("应用名字", "Assassin's Creed"));
        DataTracker.getInstance().flush();
        assertEquals("Assassin's Creed", last("da_tracker:" + event).getJSONObject("attributes").getString("应用名字"));
    }

    @Test
    public void aTruncatedExperimentAnswerKeepsTheStoredExperiments() throws Exception {
        DiskCache cache = new DiskCache(new File(RuntimeEnvironment.getApplication().getCacheDir(), "experiments.json").getPath());
        cache.save("{\"experiments\":[{\"experimentId\":\"e1\",\"versionId\":\"v1\",\"variables\":{\"home_style\":\"grid\"}}]}");
        // This save cuts the JSON off mid-key; reading "grid" afterwards shows the unparsable text
        // did not replace the stored experiments.
        cache.save("{\"experiments\":[{\"experimentId\":\"e1\",\"versi");
        assertEquals("grid", cache.getVariable("home_style"));
    }

    @Test
    public void sessionEventsAndAbVariablesGoThroughTheStandIn() throws Exception {
        // one tracker a process: the tracker of this test's process, as StoreManager.init makes it
        Field instance = DataTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the private static field to null through reflection drops any tracker left by
        // earlier tests, so the one initAnalytics builds is the one enabled for A/B here.
        instance.set(null, null);
        AppInstallTracker.initAnalytics(RuntimeEnvironment.getApplication(), false);
        DataTracker tracker = DataTracker.getInstance().enableAbTest(true);
        try {
            Start.launch(null); // the app comes to the foreground: a session opens, experiments are fetched
            String event = "event-" + System.nanoTime();
            AppInstallTracker.sendEvent(event, ImmutableMap.of("所在", "测试"));
            JSONObject record = last("da_tracker:" + event);
            assertEquals("测试", record.getJSONObject("attributes").getString("所在"));
            // A non-null sessionUuid shows the event was recorded inside the session the launch
            // opened.
            assertFalse(record.isNull("sessionUuid"));
            // The last record under the event named h carries the app version and channel asserted
            // here.
            JSONObject head = last("da_tracker:h");
            assertEquals("9.1.8", head.getString("appVersion"));
            assertEquals("mumuos", head.getString("appChannel"));
            Object style = null;
            // The variable reads as the default "list" until the experiment answer arrives, so the
            // loop polls for "grid" for up to 60 rounds.
            for (int i = 0; i < 60 && !"grid".equals(style); i++) {
                Start.idle(500);
                style = tracker.getValue("home_style", "list");
            }
            assertEquals("grid", style);
            // An unknown variable name falls back to the supplied default.
            assertEquals("list", tracker.getValue("no_such_variable", "list"));
        } finally {
            // Disabling A/B testing in finally keeps it from carrying over to later tests in the
            // process.
            tracker.enableAbTest(false);
        }
    }
}
