/*
 * Runs the analytics session logic on the looper given to the constructor. handleMessage maps
 * integer codes to routines for sessions, events, profiles, super properties, timers, login and
 * uploads, and each routine reads and writes this object's fields on that one thread. Events are
 * built as payload strings, and dispatchEvent either forwards them to a connected visualizer,
 * sends them as remote debug events, or saves them to MetricsDatabase and checks the batch size.
 * upload() stamps pending rows with a new header record inside a transaction, then queues the
 * drained JSON on a WorkHandler that runs on a separate static thread; handling code 6 or 7 later
 * clears the uploading flag. When location permission is granted, location updates refresh
 * lastLocation, which fills in any event sent with zero coordinates.
 */
package com.netease.mobidroid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import analytics.internal.AppConfig;
import analytics.internal.DeviceInfo2;
import analytics.internal.DiskCache;
import analytics.internal.EventCallback;
import analytics.internal.EventMessage;
import analytics.internal.PayloadJson;
import analytics.internal.SharedPrefs;
import analytics.internal.WorkHandler;

import app.util.Logger;
import app.util.Pair2;

import com.netease.mobidroid.visualization.CrawlerControl;

import experiment.ExperimentFetcher;

import multiprocess.MultiProcessManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionHandler extends Handler {

    private static final String TAG = "DA.SessionHandler";

    /**
     * Static, so every SessionHandler builds its WorkHandler on this one thread's looper, and
     * network work stays off the looper that runs handleMessage.
     */
    private final static HandlerThread handlerThread = DataTracker.newHandlerThread(WorkHandler.class.getSimpleName());

    private Context context;
    /**
     * Stays null until a code 5 message opens a session, so payloads built before then carry a
     * null session id.
     */
    private String sessionUuid;
    /**
     * An empty string means no logged-in user. login and logout persist it to MetricsDatabase, and
     * initialize restores it from there.
     */
    private String userId;
    /**
     * Set only by code 39 and passed into every header payload; it is null until that message
     * arrives.
     */
    private String channel;
    private String appKey;
    private String appVersion;
    private String appChannel;
    private Handler workHandler;

    /**
     * Counts upload() calls turned away because an upload was already in flight. After a result is
     * handled, checkUploadFailTimes resets it and makes one retry: three rejected calls give a
     * count of 3, which still leads to a single upload.
     */
    private int uploadFailCount;

    private DiskCache abTestStore;
    private EventCallback eventCallback;
    private boolean activationPending;
    /**
     * True from the moment upload() starts preparing a batch until setUploading(false) runs on a
     * failed preparation, on a result message (6 or 7), or in handleMessage's exception handler.
     */
    private boolean uploading;
    /**
     * True only once the prepared payload has been queued on the worker. handleMessage's catch
     * block reads it to decide whether the uploading flag may be cleared.
     */
    private boolean uploadLaunched;

    /**
     * Maps an event id to a DataTracker.EventTimer. Every access locks the map itself, because
     * getEventTimers hands the same instance out.
     */
    private final Map eventTimers;
    /**
     * Key/value pairs merged into every "e" event. Each change is persisted as a JSON string so
     * initialize can reload the pairs.
     */
    private final Map superProperties;

    /**
     * Holds the previous screen name so each screen event can report both the new and the old
     * screen.
     */
    private String lastScreenName;

    private Location lastLocation = null;
    private LocationManager locationManager = null;
    /**
     * Only a non-null fix replaces lastLocation; the other callbacks just log.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                lastLocation = location;
            }
            Logger.logVerbose(LocationListener.class.getSimpleName(), "onLocationChanged is called");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Logger.logVerbose(LocationListener.class.getSimpleName(), "onProviderDisabled is called: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Logger.logVerbose(LocationListener.class.getSimpleName(), "onProviderEnabled is called: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Logger.logVerbose(LocationListener.class.getSimpleName(), "onStatusChanged is called. provider: " + provider + ", status: " + status);
        }
    };

    boolean autoUpload;
    boolean sendOnWifi;

    /**
     * Does no I/O; database, preference and disk work begins only when a code 0 message runs
     * initialize on the given looper.
     */
    public SessionHandler(final Context context,
                          final String appKey,
                          final String appVersion,
                          final String appChannel,
                          final Looper looper,
                          final boolean autoUpload,
                          final boolean sendOnWifi,
                          final EventCallback eventCallback,
                          final DiskCache abTestStore) {
        super(looper);
        this.context = context;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.appChannel = appChannel;
        this.autoUpload = autoUpload;
        this.sendOnWifi = sendOnWifi;
        userId = "";
        lastScreenName = "";
        activationPending = false;
        uploading = false;
        this.eventCallback = eventCallback;
        this.abTestStore = abTestStore;
        // The worker gets this handler and the same callback, so this handler can queue work there
        // and the callback is shared by both.
        workHandler = new WorkHandler(this, handlerThread.getLooper(), eventCallback);
        eventTimers = new HashMap<String, Object>();
        superProperties = new HashMap<String, String>();
    }

    private void setChannel(String channel) { this.channel = channel; }

    /* Package */ void setAutoUpload(Boolean autoUpload) {
        this.autoUpload = autoUpload;
    }

    /* Package */ void setSendOnWifi(Boolean sendOnWifi) {
        this.sendOnWifi = sendOnWifi;
    }

    /* Package */ void setUploading(boolean uploading) {
        // Every change of the flag also resets uploadLaunched, so the launched state never
        // outlives the upload it belongs to.
        this.uploading = uploading;
        uploadLaunched = false;
        Logger.logInfo(TAG, "setUploadingOn: " + uploading);
    }

    /**
     * Returns early only when both coarse and fine location permission are denied; either one is
     * enough. Updates go to the listener on the calling thread's looper, which for this handler is
     * the looper it runs on.
     */
    public void startLocation() {
        if (( context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED )
                && (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        Location location = null;
        // GPS is tried first. If GPS is listed but has no last known fix, the network block below
        // also runs, and both providers end up registered.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Requests updates at most every 15000 ms and only after a move of 10 metres or more.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15*1000, 10, locationListener);
            Logger.logVerbose(TAG, "Location service is provided by gps");
        }
        if (location == null && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果GPS获取不到，则使用网络定位
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Requests updates about every 1000 ms, with the same 10 metre threshold as GPS.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, locationListener);
            Logger.logVerbose(TAG, "Location service is provided by network");
        }
        // A fix taken from either provider here is visible right away, before the first listener
        // callback.
        if (location != null){
            lastLocation = location;
        }
    }

    /**
     * Uses the same permission gate as startLocation. Nulling the manager after removing updates
     * makes a second call a no-op.
     */
    public void stopLocation() {
        if (( context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED )
                && (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        if (locationManager == null) {
            return;
        }
        locationManager.removeUpdates(locationListener);
        locationManager = null;
        Logger.logVerbose(TAG, "Location service is stopped.");
    }

    /**
     * Work that MultiProcessManager handles in a sub process stops here. Everything else runs
     * inside one try block, so a thrown exception, including a JSONException from the profile and
     * debug routines, is logged instead of ending the looper.
     */
    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        if (MultiProcessManager.getInstance().handleInSubProcess(context, m)) {
            Logger.logDebug("MultiProcess", "Handle msg in sub process type: " + m.what);
            return;
        } else {
            Logger.logDebug("MultiProcess", "Handle msg in main process. type: " + m.what);
        }
        try {
            switch (m.what) {
                // 分析SDK的启动
                case 0:
                    initialize();
                    break;
                // 向服务器发送激活请求
                case 8:
                    sendCampaignActivation();
                    break;
                // 写入分析数据库，标志SDK已经成功激活过
                case 9:
                    MetricsDatabase.getInstance(context).setActivated();
                    Logger.logVerbose(TAG, "Mark app as activated");
                    break;
                // 登录
                case 10: {
                    String userId = (String) m.obj;
                    login(userId);
                    Logger.logVerbose(TAG, "Login as " + userId);
                }
                    break;
                // 登出
                case 11:
                    logout();
                    Logger.logVerbose(TAG, "Login out");
                    break;
                // Codes 12 to 14 record a mission start, completion or failure as internal events
                // that carry the mission id.
                case 12: {
                    String missionId = (String) m.obj;
                    trackMissionStart(missionId);
                    Logger.logInfo(TAG, "Mission " + missionId + " began");
                }
                    break;
                case 13: {
                    String missionId = (String) m.obj;
                    trackMissionComplete(missionId);
                    Logger.logInfo(TAG, "Mission " + missionId + " accomplished");
                }
                    break;
                case 14: {
                    Pair2<String, String> param = (Pair2<String, String>) m.obj;
                    trackMissionFail(param.first, param.second);
                    Logger.logInfo(TAG, "Mission " + param.first + " failed");
                }
                    break;
                case 15: {
                    Boolean autoUpload = (Boolean) m.obj;
                    setAutoUpload(autoUpload);
                    Logger.logVerbose(TAG, "Set auto upload on as " + autoUpload);
                }
                    break;
                case 16: {
                    Boolean sendOnWifi = (Boolean) m.obj;
                    setSendOnWifi(sendOnWifi);
                    Logger.logVerbose(TAG, "Set send on wifi on as " + sendOnWifi);
                }
                    break;

                case 20:
                    onAppActive();
                    break;
                case 21:
                    onAppBackground();
                    break;
                // Starts or restarts the timer for an event id. The next trackEvent call for that
                // id consumes the timer.
                case 19: {
                    Pair2<String, TimeUnit> pair = (Pair2<String, TimeUnit>) m.obj;
                    startTimer(pair.first, pair.second);
                }
                    break;
                // Profile codes come in pairs. Codes 29 and 31 carry a single key/value pair, and
                // codes 28 and 30 carry a map; the two pairs differ only in the type string.
                case 29:{
                    Pair2<String, String> pair = (Pair2<String, String>) m.obj;
                    trackProfileSet(pair.first, pair.second, "profile_set");
                }
                    break;
                case 28:{
                    Map<String, String> map = (Map<String, String>) m.obj;
                    trackProfileMap(map, "profile_set");
                }
                    break;
                case 31: {
                    Pair2<String, String> pair = (Pair2<String, String>) m.obj;
                    trackProfileSet(pair.first, pair.second, "profile_set_once");
                }
                    break;
                case 30: {
                    Map<String, String> map = (Map<String, String>) m.obj;
                    trackProfileMap(map, "profile_set_once");
                }
                    break;
                case 32:
                    unsetProfile((String) m.obj);
                    break;
                case 33:
                    deleteProfile();
                    break;
                case 34: {
                    Pair2<Double, Map<String, String>> pair = (Pair2<Double, Map<String, String>>) m.obj;
                    trackCharges(pair.first, pair.second);
                }
                    break;
                case 35:
                    clearCharges();
                    break;
                case 36:
                    updateSuperProfile((JSONObject) m.obj);
                    break;
                // Code 1 is accepted and does nothing.
                case 1:
                    break;
                // 上传数据
                case 3:
                    upload();
                    break;
                // 上传成功, 清除数据
                case 6:{
                    MetricsDatabase.getInstance(context).clearMetrics();
                    Logger.logVerbose(TAG, "Uploaded data is deleted from db");
                    setUploading(false);
                    checkUploadFailTimes();
                }
                    break;
                // 上传失败
                case 7:
                    setUploading(false);
                    checkUploadFailTimes();
                    break;
                // 新建一个session
                case 5:
                    openSession((Map) m.obj);
                    break;
                // 结束一个session
                case 2:
                    stopSession((Map) m.obj);
                    break;

                case 4:
                    EventMessage eventMessage = (EventMessage) m.obj;
                    trackEvent(eventMessage.getDataType(), eventMessage.getEventId(), eventMessage.getCostTime(), eventMessage.getLatitude(), eventMessage.getLongitude(), eventMessage.getCategory(), eventMessage.getLabel(), eventMessage.getAttributes(), eventMessage.isMustInSession());
                    break;
                case 17:{
                    Pair2<Double, Double> pair = (Pair2<Double, Double>) m.obj;
                    // Records an explicit coordinate pair as its own internal event. A pair of
                    // exactly 0.0, 0.0 would be replaced by lastLocation inside trackEvent.
                    trackEvent("ie", "da_location", 0, pair.first, pair.second, "", "", null, false);
                }
                    break;
                case 18: {
                    String screenName = (String) m.obj;
                    Map<String, String> attrs = new HashMap<String, String>();
                    attrs.put("screenName", screenName);
                    attrs.put("lastScreenName", lastScreenName);
                    // The field is updated before the event is tracked, so the next screen message
                    // reports this screen as its previous one.
                    lastScreenName = screenName;
                    trackEvent("ie", "da_screen", 0, 0.0, 0.0, "", "", attrs, false);
                }
                    break;

                    // SuperProperty
                case 23:
                    registerSuperProperties((Map<String, String>) m.obj);
                    break;
                case 24: {
                    registerSuperPropertiesOnce((Map<String, String>) m.obj);
                }
                break;
                case 25:
                    unregisterSuperProperty((String) m.obj);
                    break;
                case 26:
                    clearSuperProperties();
                    break;
                case 22:
                    clearTimers();
                    break;

                case 39: {
                    String channel = (String) m.obj;
                    setChannel(channel);
                }
                    break;
                case 38: {
                    String eventJson = (String) m.obj;
                    handleDebugEvent(eventJson);
                }
                    break;
                // Code 40 is the message that the interval loop posts to itself; see
                // uploadByInterval.
                case 40:
                    uploadByInterval();
                    break;
                case 37:
                    MetricsDatabase.getInstance(context).setAppActivated();
                    Logger.logVerbose(TAG, "Mark app as app_activated");
                    break;
                case 41:{
                    Map<String, String> attrs = (Map<String, String>) m.obj;
                    trackOrderPay(attrs);
                }
                    break;

                default:
                    Logger.logVerbose(SessionHandler.class.getName(), String.format("Can't handle this message：%d", m.what));
                    break;
            }
        } catch (Throwable ex) {
            Logger.logVerbose(TAG, "Exception occurs, name: " + ex.toString() + " reason: " + ex.getLocalizedMessage());
            // Clear the flag unless an upload is awaiting its result. If an exception left it set
            // with nothing in flight, every later upload() would only bump uploadFailCount and
            // nothing would be sent again.
            if (!uploadLaunched || m.what == 6) {
                setUploading(false);
            }
        }
    }

    /**
     * Returns in any process other than the main one. userId is restored only when the database
     * holds a value other than null or the literal string "null"; otherwise it stays empty. Stored
     * super properties are parsed into the existing map.
     */
    void initialize() {
        if (!MultiProcessManager.getInstance().isMainProcess(context)) {
            return;
        }

        Logger.logVerbose(TAG, "Initializing ...");

        MetricsDatabase.getInstance(context).setAppKey(appKey);
        trackActivate();
        String userId = MetricsDatabase.getInstance(context).getUserId();
        if (userId != null && !"null".equals(userId)) {
            this.userId = userId;
            Logger.logVerbose(TAG, "read userId from db: " + userId);
        }

        PayloadJson.parseJsonToMap(MetricsDatabase.getInstance(context).getSuperProperties(), superProperties);
        Logger.logVerbose(TAG, "read SuperProperties from db: " + PayloadJson.buildMapPayload(superProperties));

        abTestStore.loadFromDisk();
    }

    /* Package */ boolean isUploading() {
        return uploading;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the live map, not a copy; callers must lock on it, as every method here does.
     */
    public Map getEventTimers() {
        return eventTimers;
    }

    /**
     * Also returns the live map rather than a copy. Anyone who iterates it needs to hold its lock,
     * as the methods in this class do.
     */
    public Map getSuperProperties() {
        synchronized (superProperties) {
            Logger.logVerbose(TAG, "Current SuperProperties are " + PayloadJson.buildMapPayload(superProperties));
            return superProperties;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Reads the previous session start, stores the new one, takes the next session number and
     * saves the summary row, all in one transaction, so a failure part way leaves none of these
     * changes. Example: a previous start of 1000 and a new start of 1600 give a delta of 600; a
     * first session reads 0 and gets a delta of 0.
     */
    private void openSession(Map infoMap) {
        MetricsDatabase db = MetricsDatabase.getInstance(context);
        db.beginTransaction();
        try {
            // Get last session's start time
            long lastSessionStart = db.getLastSessionStart();

            // Set this session's start time
            long time = (long) infoMap.get("session_start_time");
            db.setLastSessionStart(time);

            // Get session number
            long sessionNum = db.nextSessionNum();

            sessionUuid = (String) infoMap.get("session_uuid");
            long deltaTime = (lastSessionStart > 0) ? (time - lastSessionStart) : 0;
            String sessioStartType = (String) infoMap.get("session_start_type");
            Map additionalInfoMap = new HashMap();
            additionalInfoMap.put("session_start_type", sessioStartType);
            String eventStr = PayloadJson.buildSessionSummaryPayload(sessionUuid,
                    userId, time, sessionNum, deltaTime, 0.0, 0.0, additionalInfoMap);
            Logger.logVerbose(TAG, "Open session event is generated as: \n" + eventStr);
            String event = eventStr;
            db.saveEvent(event);
            db.markTransactionSuccessful();
            Logger.logVerbose(TAG, "Finish openning session");
        } finally {
            db.endTransaction();
        }

        // Runs after endTransaction, so the new summary row is committed before upload() opens its
        // own transaction.
        if (autoUpload) {
            upload();
        }
    }

    /**
     * Saves the close record built from the message's start and stop times. Unlike openSession, it
     * uses no transaction and never triggers an upload.
     */
    private void stopSession(Map infoMap) {
        Logger.logVerbose(TAG, "Begin to stop session");
        long stopTime = (long) infoMap.get("session_stop_time");
        long startTime = (long) infoMap.get("session_start_time");
        String event = PayloadJson.buildSessionStartPayload((String) infoMap.get("session_uuid"), startTime,
                stopTime, userId, 0.0, 0.0);
        Logger.logVerbose(TAG, "Close session event is generated as:\n" + event);
        MetricsDatabase db = MetricsDatabase.getInstance(context);
        db.saveEvent(event);
    }

    /**
     * Does nothing unless popups are enabled. Otherwise it builds a request for the current
     * identity and hands it, together with the AB store and the callback, to a fetcher that runs
     * on its own.
     */
    public void sendReport() {
        if (!TrackerConfig.getInstance().isPopupEnabled()) {
            return;
        }
        ExperimentFetcher.ExperimentRequest request = new ExperimentFetcher.ExperimentRequest();
        request.userId = getUserIdentifier();
        request.appKey = appKey;
        request.appVersion = appVersion;
        request.appChannel = appChannel;

        request = ExperimentFetcher.prepareRequest(context, request);

        ExperimentFetcher task = new ExperimentFetcher(abTestStore, eventCallback, request, null);
        task.execute();
    }

    /**
     * Falls back to the device id when no user is logged in, so anonymous users still get a stable
     * identifier.
     */
    private String getUserIdentifier() {
        String userId = getUserId();
        return TextUtils.isEmpty(userId) ? DeviceInfo2.getDeviceUdid(context) : userId;
    }

    /**
     * Allows at most three activation attempts, counted in shared preferences, while the database
     * does not yet mark the app as activated. Example: a stored "2" becomes "3" and a payload is
     * sent; on the next call 3 is not below 3, so nothing is sent. A stored value that is not a
     * number counts as 0.
     */
    private void trackActivate() {
        SharedPrefs prefs = SharedPrefs.getInstance(context);

        String activateString = prefs.getString("da_activate", "activate", "0");
        Logger.logInfo(TAG, "da_activate" + " :" + activateString);
        int activate_count = 0;
        try {
            activate_count = Integer.valueOf(activateString);
        } catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "trackActive", e);
        }

        MetricsDatabase db = MetricsDatabase.getInstance(context);
        if (activate_count < 3 && !db.isAppActivated()) {
            // The counter is saved before the payload is queued, so an attempt whose send fails
            // still uses up one of the three.
            activate_count++;

            prefs.putString("da_activate", "activate", String.valueOf(activate_count));

            String headMetrics = PayloadJson.buildHeaderPayload(0, db.getPersistedTime(), System.currentTimeMillis() / 1000L, appKey, appVersion, appChannel, channel, context);
            Logger.logVerbose(TAG, "Generate app activation headMetrics as " + headMetrics);

            String info = PayloadJson.buildActivatePayload(context, appKey, appVersion, appChannel, sessionUuid);
            Logger.logVerbose(TAG, "Generate app activation info as " + info);

            String data = headMetrics + info;

            Logger.logVerbose(TAG, "Generate app activation data as " + data);

            if (TextUtils.isEmpty(data)) {
                Logger.logVerbose(TAG, "app activation data is invalid, abort");
                return;
            }

            // Header and body are joined into one string and queued as worker code 3, together
            // with the current AppConfig.
            workHandler.sendMessage(workHandler.obtainMessage(3, new Pair2<>(data, AppConfig.getInstance())));
        } else {
            Logger.logVerbose(TAG, "This App has already been app_activated, abort");
        }
    }

    /* Package */ void sendCampaignActivation() {
        // Once code 9 has marked the app as activated, campaign activation is never sent again.
        // Before that, every call sends the client-time payload as worker code 1.
        if (MetricsDatabase.getInstance(context).isActivated()) {
            Logger.logVerbose(TAG, "This App has already been activated, abort");
            return;
        }

        String info = PayloadJson.buildClientTimePayload(context, appKey, appVersion, appChannel);
        Logger.logVerbose(TAG, "Generate campaign info as " + info);

        if (info == null || info.length() == 0) {
            Logger.logVerbose(TAG, "Campaign info is invalid, abort");
            return;
        }

        if (workHandler.sendMessage(workHandler.obtainMessage(1, info))) {
            Logger.logVerbose(TAG, "Sending activation message ...");
        } else {
            Logger.logVerbose(TAG, "Failed to start sending activation message");
        }
    }

    /**
     * Takes a JSON event string and enriches it with identity, session, location and device fields
     * before dispatching it. Malformed JSON throws, and handleMessage catches it. The time is cut
     * from milliseconds to whole seconds: 5500 becomes 5.
     */
    private void handleDebugEvent(String remote) throws JSONException {
        JSONObject message = new JSONObject(remote);
        String dataType = message.optString("dataType");
        long time = message.optLong("time") / 1000L; //ms -> s
        // Only "e" events get the super properties merged into their attributes, which matches
        // what trackEvent does.
        if ("e".equals(dataType)) {
            String attrstr = message.optString("attributes");
            Map<String, Object> attributes = new HashMap<String, Object>();
            PayloadJson.parseJsonToObjectMap(attrstr, attributes);
            synchronized (superProperties) {
                PayloadJson.copyObjectMap(superProperties, attributes, false);
            }
            JSONObject attrobj = new JSONObject(attributes);
            message.put("attributes", attrobj);
        }

        // Location is added only when a fix exists; otherwise the event carries no coordinate keys
        // at all.
        if (lastLocation != null){
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            message.put("latitude", latitude);
            message.put("longitude", longitude);
        }
        message.put("userId", userId);
        message.put("occurTime", time);
        message.put("sessionUuid", sessionUuid);
        message.put("persistedTime", MetricsDatabase.getInstance(context).getPersistedTime());
        message.put("appKey", appKey);
        message.put("sdkType", DeviceInfo2.getSdkType());
        message.put("sdkVersion", DeviceInfo2.getSdkVersion());
        message.put("deviceUdid", DeviceInfo2.getDeviceUdid(context));
        message.put("deviceModel", DeviceInfo2.getDeviceModel());
        message.put("deviceOs", DeviceInfo2.getDeviceOs());
        message.put("devicePlatform", DeviceInfo2.getDevicePlatform(context));
        message.put("deviceOsVersion", DeviceInfo2.getDeviceOsVersion());
        if (TrackerConfig.getInstance().isRemoteDebugEnabled()) {
            message.put("isDebug", "1");
        }

        // The trailing newline separates stored events from one another.
        String event = message.toString() + "\n";
        dispatchEvent(event);
    }

    /**
     * Routes an event one of three ways. When auto tracking is on and the visualizer is connected,
     * it goes only to the AB channel and is never stored. Otherwise, in remote debug mode it is
     * sent to the debug channel and stored only if debug upload is enabled. In every other case it
     * is stored and the batch size is checked.
     */
    private void dispatchEvent(String event) {
        CrawlerControl visualizer = DataTracker.getInstance().getVisualizer();
        if (TrackerConfig.getInstance().isAutoTrackEnabled() && visualizer != null && visualizer.isConnected()) {
            Logger.logVerbose("DA.Experiment", "Event is prepared for remote ab test:\n" + event);
            sendRemoteABEvent(event);
        } else if (TrackerConfig.getInstance().isRemoteDebugEnabled()) {
            sendRemoteDebugEvent(event);
            if (TrackerConfig.getInstance().isUploadEnabled()) {
                Logger.logDebug(TAG, "isDebuggingUpload");
                MetricsDatabase.getInstance(context).saveEvent(event);
                uploadByBatch();
            }
        } else {
            MetricsDatabase.getInstance(context).saveEvent(event);
            uploadByBatch();
        }
    }

    public void clearTimers() {
        synchronized (eventTimers) {
            eventTimers.clear();
            Logger.logVerbose(TAG, String.format("all TrackTimers are cleared."));
        }
    }

    /**
     * Persists "{}" as well as clearing the map, so the next initialize does not bring the old
     * values back.
     */
    public void clearSuperProperties() {
        synchronized (superProperties) {
            superProperties.clear();
            String pro = "{}";
            MetricsDatabase.getInstance(context).setSuperProperties(pro);
            Logger.logVerbose(TAG, "SuperProperties are cleared: " + pro);
        }
    }

    /**
     * Removes the event id's timer whether or not it gets used. A zero duration with a timer
     * present takes the timer's elapsed time and occur time; a non-zero duration discards the
     * timer. Caller attributes are copied into a fresh map, so the caller's map is never changed.
     */
    void trackEvent(final String dataType, final String eventId, final int duration, final double latitude, final double longitude, final String category, final String label, Map<String, String> attributes, boolean isMustInSession) {
        DataTracker.EventTimer timer = null;
        if (eventId != null) {
            synchronized (eventTimers) {
                timer = (DataTracker.EventTimer) eventTimers.get(eventId);
                eventTimers.remove(eventId);
            }
        }

        long time = System.currentTimeMillis();
        int event_dura = duration;
        // Example: a timer started for "buy" and a trackEvent("e", "buy", 0, ...) call produce the
        // timer's elapsed value and its start time. Passing a duration of 5 keeps 5 and the
        // current time instead.
        if (event_dura == 0 && timer != null) {
            event_dura = (int) timer.elapsed();
            time = timer.getOccurTime();
        }
        Map<String, String> attr = new HashMap<String, String>();
        PayloadJson.copyMap(attributes, attr, true);

        if (dataType.equals("e")) {
            synchronized (superProperties) {
                PayloadJson.copyMap(superProperties, attr, false);
            }
        }

        double la = latitude;
        double lo = longitude;
        // Only the exact pair 0.0, 0.0 counts as missing, so an event at those real coordinates is
        // also given the last fix.
        if (la == 0.0 && lo == 0.0) {
            if ((lastLocation != null)) {
                la = lastLocation.getLatitude();
                lo = lastLocation.getLongitude();
            }
        }
        String data = PayloadJson.buildEventPayload(dataType, eventId, sessionUuid, time, event_dura, userId, la, lo, category, label, attr);
        dispatchEvent(data);
    }

    /**
     * Every profile operation becomes one internal "da_user_profile" event. The JSON is carried as
     * a string under "$userProfile", and its "$type" field tells the operations apart.
     */
    private void trackProfile(JSONObject info) {
        Map<String, String> strs = new HashMap<String, String>();
        strs.put("$userProfile", info.toString());
        trackEvent("ie", "da_user_profile", 0, 0.0, 0.0, "", "", strs, false);
    }

    /* Package */ void trackProfileMap(Map info, String type) throws JSONException{
        // "$type" is written after the map is copied, so a caller key named "$type" is
        // overwritten.
        JSONObject json = new JSONObject(info);
        json.put("$type", type);
        trackProfile(json);
    }

    /* Package */ void trackProfileSet(String key, String value, String type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("$type", type);
        json.put(key, value);
        trackProfile(json);
    }

    /* Package */ void updateSuperProfile(JSONObject info) throws JSONException {
        // Writes "$type" into the caller's own object, which then keeps the added key.
        info.put("$type", "profile_common");
        Logger.logVerbose(TAG, "ProfileSuperProperties are updated: " + info.toString());
        trackProfile(info);
    }

    /* package */ void unsetProfile(String key) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("$type", "profile_unset");
        // An unset is expressed as the key with an empty value, marked by the profile_unset type.
        json.put(key, "");
        trackProfile(json);
    }

    /* package */ void deleteProfile() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("$type", "profile_delete");
        trackProfile(json);
    }

    /**
     * Adds the amount and the current time in milliseconds to the caller's info and tags the
     * result as profile_charges.
     */
    public void trackCharges(double price, Map<String, String> info) throws JSONException {
        JSONObject json = new JSONObject(info);
        json.put("$type", "profile_charges");
        json.put("$amount", price);
        long time = System.currentTimeMillis();
        json.put("$time", time);
        trackProfile(json);
    }

    public void clearCharges() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("$type", "profile_charges_clear");
        trackProfile(json);
    }

    /**
     * 用户登出
     */
    void logout() {
        // The logout event is tracked before userId is cleared, so it still carries the departing
        // user. The AB store is then emptied and experiments are fetched again under the device
        // id.
        trackEvent("ie", "da_u_logout", 0, 0.0, 0.0, "", "", null, false);
        this.userId = "";
        MetricsDatabase.getInstance(context).setUserId(this.userId);
        abTestStore.clear();
        sendReport();
    }

    /**
     * 用户登录
     */
    void login(String newUserId) {
        // A null or empty id becomes "". The login event is tracked under the new id. A changed id
        // also records a signup event with both ids and clears the AB store; for example, "" to
        // "u1" records oldUserId "" and newUserId "u1". Experiments are fetched again in every
        // case.
        String oldId = userId;
        userId = (TextUtils.isEmpty(newUserId)) ? "" : newUserId;
        MetricsDatabase.getInstance(context).setUserId(userId);
        trackEvent("ie", "da_u_login", 0, 0.0, 0.0, "", "", null, false);
        if (!oldId.equals(userId)) {
            Map<String, String> attrs = new HashMap<String, String>();
            attrs.put("oldUserId", oldId);
            attrs.put("newUserId", userId);
            trackEvent("ie", "da_u_signup", 0, 0.0, 0.0, "", "", attrs, false);
            abTestStore.clear();
            sendReport();
        } else {
            sendReport();
        }
    }

    /**
     * Mission start, completion and failure share one pattern: a small attribute map sent as an
     * internal event whose id marks the stage.
     */
    void trackMissionStart(String missionId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("missionId", missionId);
        trackEvent("ie", "da_s_mission", 0, 0.0, 0.0, "", "", map, false);
    }

    void trackMissionComplete(String missionId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("missionId", missionId);
        trackEvent("ie", "da_c_mission", 0, 0.0, 0.0, "", "", map, false);
    }

    void trackMissionFail(String missionId, String reason) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("missionId", missionId);
        map.put("reason", reason);
        trackEvent("ie", "da_f_mission", 0, 0.0, 0.0, "", "", map, false);
    }

    /**
     * The caller's map goes straight to trackEvent, which copies it, so it is never changed here.
     */
    public void trackOrderPay(Map attrs) {
        trackEvent("ie", "da_orderPay", 0, 0.0, 0.0, "", "", attrs, false);
    }


    /* Package */ void uploadByBatch() {
        // Uploads only when auto events are enabled and the stored count is strictly above the
        // batch limit. With a limit of 50, 50 stored events wait and 51 trigger an upload.
        long num = MetricsDatabase.getInstance(context).getEventCount();
        if (TrackerConfig.getInstance().isAutoEventsEnabled() && num > TrackerConfig.getInstance().getMaxBatchSize()) {
            Logger.logVerbose(TAG, "upload by batch strategy");
            upload();
        }
    }

    /*Package*/ void upload() {
        // Three guards run before any database writes: an upload already in flight (counted for a
        // later retry), Wi-Fi-only mode without Wi-Fi, and no pending events.
        Logger.logVerbose(TAG, "Begin to upload");

        if (isUploading()) {
            uploadFailCount++;
            Logger.logVerbose(TAG, "Uploading is already in progress, abort");
            return;
        }

        if (sendOnWifi && !DeviceInfo2.getNetworkType(context).equals("wifi")) {
            Logger.logVerbose(TAG, "Cancel uploading because wifi is not on, abort");
            return;
        }

        MetricsDatabase db = MetricsDatabase.getInstance(context);
        if (db.getPendingEventCount() <= 0) {
            Logger.logVerbose(TAG, "No marked for uploading events exists, abort");
            return;
        }

        db.beginTransaction();
        try {
            // The flag is set inside the try block, so an exception later in preparation reaches
            // handleMessage's catch while uploadLaunched is still false, and the flag is cleared
            // there.
            setUploading(true);

            long number = db.nextUploadNum();
            Logger.logVerbose(TAG, "Upload number is increased to " + Long.toString(number));
            String head = PayloadJson.buildHeaderPayload(number, db.getPersistedTime(), System.currentTimeMillis() / 1000L, appKey, appVersion, appChannel, channel, context);
            long metricsId = db.saveHeadMetrics(head, number);

            boolean status = true;
            // A metrics id of -1 means the header row was not saved, so the pending events are not
            // assigned to it.
            if (metricsId == -1) {
                Logger.logVerbose(TAG, "Failed to save metrics to db");
                status = false;
            }
            Logger.logVerbose(TAG, "Save metrics to db with metrics id: " + Long.toString(metricsId));

            if (status) {
                status = db.assignMetricsId(metricsId);
                Logger.logVerbose(TAG, "Mark events with metrics id " + Long.toString(metricsId));
            }

            // Returning from inside the try block still runs endTransaction. Because success was
            // never marked, the header row and the id assignments are rolled back.
            if (status) {
                db.markTransactionSuccessful();
            } else {
                Logger.logVerbose(TAG, "Failed to prepare uploading, rollback");
                setUploading(false);
                return;
            }
        } finally {
            db.endTransaction();
        }

        // The events are drained only after the transaction has committed, so they carry the
        // header id that was just assigned.
        String s = db.drainEventsJson();
        Logger.logVerbose(TAG, "Generate json string for uploading:\n" + s);
        // Once the payload is queued, the uploading flag stays set until code 6 or 7 is handled.
        // If the queueing fails, the flag is cleared right away so later uploads can proceed.
        if (workHandler.sendMessage(workHandler.obtainMessage(0, new Pair2<>(s, AppConfig.getInstance())))) {
            uploadLaunched = true;
            Logger.logVerbose(TAG, "Finish preparing, launch real uploading ...");
        } else {
            Logger.logVerbose(TAG, "Failed to launch real uploading, abort");
            setUploading(false);
        }
    }

    /**
     * A second call with the same id replaces the running timer, which discards the time it had
     * collected.
     */
    public void startTimer(String eventId, TimeUnit timeUnit) {
        synchronized (eventTimers) {
            eventTimers.put(eventId, new DataTracker.EventTimer(timeUnit));
            Logger.logVerbose(TAG, String.format("trackTimer is called fot event with id = %s.", eventId));
        }
    }



    /**
     * Moves every timer's start time to now, so time spent in the background, which
     * onAppBackground already added up, is not counted again. Example: with a 30000 session
     * timeout and a last upload at 100000, resuming at 140000 gives 110000, which is above 100000,
     * so experiments are fetched again.
     */
    protected void onAppActive() {
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) eventTimers).entrySet()) {
                    if (entry != null) {
                        DataTracker.EventTimer eventTimer = (DataTracker.EventTimer) entry.getValue();
                        if (eventTimer != null) {
                            eventTimer.setStartTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logVerbose(getClass().getSimpleName(), "appBecomeActive error:" + e.getMessage());
            }
        }
        TrackerConfig config = TrackerConfig.getInstance();
        if (config.isDebugEnabled()){
            startLocation();
        }
        long currentTime = System.currentTimeMillis();
        config.getLastEventTime();
        long sessionTimeout = config.getSessionTimeout();
        config.getSessionStartTime();
        if (currentTime - sessionTimeout > config.getLastUploadTime()) {
            sendReport();
        }
        // Cancelling before restarting leaves exactly one pending code 40 message, even after
        // repeated foreground changes.
        cancelIntervalUpload();
        uploadByInterval();
    }

    /**
     * Adds each timer's foreground time to its total and restarts it from now. Example: a total of
     * 2000 and a start of 10000 give 5000 when the app goes to the background at 13000. Then it
     * uploads if auto upload is on, and stops the interval loop.
     */
    protected void onAppBackground() {
        synchronized (eventTimers) {
            try {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>)eventTimers).entrySet()) {
                    if (entry != null) {
                        DataTracker.EventTimer eventTimer = (DataTracker.EventTimer) entry.getValue();
                        if (eventTimer != null) {
                            long eventAccumulatedDuration = eventTimer.getAccumulatedDuration() + System.currentTimeMillis() - eventTimer.getStartTime();
                            eventTimer.setAccumulatedDuration(eventAccumulatedDuration);
                            eventTimer.setStartTime(System.currentTimeMillis());
                            Logger.logVerbose(TAG, String.format("EventTimer: eventId = %s, eventAccumulatedDuration = %d", entry.getKey(), eventAccumulatedDuration));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logVerbose(getClass().getSimpleName(), "appEnterBackground error:" + e.getMessage());
            }
        }

        if (TrackerConfig.getInstance().isDebugEnabled()) {
            stopLocation();
        }
        if (autoUpload) {
            upload();
        }
        cancelIntervalUpload();
    }

    /**
     * Retries once after a result whenever any upload was rejected while busy. The count is reset
     * before calling upload(), so a retry that is rejected again starts counting from 1.
     */
    private void checkUploadFailTimes() {
        Logger.logInfo(TAG, "checkUploadFailTimes: " + uploadFailCount);

        if (uploadFailCount > 0) {
            uploadFailCount = 0;
            upload();
        }
    }

    /**
     * Uploads, then posts code 40 to itself after the flush interval, so the loop repeats until
     * cancelIntervalUpload removes the pending message.
     */
    private void uploadByInterval() {
        Logger.logVerbose(TAG, "Upload by interval strategy");
        upload();
        sendMessageDelayed(obtainMessage(40), TrackerConfig.getInstance().getFlushInterval());
    }

    private void cancelIntervalUpload(){
        removeMessages(40);
    }

    /**
     * Hands the event to the worker as code 2; this handler only logs whether the message was
     * queued.
     */
    private void sendRemoteDebugEvent(String event) {
        if (workHandler.sendMessage(workHandler.obtainMessage(2, event))) {
            Logger.logVerbose(TAG, "Sending Remote Debug Event ...");
        } else {
            Logger.logVerbose(TAG, "Failed to start sending Remote Debug Event");
        }
    }

    /**
     * Uses the same pattern as remote debug, but with worker code 4 for the visualizer's AB
     * channel.
     */
    private void sendRemoteABEvent(String event) {
        if (workHandler.sendMessage(workHandler.obtainMessage(4, event))) {
            Logger.logVerbose(TAG, "Sending ab Remote Debug Event ...");
        } else {
            Logger.logVerbose(TAG, "Failed to start sending ab Remote Debug Event");
        }
    }

    /**
     * Persists the map only when the key was present, so removing an unknown key writes nothing.
     */
    public void unregisterSuperProperty(String key) {
        synchronized (superProperties) {
            if (superProperties.containsKey(key)) {
                superProperties.remove(key);
                String strs = PayloadJson.buildMapPayload(superProperties);
                MetricsDatabase.getInstance(context).setSuperProperties(strs);
                Logger.logVerbose(TAG, String.format("%s in SuperProperties is unregistered: %s ", key, strs));
            }
        }
    }

    /**
     * Keys already present keep their values. A null key or value is stored as the string "null".
     * The whole map is persisted once after the loop, and a null argument changes nothing.
     */
    public void registerSuperPropertiesOnce(Map<String, String> properties) {
        synchronized (superProperties) {
            if (properties != null) {
                for (String key : properties.keySet()) {
                    if (key == null) key = "null";
                    if (superProperties.containsKey(key)) continue;
                    String value = properties.get(key);
                    if (value == null) value = "null";
                    superProperties.put(key, value);
                }
                String strs = PayloadJson.buildMapPayload(superProperties);
                MetricsDatabase.getInstance(context).setSuperProperties(strs);
                Logger.logVerbose(TAG, "SuperProperties are registered Once: " + strs);
            }
        }
    }

    /**
     * Unlike the once variant, this overwrites existing keys, with the same "null" substitution
     * and a single persist after the loop.
     */
    public void registerSuperProperties(Map<String, String> properties) {
        synchronized (superProperties) {
            if (properties != null) {
                for (String key : properties.keySet()) {
                    if (key == null) key = "null";
                    String value = properties.get(key);
                    if (value == null) value = "null";
                    superProperties.put(key, value);
                }
                String strs = PayloadJson.buildMapPayload(superProperties);
                MetricsDatabase.getInstance(context).setSuperProperties(strs);
                Logger.logVerbose(TAG, "SuperProperties are registered: " + strs);
            }
        }
    }
}
