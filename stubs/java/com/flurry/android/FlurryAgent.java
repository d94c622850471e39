// Stand-in for the Flurry analytics SDK (com.flurry.android:analytics, which no registry here
// serves): log/FlurryLog's two logEvent calls. No Flurry session is started and nothing is sent
// anywhere; the events are written to the log.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.d("FlurryAgent", eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d("FlurryAgent", eventId + " " + parameters);
    }
}
