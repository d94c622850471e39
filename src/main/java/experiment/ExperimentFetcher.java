/*
 * Fetches the device's A/B experiment list over HTTP and stores the raw JSON. The constructor
 * wraps one fetch in a Callable, so the FutureTask's result is whether a body was stored. After
 * fetching, the Callable reports that result to the optional EventCallback and then runs onDone.
 * buildRequest or prepareRequest fill in missing request fields before the request is handed over.
 * fetch sends only appKey, deviceId, version and channel.
 */
package experiment;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import analytics.internal.AppConfig;
import analytics.internal.DeviceInfo2;
import analytics.internal.DiskCache;
import analytics.internal.EventCallback;
import app.util.Logger;

/**
 * Fetches the device's A/B experiment list from the DA server ("da/abtest" beside the upload
 * address) and stores it in the DiskCache. execute() starts the request on its own thread; get()
 * waits for it. With no server address nothing is fetched.
 */
public class ExperimentFetcher extends FutureTask<Boolean> {
    private static final String TAG = "DA.Experiment";

    /**
     * What the server needs to pick the experiments: who asks, for which app build.
     */
    public static class ExperimentRequest {
        public boolean force;
        public String deviceId;
        public String userId;
        public String appKey;
        public String channel;
        public String version;
        public String appVersion;
        public String appChannel;
    }

    /**
     * The Callable runs on the fetch thread. On failure the callback still runs, with false, and
     * it always runs before onDone, so onDone can rely on the callback having been told.
     */
    public ExperimentFetcher(final DiskCache cache, final EventCallback callback,
                             final ExperimentRequest request, final Runnable onDone) {
        super(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean stored = fetch(cache, request);
                if (callback != null) {
                    callback.onExperimentsFetched(stored);
                }
                if (onDone != null) {
                    onDone.run();
                }
                return stored;
            }
        });
    }

    public void execute() {
        // FutureTask runs its Callable at most once, so calling execute again starts a thread that
        // does nothing.
        new Thread(this, "da-experiment").start();
    }

    /**
     * Fills the device id when the caller has none (DataTracker's request).
     */
    public static ExperimentRequest buildRequest(Context context, ExperimentRequest request) {
        // Both null and empty ids are replaced with the device's UDID.
        if (request.deviceId == null || request.deviceId.isEmpty()) {
            request.deviceId = DeviceInfo2.getUdid(context);
        }
        // Copies from version to appVersion only. fetch itself reads version and channel.
        if (request.appVersion == null) {
            request.appVersion = request.version;
        }
        if (request.appChannel == null) {
            request.appChannel = request.channel;
        }
        return request;
    }

    /**
     * The same for SessionHandler's request, which carries a user id instead.
     */
    public static ExperimentRequest prepareRequest(Context context, ExperimentRequest request) {
        if (request.deviceId == null || request.deviceId.isEmpty()) {
            // A non-empty user id wins over the UDID. For example, userId "u7" with no deviceId
            // gives deviceId "u7".
            request.deviceId = request.userId != null && !request.userId.isEmpty() ? request.userId : DeviceInfo2.getUdid(context);
        }
        // Copies in the direction opposite to buildRequest, from appVersion into the version and
        // channel fields that fetch sends.
        if (request.version == null) {
            request.version = request.appVersion;
        }
        if (request.channel == null) {
            request.channel = request.appChannel;
        }
        return request;
    }

    private static String param(String value) throws Exception {
        // A null value becomes an empty parameter, so a null appKey is sent as "appKey=".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static boolean fetch(DiskCache cache, ExperimentRequest request) {
        String base = AppConfig.getInstance().getExperimentUrl();
        // Returns false before opening any connection. The caller still reports false to the
        // callback.
        if (base.isEmpty() || cache == null || request == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            // Each value is URL-encoded; for example, an appKey of "k 1" is sent as "k+1".
            String url = base + "?appKey=" + param(request.appKey) + "&deviceId=" + param(request.deviceId)
                    + "&appVersion=" + param(request.version) + "&appChannel=" + param(request.channel);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 15 seconds: one for connecting and one for each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode sends the request. Any status other than 200 returns false without
            // reading the body.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            String json = body.toString("UTF-8");
            // A loose check, not a parse: the body only has to start with "{" and contain the
            // quoted key "experiments" somewhere.
            if (!json.trim().startsWith("{") || !json.contains("\"experiments\"")) {
                return false;
            }
            cache.save(json);
            return true;
        } catch (Exception e) {
            // Any exception, whether from encoding, I/O or cache.save, ends here as false.
            Logger.logWarning(TAG, "experiment fetch failed: " + e);
            return false;
        } finally {
            // Runs on every path, including the early returns after the connection was opened.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
