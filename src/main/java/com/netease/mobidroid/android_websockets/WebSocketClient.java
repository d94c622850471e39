/*
 * Wraps at most one OkHttp websocket at a time. connect builds the upgrade request, and the
 * socket's events reach the caller's Listener through deliver. onOpen sets connected and starts a
 * heartbeat loop that reposts itself on the handler. onClosed and onFailure both go through
 * closed(), which clears the state and cancels the loop, so connect can run again afterwards. send
 * and disconnect act on whichever socket is current and do nothing when there is none.
 */
package com.netease.mobidroid.android_websockets;

import android.os.Handler;

import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The editor's websocket (visual A/B editor and remote debug), on OkHttp. Callbacks arrive on the
 * given handler's thread (or OkHttp's thread without one). While connected, the heartbeat
 * provider's text is sent every getInterval() ms.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onBinaryMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    public interface HeartbeatProvider {
        long getInterval();

        String data();
    }

    /**
     * A single client serves every instance. A read timeout of 0 turns the read timeout off, so a
     * socket that stays quiet is not dropped for silence.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private final URI uri;
    private final Listener listener;
    private final List<String[]> extraHeaders;
    private final HeartbeatProvider heartbeat;
    private final Handler handler;
    /**
     * Set by connect and cleared by closed(); while it is non-null, further connect calls are
     * refused.
     */
    private volatile WebSocket socket;
    /**
     * True only between onOpen and closed(); the heartbeat checks it before each send.
     */
    private volatile boolean connected;

    private final Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once disconnected; with no handler or no provider nothing can be
            // scheduled.
            if (!connected || heartbeat == null || handler == null) {
                return;
            }
            String data = heartbeat.data();
            if (data != null) {
                send(data);
            }
            // The interval is floored at 1000 ms, so a provider that returns 0 or a negative value
            // still waits one second between beats.
            handler.postDelayed(this, Math.max(1000L, heartbeat.getInterval()));
        }
    };

    /**
     * @param extraHeaders name/value pairs sent with the upgrade request, or null
     */
    public WebSocketClient(URI uri, Listener listener, List<String[]> extraHeaders, HeartbeatProvider heartbeat,
                           Handler handler) {
        this.uri = uri;
        this.listener = listener;
        this.extraHeaders = extraHeaders;
        this.heartbeat = heartbeat;
        this.handler = handler;
    }

    /**
     * With no handler, listener calls run inline on the thread that raised the event.
     */
    private void deliver(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void connect() {
        // A second connect while a socket exists, even one still opening, is ignored.
        if (socket != null) {
            return;
        }
        Request.Builder request;
        try {
            request = new Request.Builder().url(uri.toString());
        } catch (IllegalArgumentException e) { // not a ws/http URL (no server address set)
            // The bad URL is reported as an error and then a disconnect with code 0. socket stays
            // null, so a later connect can try again.
            deliver(() -> {
                listener.onError(e);
                listener.onDisconnect(0, e.getMessage());
            });
            return;
        }
        if (extraHeaders != null) {
            for (String[] header : extraHeaders) {
                // Each array is read as name at index 0 and value at index 1; further elements are
                // ignored.
                request.addHeader(header[0], header[1]);
            }
        }
        WebSocketListener wsListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                connected = true;
                deliver(listener::onConnect);
                if (handler != null && heartbeat != null) {
                    handler.postDelayed(heartbeatTask, Math.max(1000L, heartbeat.getInterval()));
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                deliver(() -> listener.onMessage(text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                byte[] data = bytes.toByteArray();
                deliver(() -> listener.onBinaryMessage(data));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with the same code and reason, which completes the
                // close handshake so that onClosed follows.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // State is cleared before the listener hears of the disconnect, so a reconnect
                // from onDisconnect is not refused by the socket check.
                closed();
                deliver(() -> listener.onDisconnect(code, reason));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed();
                // Errors that are not Exceptions are wrapped, so the Listener always receives an
                // Exception. The disconnect code is 0, and a null message becomes the text "null".
                Exception error = t instanceof Exception ? (Exception) t : new Exception(t);
                deliver(() -> {
                    listener.onError(error);
                    listener.onDisconnect(0, String.valueOf(t.getMessage()));
                });
            }
        };
        // Assigned under the same lock that closed() takes, so this assignment and closed()
        // clearing the field never interleave.
        synchronized (this) {
            socket = client.newWebSocket(request.build(), wsListener);
        }
    }

    private synchronized void closed() {
        connected = false;
        socket = null;
        if (handler != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    public void disconnect() {
        WebSocket current = socket;
        if (current != null) {
            // 1000 is the normal-closure code. closed() runs later from onClosed or onFailure, not
            // here.
            current.close(1000, "closed by client");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String message) {
        WebSocket current = socket;
        // With no current socket the message is dropped without notice.
        if (current != null) {
            current.send(message);
        }
    }
}
