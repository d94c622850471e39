/*
 * Launches the store with no deep link and checks that tracked events arrive, reading per-event
 * counters and the sensors report count from the stats JSON. The DA events are awaited by
 * advancing the shadow clock, and the Sensors count is awaited after an explicit flush.
 */
package app.install.track;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.netease.mobidroid.DataTrackerTest;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.data.SensorsDataContentProvider;
import org.json.JSONObject;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A visit's page views and exposures, with their app properties, reach the DA tracker and Sensors collectors. */
@RunWith(RobolectricTestRunner.class)
public class SensorTrackHelperTest {

    static int count(String event) throws Exception {
        // optInt yields 0 for an event not yet seen.
        return new JSONObject(DeepLinkTest.stats()).getJSONObject("events").optInt(event);
    }

    static int sensors() throws Exception {
        return new JSONObject(DeepLinkTest.stats()).getJSONObject("reports").optInt("sensors");
    }

    @Test
    public void pageAndExposureEventsReachTheCollectors() throws Exception {
        // the Sensors SDK queues in its own provider (declared by its AAR's manifest), and sends on Wi-Fi
        Robolectric.setupContentProvider(SensorsDataContentProvider.class, "com.obbedex.store.SensorsDataContentProvider");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network plus the ACCESS_NETWORK_STATE grant below lets the SDK's
        // network check pass under Robolectric.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        // The baselines are taken before launch, so only events of this visit count.
        int exposures = count("da_tracker:曝光");
        int sensors = sensors();
        Start.launch(null);
        // the tracker uploads on its 15 s flush interval, which runs on the device's clock
        for (int i = 0; i < 60 && count("da_tracker:曝光") == exposures; i++) {
            // Each pass moves the clock 1 s and idles 500 ms, up to 60 times, which covers the
            // flush interval several times over.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Start.idle(500);
        }
        // Each check reads the newest event of that name and asserts only that one attribute key
        // is present.
        assertTrue(DataTrackerTest.last("da_tracker:曝光").getJSONObject("attributes").has("所在"));
        assertTrue(DataTrackerTest.last("da_tracker:ResourceShow").getJSONObject("attributes").has("resource"));
        assertTrue(DataTrackerTest.last("da_tracker:da_screen").getJSONObject("attributes").has("$screenName"));
        // flush sends the queued Sensors events now instead of waiting for the SDK's own schedule;
        // the loop then waits for the report count to grow.
        SensorsDataAPI.sharedInstance().flush();
        for (int i = 0; i < 60 && sensors() == sensors; i++) Start.idle(500);
        assertTrue(sensors() > sensors);
    }
}
