package analytics.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.util.Logger;
import app.util.Pair2;

/**
 * The tracker's uploader, on its own thread. SessionHandler hands it prepared payloads:
 * 0 event batch and 3 app activation (Pair2 of data and AppConfig), 1 campaign activation,
 * 2 remote-debug event and 4 A/B debug event (plain strings). Each is POSTed to the DA server.
 * For an event batch the outcome goes back to SessionHandler as message 6 (sent, delete the rows)
 * or 7 (failed, keep them); an accepted campaign activation as 9 and an accepted app activation
 * as 37 (activated marks). With no server address nothing is sent and batches count as failed.
 */
public class WorkHandler extends Handler {
    private static final String TAG = "DA.WorkHandler";
    private static final int TIMEOUT_MS = 15000;

    private final Handler sessionHandler;
    private final EventCallback callback;

    public WorkHandler(Handler sessionHandler, Looper looper, EventCallback callback) {
        super(looper);
        this.sessionHandler = sessionHandler;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        String data;
        AppConfig config;
        if (msg.obj instanceof Pair2) {
            Pair2 pair = (Pair2) msg.obj;
            data = (String) pair.first;
            config = pair.second instanceof AppConfig ? (AppConfig) pair.second : AppConfig.getInstance();
        } else {
            data = (String) msg.obj;
            config = AppConfig.getInstance();
        }
        boolean success = post(config.getUploadUrl(), data);
        if (msg.what == 0) {
            sessionHandler.sendMessage(sessionHandler.obtainMessage(success ? 6 : 7));
        } else if (msg.what == 1 && success) {
            sessionHandler.sendMessage(sessionHandler.obtainMessage(9));
        } else if (msg.what == 3 && success) {
            sessionHandler.sendMessage(sessionHandler.obtainMessage(37));
        }
        if (callback != null) {
            callback.onUploadFinished(msg.what, success);
        }
    }

    /**
     * True when the server answered 2xx.
     */
    private static boolean post(String url, String body) {
        if (url == null || url.isEmpty() || body == null || body.isEmpty()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) {
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        response.write(buffer, 0, n);
                    }
                    Logger.logVerbose(TAG, "upload answer " + code + ": " + response.toString("UTF-8"));
                }
            }
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Logger.logWarning(TAG, "upload to " + url + " failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
