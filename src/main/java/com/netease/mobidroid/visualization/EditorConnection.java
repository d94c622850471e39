/*
 * Wraps a WebSocket to the visual editor. The constructor stores the callback, builds the client
 * with the listener and heartbeat provider below, and starts connecting at once. Socket events and
 * incoming JSON commands become calls on the EditorCallback, which also supplies the heartbeat
 * interval and text. That means the callback decides both the keep-alive and how each command is
 * handled. close, isConnected and sendMessage delegate to the socket, and errors from close and
 * send are logged, not thrown.
 */
package com.netease.mobidroid.visualization;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;

import util.BytesFormatter;
import app.util.Logger;

import com.netease.mobidroid.android_websockets.WebSocketClient;

import org.json.JSONObject;

public class EditorConnection {
    /**
     * Keeps only the wrapped throwable's message; the throwable is not passed on as the cause, so
     * its stack trace is not carried along.
     */
    public class EditorConnectionException extends IOException {
        private static final long serialVersionUID = -1884953175346045636L;

        public EditorConnectionException(Throwable e) {
            super(e.getMessage());
        }
    }

    public interface EditorCallback {
        long getHeartbeatInterval();

        String getHeartbeatMessage();

        void onDisconnected();

        void onSessionClosed();

        void onSocketClosed(int code);

        void onSocketOpened();

        void onVersion(JSONObject payload);

        void onVersionChange(JSONObject payload);
    }

    /**
     * Created in a field initializer, which runs before the constructor assigns listener. This
     * works because listener is read only when a socket event arrives, and the socket is built
     * after listener is set.
     */
    WebSocketClient.Listener socketListener = new WebSocketClient.Listener() {
        @Override
        public void onDisconnect(int code, String reason) {
            Logger.logVerbose("DA.EditorConnection",
                    String.format("Disconnected! Code: %d Reason: %s", code, reason));
            // onDisconnected runs before onSocketClosed, so the callback handles the disconnect
            // first and then gets the close code that decides whether to retry.
            listener.onDisconnected();
            listener.onSocketClosed( code );
        }

        @Override
        public void onBinaryMessage(byte[] bytes) {
            Logger.logVerbose("DA.EditorConnection",
                    String.format("Got binary message! %s", BytesFormatter.format(bytes)));
        }

        @Override
        public void onError(Exception e) {
            if (e != null && e.getMessage() != null) {
                Logger.logDebug("DA.EditorConnection", "Websocket Error: " + e.getMessage());
            } else {
                Logger.logDebug("DA.EditorConnection", "Unknown websocket error occurred");
            }

        }

        @Override
        public void onConnect() {
            Logger.logVerbose("DA.EditorConnection", "Connected!");
            listener.onSocketOpened();
        }

        @Override
        public void onMessage(final String message) {
            Logger.logInfo("DA.EditorConnection","Received message from editor:\n" + message);

            try {
                // Messages must be JSON objects. Non-JSON text, a missing "type", or a missing
                // "payload" object for version messages throws, and the catch below only logs it.
                final JSONObject clientData = new JSONObject(message);

                final String type = clientData.getString("type");
                final String msg = clientData.optString("message");
                Logger.logDebug("abc", "message: " + message);
                Logger.logDebug("abc", "type: " + type);
                Logger.logDebug("abc", "msg: " + msg);
                // Types are matched case-insensitively: CLOSE or TOKEN_EXIST end the session,
                // version and version_change hand on their payload object, and any other type is
                // ignored.
                if (type.equalsIgnoreCase("CLOSE") || type.equalsIgnoreCase("TOKEN_EXIST")) {
                    listener.onSessionClosed();
                } else if ("version".equalsIgnoreCase(type)) {
                        listener.onVersion(clientData.getJSONObject("payload"));
                } else if ("version_change".equalsIgnoreCase(type)) {
                    listener.onVersionChange(clientData.getJSONObject("payload"));
                }
            } catch (final Exception e) {
                Logger.logDebug("DA.EditorConnection", "Exception message:" + e);
            }
        }
    };

    /**
     * Reads the interval and message from the callback each time it is asked, so the values
     * ViewCrawler returns (5000 and a heart_beat JSON object) are the ones used.
     */
    WebSocketClient.HeartbeatProvider heartbeat = new WebSocketClient.HeartbeatProvider() {
        @Override
        public long getInterval() {
            return listener.getHeartbeatInterval();
        }

        @Override
        public String data() {
            return listener.getHeartbeatMessage();
        }
    };

    private final EditorCallback listener;
    private final WebSocketClient socket;

    public EditorConnection(URI url, EditorCallback listener, Handler handler) {
        this.listener = listener;
        socket = new WebSocketClient(url, socketListener, null, heartbeat, handler);
        // Connecting starts as soon as the object is built, so callers only construct it; the
        // results come back through socketListener.
        socket.connect();
    }

    public void close() {
        if (socket == null) {
            return;
        }
        try {
            socket.disconnect();
        } catch (final Exception e) {
            Logger.logDebugWithThrowable("DA.EditorConnection", "close;error", e);
        }
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    /**
     * Send failures are logged and swallowed, so callers get no signal that a message was not
     * delivered.
     */
    public void sendMessage(String message) {
        try {
            socket.send(message);
        } catch (Exception e) {
            Logger.logDebugWithThrowable("DA.EditorConnection", "sendMessage;error", e);
        }
    }

}
