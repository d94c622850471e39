/*
 * Singleton entry point for analytics that turns public calls into messages and posts them to one
 * handler running on a shared background HandlerThread. Because of that, events, session control,
 * identity and flushing are handled off the caller's thread, in posting order. createTracker must
 * run first with a non-null context and a non-empty appKey; otherwise handler stays null. A/B
 * values are looked up in order: a live visual-debug value, then the disk store, then the caller's
 * default. Each real hit is reported back as an internal event through the same queue. Fragment
 * hooks, close and resume act only on the main thread; from other threads they log and return.
 */
package com.netease.mobidroid;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.mobidroid.abtest.FloatActionButton;
import com.netease.mobidroid.visualization.CrawlerControl;
import com.netease.mobidroid.visualization.ViewCrawler;

import analytics.internal.AppConfig;
import analytics.DefaultEventCallback;
import analytics.internal.DeviceInfo2;
import analytics.internal.DiskCache;
import analytics.internal.EventCallback;
import analytics.internal.EventMessage;
import analytics.internal.FragmentTracker;
import analytics.internal.SessionLifecycleCallbacks;

import app.tracking2.AnalyticsManager;
import app.tracking2.ScreenTracker;
import app.util.Logger;

import experiment.ExperimentFetcher;
import experiment.ExperimentVariant;

import dispatch.MainHandlerHolder;

import remotedebug.RemoteDebugWindowMgr;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class DataTracker {
    /**
     * Started once when the class loads and shared by every tracker. Priority 10 is Android's
     * background thread priority, so queued work does not compete with the UI thread.
     */
    private final static HandlerThread workerThread = newHandlerThread(SessionHandler.class.getSimpleName());
    /**
     * Volatile so the double-checked read in createTracker sees a fully built instance. Stays null
     * until createTracker gets a non-null context.
     */
    private static volatile DataTracker instance = null;
    private Context context = null;
    private final HashSet identifiers = new HashSet();
    private SessionLifecycleCallbacks activityTracker;
    private Handler handler;
    private String appKey;
    private String channel;
    private String version;
    SessionListener sessionListener;
    private CrawlerControl visualizer;
    private EventCallback eventCallback;
    /**
     * Disk-backed A/B store in the app cache directory. The SessionHandler and the lifecycle
     * callbacks get the same object, and resolveValue reads from it.
     */
    private DiskCache abTestStore;

    /**
     * With a null context or an empty appKey, nothing is registered and handler stays null.
     * enqueueEvent, close, resume and getAppKey check for that case.
     */
    private DataTracker(Context context, String appKey, String channel, String version, boolean usePersistentQueue, boolean wifiOnly, EventCallback callback) {
        // A null context leaves every field null, including context itself.
        if (context == null) {
            return;
        }
        this.context = context;
        if (appKey != null && appKey.length() != 0) {
            // The A/B store file sits in the app cache directory under the name mobidroid.abtest.
            String path = context.getCacheDir() + File.separator + "mobidroid.abtest";
            this.abTestStore = new DiskCache(path);
            this.eventCallback = callback;
            this.appKey = appKey;
            this.channel = channel;
            this.version = version;
            this.handler = new SessionHandler(context, appKey, version, channel, workerThread.getLooper(), usePersistentQueue, wifiOnly, callback, this.abTestStore);
            // Message 0 is queued before any other call can post, so the handler sees it ahead of
            // every event, flush or session message.
            this.handler.sendMessage(this.handler.obtainMessage(0));
            // Casts the application context to Application. The callbacks registered here follow
            // every activity of the process, which is what getActivityCount reports on.
            Application app = (Application) context.getApplicationContext();
            this.activityTracker = new SessionLifecycleCallbacks(context, this.abTestStore);
            app.registerActivityLifecycleCallbacks(this.activityTracker);
            ScreenTracker.init(context);
            if (TrackerConfig.getInstance().isSessionTracking()) {
                AnalyticsManager.getInstance().init(context);
            }

            // Replaces the shared main-thread handler each time a tracker is built; with the
            // singleton this happens once.
            MainHandlerHolder.setHandler(new Handler(Looper.getMainLooper()));
            this.sessionListener = new DataTracker.NoOpSessionListener();
        }
    }


    /**
     * Double-checked creation; the method is already synchronized on the class, so the inner block
     * takes the same lock again. Once an instance exists, later arguments are ignored and that
     * first instance is returned. A null context with no instance yet returns null. Only the
     * application context is kept, so the singleton holds no Activity.
     */
    public static synchronized DataTracker createTracker(Context context, String appKey, String channel, String version, boolean usePersistentQueue, boolean wifiOnly, EventCallback eventCallback) {
        if (instance == null) {
            synchronized (DataTracker.class) {
                if (instance == null && context != null) {
                    instance = new DataTracker(context.getApplicationContext(), appKey, channel, version, usePersistentQueue, wifiOnly, eventCallback);
                }
            }
        }

        return instance;
    }

    /**
     * Returns false only for a null map, which callers take as "send nothing". Otherwise it strips
     * a null key in place, so the caller's own map is changed.
     */
    private boolean removeNullKeys(Map properties) {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey(null)) {
            properties.remove(null);
        }
        return true;
    }


    /**
     * Reports only keys that the store links to an experiment. The event carries the experiment
     * and version ids plus the key, with its value turned into a string (an Integer 3 becomes
     * "3"). It is queued as an internal "ie" action named da_abtest.
     */
    private void reportExperiment(String key, Object val) {
        ExperimentVariant info = abTestStore.findExperiment(key);
        if (info != null) {
            Map event = new HashMap<>();
            event.put("$experimentId", info.getExperimentId());
            event.put("$versionId", info.getVersionId());
            event.put(key, String.valueOf(val));
            enqueueInternalEvent("da_abtest", 0, 0, 0, "", "", event,
                    false);
        }
    }


    /**
     * Builds the request for a remote experiment fetch. The user id from getAppKey serves as
     * deviceId, falling back to the device UDID when it is null or empty. The appKey field,
     * channel and version fill the rest.
     */
    private ExperimentFetcher.ExperimentRequest buildConfig(boolean force) {
        String deviceId = getAppKey();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo2.getUdid(context);
        }
        ExperimentFetcher.ExperimentRequest request = new ExperimentFetcher.ExperimentRequest();
        request.force = force;
        request.deviceId = deviceId;
        request.appKey = appKey;
        request.channel = channel;
        request.version = version;
        return ExperimentFetcher.buildRequest(context, request);
    }

    /**
     * The fragment hooks forward to FragmentTracker only on the main thread. Calls from other
     * threads are logged and dropped, so fragment state is touched from one thread only.
     */
    public void onFragmentResume(Fragment fragment) {
        if (!isMainThread()) {
            Logger.logDebug("DA.ThreadException", "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onFragmentResumed(fragment);
    }

    public void onFragmentPause(Fragment fragment) {
        if (!isMainThread()) {
            Logger.logDebug("DA.ThreadException", "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onFragmentPaused(fragment);
    }

    public void onFragmentUserVisibleHint(Object fragment, boolean flag) {
        if (!isMainThread()) {
            Logger.logDebug("DA.ThreadException", "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        }
        FragmentTracker.trackVisibility(fragment, flag);
    }

    public void onFragmentHiddenChanged(Object fragment, boolean flag) {
        if (!isMainThread()) {
            Logger.logDebug("DA.ThreadException", "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onVisibilityChanged(fragment, flag);
    }

    /**
     * Null-key entries are removed, then the same map object, not a copy, is posted as message 23
     * to the worker thread.
     */
    public void sendSuperProperties(Map props) {
        if (!removeNullKeys(props)) {
            return;
        }

        final Message msg = Message.obtain(handler);
        msg.what = 23;
        msg.obj = props;
        handler.sendMessage(msg);
    }

    /**
     * Choice by remote debug type: "abtest_visual" with visual action "config" starts screen
     * sharing, and "visual" starts it whatever the action. "abtest_visual" with any other action,
     * any other type, or an empty type shows the floating button instead.
     */
    public void startVisualMode() {
        String pushId = TrackerConfig.getInstance().getRemoteDebugType();
        if (!TextUtils.isEmpty(pushId)) {
            if ("abtest_visual".equals(pushId)) {
                String pushAction = TrackerConfig.getInstance().getVisualAction();
                if (!TextUtils.isEmpty(pushAction) && "config".equals(pushAction)) {
                    DAScreenSharer.start(context);
                    return;
                }
            } else {
                if ("visual".equals(pushId)) {
                    DAScreenSharer.start(context);
                    return;
                }
            }
        }
        showFloatActionButton();
    }

    /**
     * Resets and re-initialises the remote debug window manager before a new floating button is
     * built on the application context.
     */
    private void showFloatActionButton() {
        RemoteDebugWindowMgr.reset();
        float density = Resources.getSystem().getDisplayMetrics().density;
        RemoteDebugWindowMgr.init(context);
        new FloatActionButton(context);
    }


    public void startExperimentFromUrl(String url) {
        startExperiment(url);
    }

    /**
     * Runs only after enableAbExperiment(true) and only while no server URL is stored.
     * stopVisualization clears the stored URL, which lets a later call start again.
     */
    private void startExperiment(String url) {
        if (!TrackerConfig.getInstance().isAutoTrackEnabled()) {
            Logger.logDebug("DA.Experiment", "Cannot start ab test via experiment, " +
                    "please call enableAbExperiment first!");
            return;
        }

        if (!TextUtils.isEmpty(TrackerConfig.getInstance().getJsData())) {
            Logger.logDebug("DA.Experiment", "VTrackServerUrl has been set already, please " +
                    "restart the app via scanning the QR online.");
            return;
        }

        TrackerConfig.getInstance().setJsData(url);

        initVisualization();
    }

    /**
     * Creates the crawler once and reuses it; each call points it at the stored URL and leaves it
     * paused.
     */
    private void initVisualization() {
        if (visualizer == null) {
            visualizer = new ViewCrawler(context, appKey);
        }
        String url = TrackerConfig.getInstance().getJsData();
        visualizer.setServerUrl(url);
        visualizer.pause();
    }

    /**
     * @param eventKey 变量key
     * @param defaultValue 默认值
     */
    public Object getValue(String eventKey, Object defaultValue) {
        // Never fetches remotely, since skipDefault is false; resolveValue holds the lookup order.
        return resolveValue(eventKey, defaultValue, false);
    }

    /**
     * Lookup order: the live visual-debug value, then the disk store, then, only when skipDefault
     * is true, a blocking remote fetch. If nothing is found, the key is marked default in the
     * store and defaultValue is returned. A found value that is the store's default marker also
     * gives defaultValue. Any other value is reported as an experiment hit and returned.
     */
    private Object resolveValue(String eventKey, Object defaultValue, boolean skipDefault) {
        if (!TrackerConfig.getInstance().isPopupEnabled()) {
            Logger.logDebug("DA.DATracker", "Please call enableABTest() to enable AB Test " +
                    "first.");
            return defaultValue;
        }
        Object result = getVisualValue(eventKey);
        if (result == null) {
            result = getStoredValue(eventKey);
        }
        if (skipDefault && result == null) {
            result = fetchRemoteValue(eventKey);
        }

        if (result == null) {
            abTestStore.markDefault(eventKey);
        } else if (abTestStore.isDefault(result)) {
            return defaultValue;
        } else {
            reportExperiment(eventKey, result);
            return result;
        }
        return defaultValue;
    }

    /**
     * Runs the fetch and waits on get(), so the calling thread blocks until the fetch ends. A
     * failure is only logged, and the key is then read from the store whether or not the fetch
     * wrote it.
     */
    private Object fetchRemoteValue(String key) {
        ExperimentFetcher.ExperimentRequest request = buildConfig(false);
        ExperimentFetcher fetcher = new ExperimentFetcher(abTestStore, eventCallback,
                request, null);
        fetcher.execute();
        try {
            fetcher.get();
        } catch (Exception e) {
            Logger.logErrorWithThrowable("DA.DATracker", "readV", e);
        }

        return getStoredValue(key);
    }

    /**
     * Returns a live value only while a visualizer exists and is connected, and the pushed user
     * properties name this key in "variable", compared ignoring case. A missing "varValue" gives
     * null, so the stored value is tried next.
     */
    private Object getVisualValue(String eventKey) {
        JSONObject var = TrackerConfig.getInstance().getUserProperties();
        if (var != null && visualizer != null && visualizer.isConnected() && eventKey
                .equalsIgnoreCase(var.optString("variable"))) {
            Object val = var.opt("varValue");
            if (val != null) {
                return val;
            }
        }
        return null;
    }

    private Object getStoredValue(String eventKey) {
        Object result = abTestStore.getVariable(eventKey);
        if (result == null) {
            result = null;
        }
        return result;
    }

    /**
     * Posts straight to handler, as stopSession and pauseSession do, so it needs a tracker that
     * was created with an app key.
     */
    public void flush() {
        this.handler.sendMessage(this.handler.obtainMessage(3));
    }

    /**
     * Message 21 is handled on the worker thread after everything already queued.
     */
    public void stopSession() {
        final Message msg = Message.obtain(this.handler);
        msg.what = 21;
        this.handler.sendMessage(msg);
    }

    /**
     * Message 20 is queued behind anything already posted.
     */
    public void pauseSession(){
        final Message msg = Message.obtain(this.handler);
        msg.what = 20;
        this.handler.sendMessage(msg);
    }

    /**
     * Clearing the stored URL lets startExperiment accept a new one, and dropping the crawler
     * makes initVisualization build a fresh one.
     */
    public void stopVisualization() {
        if (visualizer != null) {
            visualizer.stop();
            TrackerConfig.getInstance().setJsData(null);
            visualizer = null;
        }
    }


    /**
     * Public events go out as action "e" with zero timings and empty id and parameters.
     */
    public void track(String eventName, Map props) {
        dispatchEvent(eventName, 0, 0, 0, "", "", props, false);
    }


    private void dispatchEvent(String name, int costTime, double accumulatedTime, double currentTime, String eventId, String parameters,
                               Map props, boolean isLocation) {
        enqueueEvent("e", name, costTime, accumulatedTime, currentTime, eventId, parameters, props, isLocation);
    }

    private void enqueueInternalEvent(String name, int costTime, double accumulatedTime, double currentTime, String eventId, String parameters,
                                      Map props, boolean isLocation) {
        enqueueEvent("ie", name, costTime, accumulatedTime, currentTime, eventId, parameters, props, isLocation);
    }

    /**
     * Events with a null or empty name, or sent while no handler exists, are silently dropped. A
     * negative cost time is clamped, so -5 becomes 0, while the two double times pass through
     * unchanged. Each event travels as message 4 carrying an EventMessage.
     */
    private void enqueueEvent(String action, String name, int costTime, double accumulatedTime,
                              double currentTime, String eventId, String parameters, Map props,
                              boolean immediate) {
        if (name == null || name.length() == 0) {
            Logger.logVerbose("DA.DATracker", "Invalid event id");
            return;
        }
        if (handler == null) {
            return;
        }

        if (costTime < 0) {
            costTime = 0;
        }
        Message msg;
        EventMessage eventMessage = new EventMessage(action, name, costTime,
                accumulatedTime, currentTime, eventId, parameters, props, immediate);
        msg = handler.obtainMessage(4, eventMessage);
        handler.sendMessage(msg);
    }

    /**
     * Unlike track, the caller picks the action string, and eventId becomes the event name rather
     * than EventMessage's eventId.
     */
    public void trackEventWithValues(String action, String eventId, int costTime, double accumulatedTime,
                                     double currentTime, Map props) {
        enqueueEvent(action, eventId, costTime, accumulatedTime, currentTime, "", "", props, false);
    }

    /**
     * subscoreId becomes the event name and startTime the cost time, so a negative startTime ends
     * up as 0 in enqueueEvent.
     */
    public void trackWithParams(String subscoreId, int startTime, String eventId, String eventParams, Map
            props) {
        dispatchEvent(subscoreId, startTime, 0, 0, eventId, eventParams, props, false);
    }

    /**
     * Main thread only; posts message 2 with the given map, which may be null.
     */
    public void close(Map props) {
        if (!isMainThread()) {
            Logger.logDebug("DA.ThreadException", "close cannot be called outside main thread.");
            return;
        }
        if (this.handler == null) {
            return;
        }
        final Message message = handler.obtainMessage(2);
        message.obj = props;
        this.handler.sendMessage(message);
    }

    /**
     * Same checks as close, posting message 5 instead.
     */
    public void resume(Map props) {
        if (!isMainThread()) {
            Logger.logDebug("DA.ThreadException", "resume cannot be called outside main thread.");
            return;
        }
        if (this.handler == null) {
            return;
        }
        final Message message = handler.obtainMessage(5);
        message.obj = props;
        this.handler.sendMessage(message);
    }

    /**
     * A null id is ignored; any other id, an empty one included, is posted as message 25.
     */
    public void setIdentity(String id) {
        if (id == null) {
            return;
        }
        Message msg = handler.obtainMessage(25, id);
        this.handler.sendMessage(msg);
    }

    /**
     * Posts message 38 with the URL as given; a null URL is not filtered here.
     */
    public void setServerUrl(String serverUrl) {
        Message msg = handler.obtainMessage(38, serverUrl);
        this.handler.sendMessage(msg);
    }


    /**
     * Uses a persistent queue without the Wi-Fi-only limit, and a DefaultEventCallback.
     */
    public static DataTracker initWithDefaults(Context context, String appId, String channel, String version) {
        return initWithCallback(context, appId, channel, version, new DefaultEventCallback());
    }

    public static DataTracker initWithCallback(Context context, String appId, String channel, String version, EventCallback eventCallback) {//创建对象
        return createTracker(context, appId, channel, version, true, false, eventCallback);
    }


    /**
     * May return null, so callers need to check before use.
     */
    public static synchronized DataTracker getInstance() {
        if (instance == null) {
            Logger.logVerbose("DA.DATracker", "DATracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    /**
     * Starts the thread before returning, so getLooper() can be called on it straight away.
     */
    public static HandlerThread newHandlerThread(String threadName) {
        HandlerThread handlerThread = new HandlerThread(threadName, 10);
        handlerThread.start();
        return handlerThread;
    }

    /**
     * Compares the id of the main looper's thread with the id of the current thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    public interface TaskCallback {
        public void onComplete();
    }

    public DataTracker enableAbTest(boolean enable) {
        AppConfig.setAbTestEnabled(enable);
        return this;
    }

    public DataTracker enableAbExperiment(boolean enable) {
        TrackerConfig.getInstance().setAutoTrackEnabled(enable);
        return this;
    }

    public DataTracker setTimeout(long timeout) {
        TrackerConfig.getInstance().setFlushInterval(timeout);
        return this;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the user id held by the SessionHandler, not the appKey field. Returns null when the
     * tracker was built without an app key.
     */
    public String getAppKey() {
        if (handler == null) {
            return null;
        }
        final SessionHandler trackerHandler = (SessionHandler) handler;
        return trackerHandler.getUserId();
    }

    public SessionHandler getTrackerHandler() {
        return (SessionHandler) handler;
    }

    /**
     * Casts handler directly, so this needs a tracker created with an app key.
     */
    public Map getEventTimers() {
        return ((SessionHandler) handler).getEventTimers();
    }


    /**
     * Returns 0 when the lifecycle callbacks were never registered.
     */
    public int getActivityCount() {
        return activityTracker != null ? activityTracker.getAliveActivityCount() : 0;
    }

    public HashSet getIdentifiers() {
        return identifiers;
    }

    public CrawlerControl getVisualizer() {
        return visualizer;
    }

    private class NoOpSessionListener implements SessionListener {
    }

    public interface SessionListener {
    }


    /**
     * Times are in milliseconds from System.currentTimeMillis. startTime marks the current running
     * stretch and accumulatedDuration holds earlier stretches, while occurTime keeps the creation
     * time.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;
        private long startTime;
        private long accumulatedDuration;
        private long occurTime;

        EventTimer(TimeUnit timeUnit) {
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.timeUnit = timeUnit;
            this.accumulatedDuration = 0;
        }


        /**
         * Example: started 1,800 ms ago with 500 ms accumulated gives 2,300 ms; in SECONDS that is
         * 2, since TimeUnit.convert truncates. A clock moved backward can make the sum negative,
         * which is reported as 0.
         */
        long elapsed() {
            long value = timeUnit.convert(System.currentTimeMillis() - startTime + accumulatedDuration, TimeUnit.MILLISECONDS);
            return value < 0 ? 0 : value;
        }

        public long getAccumulatedDuration() {
            return accumulatedDuration;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // Produces a quoted key followed by an object, to be embedded inside a larger string
            // rather than read on its own.
            return "\"EventTimer\":" + "{"
                    + "\"timeUnit\":" + timeUnit + ", "
                    + "\"occurTime\":" + occurTime + ", "
                    + "\"startTime\":" + startTime + ", "
                    + "\"eventAccumulatedDuration\":" + accumulatedDuration
                    + "}";
        }
    }
}
