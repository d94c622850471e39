/*
 * Runs a visual debugging session on its own handler thread. ViewCrawler registers activity
 * lifecycle callbacks and turns its public calls into numbered messages for ViewCrawlerHandler.
 * That handler owns the editor connection and snapshot helper and does all their work on that
 * thread. A poller, started through pause(), sends data from TrackerConfig as message 1, which
 * stores it as the URL and connects. Editor events come back through EditorEventHandler as further
 * messages. A close with code 1005 schedules reconnects, while a closed session or stop() tears
 * everything down, including the thread's looper.
 */
package com.netease.mobidroid.visualization;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import analytics.internal.AppConfig;
import app.util.Logger;
import app.util.PageNames;

import com.netease.mobidroid.DataTracker;
import com.netease.mobidroid.TrackerConfig;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class ViewCrawler implements CrawlerControl {

    /**
     * Static, so the retry state is shared by every ViewCrawler instance. EditorEventHandler reads
     * and updates both fields.
     */
    private static boolean retryConnect = true;
    private static int retryTimes;
    private final ActivityTracker activityTracker;
    private final LifecycleCallbacks lifecycleCallbacks;
    /**
     * Resumed top-level activities: they are added in onActivityResumed and removed in
     * onActivityPaused.
     */
    private final HashSet visibleActivities;
    private final HashSet activityNames;
    private final ViewCrawlerHandler handler;
    private String serverUrl;
    private String configToken;

    private HandlerThread thread;

    public ViewCrawler(Context context, String token) {
        serverUrl = null;
        activityTracker = new ActivityTracker();
        visibleActivities = new HashSet();
        activityNames = new HashSet();
        configToken = token;

        // The handler below runs on this thread's looper, and disconnect() quits that looper at
        // the end of a session.
        thread = DataTracker.newHandlerThread("ViewCrawler");

        lifecycleCallbacks = new LifecycleCallbacks();
        handler = new ViewCrawlerHandler(thread.getLooper(), lifecycleCallbacks);
        // The poller needs the handler and the handler needs the callbacks, so the poller is
        // attached only after both exist.
        lifecycleCallbacks.createPoller(handler);
        final Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override
    public void stop() {
        // Teardown runs as message 4 on the crawler thread, after any messages already queued,
        // rather than on the caller's thread.
        handler.sendMessage(handler.obtainMessage(4));
    }

    @Override
    public boolean isConnected() {
        // editor stays null until the first connect, so before that this reports false without
        // touching a socket.
        if (handler == null || handler.editor == null) {
            return false;
        }

        return handler.editor.isConnected();
    }

    @Override
    public void reset() {

    }

    @Override
    public void setServerUrl(String url) {
        // Only the first non-empty URL is kept; later calls cannot replace it.
        if (serverUrl == null && (url != null && url.length() > 0)) {
            serverUrl = url;
            Logger.logInfo("DA.ViewCrawler", "Gets VTrack server URL '" + serverUrl + "' from configure.");
        }

        if (serverUrl == null) {
            Logger.logError("DA.ViewCrawler", "Unknown VTrack server URL.");
        }
    }

    @Override
    public void sendSnapshot(String path) {
        if (handler != null) {
            // Message 11 sends a snapshot only while the editor is connected and only when the
            // file's content has changed since the last one.
            handler.obtainMessage(11, path).sendToTarget();
        }
    }

    @Override
    public void applyConfig(JSONObject payload) {
        if (handler != null) {
            handler.obtainMessage(12, payload).sendToTarget();
        }
    }

    @Override
    public void sendEvent(String props) {
        if (handler != null) {
            handler.obtainMessage(7, props).sendToTarget();
        }
    }

    @Override
    public void pause() {
        // Starts the poller and sets the flag that restarts it on every activity resume; this is
        // what starts the first connection attempt.
        lifecycleCallbacks.pausePolling();
    }

    private static class ViewCrawlerHandler extends Handler {
        private LifecycleCallbacks lifecycleCallbacks;
        private ViewSnapshotHelper helper;
        private String url;
        private EditorConnection editor;
        private Handler mainHandler;
        /**
         * Set when onConnectionClosed destroys the helper, so that connect() builds a new one
         * before reconnecting.
         */
        private boolean helperDestroyed;

        public ViewCrawlerHandler(Looper looper, LifecycleCallbacks lifecycleCallbacks) {
            super(looper);
            this.lifecycleCallbacks = lifecycleCallbacks;
            this.mainHandler = new Handler(Looper.getMainLooper());
            // The helper keeps this handler in the page context of its manager.
            helper = new ViewSnapshotHelper(this);
        }

        private void connect() {
            // While the editor stays connected, the poller's repeated message 1 (every 30 seconds)
            // ends here.
            if (null != editor && editor.isConnected()) {
                Logger.logInfo("DA.ViewCrawler", "The VTrack server has been connected.");
                return;
            }

            if (url != null) {
                Logger.logInfo("DA.ViewCrawler", "Connecting to the VTrack server with " + url);
                if (helperDestroyed) {
                    helper = new ViewSnapshotHelper(this);
                    helperDestroyed = false;
                }
                try {
                    // lets the compiler accept the catch of the checked exception below
                    if (false) {
                        throw (EditorConnection.EditorConnectionException) null;
                    }
                    // AppConfig derives the editor URL from the stored url. The connection uses
                    // this handler for its socket, and EditorEventHandler turns editor events into
                    // messages on this same handler.
                    editor = new EditorConnection(new URI(AppConfig.getInstance().getEditorUrl(url)), new EditorEventHandler(this), this);
                } catch (final URISyntaxException e) {
                    Logger.logDebugWithThrowable("DA.ViewCrawler",
                            "Error parsing URI " + url + " for VTrack websocket",
                            e);

                    // On a bad URI no editor is created; the helper is only asked to dismiss its
                    // overlay.
                    helper.requestSnapshot();
                } catch (final EditorConnection.EditorConnectionException e) {
                    Logger.logDebugWithThrowable("DA.ViewCrawler", "Error connecting to URI " + url, e);

                    helper.requestSnapshot();
                }
            }
        }

        private void disconnect() {
            Logger.logError("DA.ViewCrawler", "We close and call handleDisconnect");
            // If no connection was ever created, there is no socket to close, but the rest is
            // still torn down.

            lifecycleCallbacks.unregister();
            if (editor != null) {
                editor.close();
            }
            // Drops every pending message and posted runnable on this thread, including the poller
            // and any delayed reconnect (message 8), so none of them runs after teardown.
            removeCallbacksAndMessages(null);

            TrackerConfig.getInstance().setEventBlacklist(null);
            TrackerConfig.getInstance().setUserProperties(null);
            DataTracker.getInstance().stopVisualization();
            helper.destroy();
            // quitSafely lets messages that are already due finish and then ends the thread. The
            // thread is never restarted, so messages sent afterwards are not handled.
            getLooper().quitSafely();
        }

        private void onConnectionClosed() {
            Logger.logInfo("DA.ViewCrawler", "VTrack server connection closed.");
            // Only the helper is released. The thread and editor stay, so a scheduled reconnect
            // can still run; it recreates the helper before connecting.
            helper.destroy();
            helperDestroyed = true;
        }

        private void applyVersionChange(JSONObject payload) {
            helper.applyVersionChange(payload);
        }

        private void pickOneVersion(JSONObject content) {
            // Versions are applied only while the editor is connected; otherwise the payload is
            // dropped and a line is logged.
            if (editor != null && editor.isConnected()) {
                helper.applyVersion(content);
            } else {
                Logger.logError("DA.ViewCrawler", "pickOneVersion failed: NO connection ....");
            }
        }

        private void sendEvent(String props) {
            helper.sendEvent(props);
        }

        private void dispatchMessage(String message) {
            if (editor != null && editor.isConnected()) {
                if (!TextUtils.isEmpty(message)) {
                    editor.sendMessage(message);
                    Logger.logDebug("DA.ViewCrawler", "Message is: " + message);
                } else {
                    Logger.logDebug("DA.ViewCrawler", "Message is null.");
                }
            } else {
                Logger.logDebug("DA.ViewCrawler", "Can not connect.");
            }
        }

        private void sendScreenshot(String message) {
            if (editor != null && editor.isConnected()) {
                // checkFileChanged also stores the new hash. Of two identical screenshots only the
                // first is sent, unless a version was applied in between.
                if (helper.checkFileChanged(message)) {
                    // buildSnapshot returns null if the helper's manager has been released;
                    // dispatchMessage then only logs.
                    String data = helper.buildSnapshot(message);
                    dispatchMessage(data);
                } else {
                    Logger.logDebug("DA.ViewCrawler", "Screen does not change.");
                }
            } else {
                Logger.logDebug("DA.ViewCrawler", "Can not connect.");
            }
        }

        private void requestSnapshot() {
            helper.requestSnapshot();
        }

        private void applyConfig(JSONObject config) {
            helper.applyConfig(config);
        }

        public ViewSnapshotHelper getHelper() {
            return this.helper;
        }

        /**
         * Message codes: 1 stores the URL and connects, 8 reconnects with the stored URL, 3
         * handles a dropped connection and 4 tears down. 9, 10 and 12 pass version, version-change
         * and config payloads to the helper; 7 sends a debug event, 11 a screenshot and 13 a raw
         * message. Unknown codes are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            switch (what) {
                case 13:
                    dispatchMessage((String) msg.obj);
                    break;
                case 11:
                    sendScreenshot((String) msg.obj);
                    break;
                case 12:
                    applyConfig((JSONObject) msg.obj);
                    break;
                case 9:
                    pickOneVersion((JSONObject) msg.obj);
                    break;
                case 7:
                    sendEvent((String) msg.obj);
                    break;
                case 1:
                    // msg.obj is the TrackerConfig data string sent by the poller; it also becomes
                    // the URL that later reconnects (message 8) use.
                    url = (String) msg.obj;
                    connect();
                    break;
                case 3:
                    onConnectionClosed();
                    break;
                case 4:
                    disconnect();
                    break;
                case 10:
                    applyVersionChange((JSONObject) msg.obj);
                    break;
                case 8:
                    connect();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inner, not static, so it can update the crawler's activity sets. It starts and stops the
     * poller as activities resume and pause.
     */
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Set by pausePolling and cleared by unregister. While it is set, every resumed activity
         * restarts the poller.
         */
        private boolean paused;
        private SnapshotPoller poller;

        public LifecycleCallbacks() {
            super();
            this.paused = false;
        }

        private void handleVisualConfig(Activity activity) {
            try {
                // Runs on the main thread for each resumed activity and points the snapshotter at
                // it. A null helper or snapshotter anywhere in this chain ends in the catch below.
                handler.getHelper().getSnapshotter().getContext().activity = activity;
                if ("abtest_visual".equals(TrackerConfig.getInstance().getRemoteDebugType())) {
                    String visualAction = TrackerConfig.getInstance().getVisualAction();
                    JSONObject data = null;
                    String pageName = "";
                    if ("config".equals(visualAction)) {
                        data = TrackerConfig.getInstance().getDynamicProperties();
                        pageName = data.optString("pageUniqueId");
                    } else if ("debug".equals(visualAction)) {
                        data = TrackerConfig.getInstance().getUserProperties();
                        pageName = data.optString("variable");
                    }

                    // An empty page name matches every activity. For example, in config mode with
                    // no pageUniqueId the dynamic properties are sent as message 9 on each resume.
                    // Debug mode sends the user properties as message 12. Any other action sends
                    // nothing.
                    if (TextUtils.isEmpty(pageName) || PageNames.matches(pageName, activity)) {
                        if ("config".equals(visualAction)) {
                            handler.obtainMessage(9, data).sendToTarget();
                        } else if ("debug".equals(visualAction)) {
                            handler.obtainMessage(12, data).sendToTarget();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void createPoller(Handler handler) {
            poller = new SnapshotPoller(handler);
        }

        void unregister() {
            paused = false;
            if (poller != null) {
                // Stopping first removes the poller's queued runnable and any message 1 from the
                // handler, and only then are the callbacks unregistered.
                poller.stop();
            }
            ((Application) DataTracker.getInstance().getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
            poller = null;
        }

        void pausePolling() {
            paused = true;
            // Requires poller to exist, so this is only valid before stop() has torn the session
            // down.
            poller.start();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            visibleActivities.remove(activity);
            activityTracker.remove(activity);
            // Polling stops once the activity tracker is empty, and it restarts on the next resume
            // if pausePolling was called.
            if (activityTracker.isEmpty() && poller != null) {
                poller.stop();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            handleVisualConfig(activity);
            if (paused && poller != null) {
                poller.start();
            }

            // Child activities are skipped, so only top-level activities are tracked.
            if (!activity.isChild()) {
                visibleActivities.add(activity);
                activityTracker.add(activity);
            }

            for (Iterator i = activityNames.iterator(); i.hasNext(); ) {
                String s = (String) i.next();
                if (s.equals(activity.getClass().getCanonicalName())) {
                    break;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }
    }

    /**
     * Turns each editor event into a message on the crawler handler, so the work itself runs on
     * the crawler thread. Retry bookkeeping uses the outer class's static fields.
     */
    private static class EditorEventHandler implements EditorConnection.EditorCallback {
        private Handler handler;

        public EditorEventHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onSessionClosed() {
            // Clearing retryConnect first stops the close callback that follows from scheduling a
            // reconnect for a session the editor ended.
            retryConnect = false;
            handler.obtainMessage(4).sendToTarget();
        }

        @Override
        public void onDisconnected() {
            handler.obtainMessage(3).sendToTarget();
        }

        @Override
        public void onVersion(JSONObject payload) {
            handler.obtainMessage(9, payload).sendToTarget();
        }

        @Override
        public long getHeartbeatInterval() {
            return 5000;
        }

        @Override
        public void onVersionChange(JSONObject payload) {
            handler.obtainMessage(10, payload).sendToTarget();
        }

        @Override
        public String getHeartbeatMessage() {
            return "{\"type\": \"heart_beat\"}";
        }

        @Override
        public void onSocketClosed(int code) {
            Logger.logInfo("EditorConnection.Editor", "onWebSocketClose; mIsRetryConnect=" + retryConnect + ";mCurrentRetryTimes=" + retryTimes);
            // Only close code 1005 is retried; any other code turns retrying off and resets the
            // counter. For 1005, a reconnect (message 8) is scheduled 30 seconds later and the
            // counter grows. After 40 such closes with no successful open, retryTimes is 40 and
            // the 41st close stops retrying, so attempts span about 20 minutes.
            if (code != 1005) {
                retryConnect = false;
                retryTimes = 0;
                return;
            }
            if (retryTimes >= 40) {
                retryConnect = false;
            }
            if (retryConnect) {
                Message recreateMessage = handler.obtainMessage(8);
                handler.sendMessageDelayed(recreateMessage, 30 * 1000);
                retryTimes++;
            }
        }

        @Override
        public void onSocketOpened() {
            Logger.logInfo("EditorConnection.Editor", "onWebSocketOpen");
            // A successful open resets the counter and turns retrying back on, so the 40-attempt
            // limit applies to each run of consecutive failures.
            retryTimes = 0;
            retryConnect = true;
        }
    }

    /**
     * Repeats itself on the crawler handler. Until TrackerConfig has data it checks every 3000 ms;
     * after that it sends the data as message 1 and checks again every 30 seconds.
     */
    private static class SnapshotPoller implements Runnable {
        Handler handler;
        /**
         * volatile because start and stop are called from main-thread lifecycle callbacks and from
         * teardown on the crawler thread, while run executes on the crawler thread.
         */
        private volatile boolean stopped = true;

        public SnapshotPoller(Handler handler) {
            this.handler = handler;
        }

        public void start() {
            // A second start while polling is active posts nothing, so only one runnable is ever
            // in the queue.
            if (stopped) {
                stopped = false;
                handler.post(this);
            }
        }

        public void stop() {
            stopped = true;
            handler.removeMessages(1);
            handler.removeCallbacks(this);
        }

        public void run() {
            // stop can happen after this run was taken from the queue, and this check ends the
            // loop in that case.
            if (stopped) {
                return;
            }
            String data = TrackerConfig.getInstance().getJsData();
            if (data == null) {
                handler.postDelayed(this, 3000);
            } else {
                handler.obtainMessage(1, data).sendToTarget();
                handler.postDelayed(this, 30 * 1000);
            }
        }
    }
}
