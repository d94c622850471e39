/*
 * Sends the tracking broadcast straight to TrackingReceiver's component. It carries an event name,
 * a module, and two parallel arrays of parameter names and values. It then polls the stats from
 * DeepLinkTest until the upload count for that event shows up. The event name ends in
 * System.nanoTime(), so counts left from earlier runs cannot satisfy the check.
 */
package com.obbedex.store.track;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import com.obbedex.store.DeepLinkTest;
import com.obbedex.store.Start;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's tracking broadcast (sent to the receiver by component) reaches the DA tracker's upload. */
@RunWith(RobolectricTestRunner.class)
public class TrackingReceiverTest {

    @Test
    public void launcherEventIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String event = "点击桌面推荐-" + System.nanoTime();
        app.sendBroadcast(new Intent().setClassName(app, TrackingReceiver.class.getName())
                .putExtra("event", event).putExtra("module", "桌面推荐")
                .putExtra("pnames", new String[] {"游戏名"}).putExtra("pvalues", new String[] {"青锋剑影"}));
        int uploads = 0;
        for (int i = 0; i < 60 && uploads == 0; i++) { // the tracker uploads from its own thread
            Start.idle(500);
            // optInt gives 0 while the key is absent, which keeps the loop going. Exactly 1 is
            // then required, so a duplicate upload fails.
            uploads = new JSONObject(DeepLinkTest.stats()).getJSONObject("events").optInt("da_tracker:" + event);
        }
        assertEquals(1, uploads);
    }
}
