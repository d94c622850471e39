/*
 * Holds the SDK's shared, changeable settings in one lazily created instance. These cover
 * remote-debug and visual-editor state, the flush interval and batch size, session and upload
 * timing, user and dynamic properties, the event blacklist and a TLS socket factory. The debug
 * splash screen writes the debug type, token, upload flag and ready callback. DAScreenSharer reads
 * the ready callback once capture starts. Timing setters are synchronized while the getters are
 * not.
 */
package com.netease.mobidroid;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.Logger;

public class TrackerConfig {
    /**
     * Set true in the constructor. Log-mode remote debugging starts only when this is true.
     */
    private boolean heartbeatEnabled;
    private boolean remoteDebugEnabled;
    /**
     * Set from the "upload" query parameter of a log-mode debug link.
     */
    private boolean uploadEnabled;
    private String remoteDebugToken;
    private int maxBatchSize;
    private SSLSocketFactory sslSocketFactory;
    private String visualAction;
    private String remoteDebugType;
    /**
     * Public and also reachable through its getter. The splash screen stores it and the screen
     * sharer runs it once projection is ready.
     */
    public DataTracker.TaskCallback readyCallback;
    /**
     * Static, unlike the other settings, so it lives on the class and not on the single instance.
     */
    private static boolean debugEnabled;
    private boolean liveMode;
    private String jsData;
    private boolean autoTrackEnabled;
    private boolean autoEventsEnabled;
    private boolean visualEditorEnabled;
    private JSONArray eventBlacklist;
    private JSONObject userProperties;
    private JSONObject dynamicProperties;
    private long sessionTimeout;
    private long lastUploadTime;
    private long lastEventTime;
    private boolean sessionTracking;
    private long sessionStartTime;

    public boolean isSessionTracking() {
        return sessionTracking;
    }

    /**
     * Default 15000 ms. setFlushInterval never goes below 1000 ms.
     */
    private long flushInterval = 15000L;
    /**
     * Set true by the constructor and by every setFlushInterval call. This class never clears it.
     */
    private boolean flushIntervalChanged;
    private boolean debugLogEnabled = false;
    private boolean optOut = false;
    private boolean encryptEnabled = false;
    private boolean popupEnabledFlag = false;

    /**
     * Defaults: batches of 100, automatic events, session tracking and heartbeat on, and all
     * session and upload times at 0.
     */
    private TrackerConfig() {
        this.maxBatchSize = 100;
        this.flushIntervalChanged = true;
        this.autoEventsEnabled = true;
        this.sessionTracking = true;
        this.heartbeatEnabled = true;

        this.sessionStartTime = 0;
        this.lastUploadTime = 0;
        this.sessionTimeout = 0;
        this.lastEventTime = 0;

        SSLContext sc = null;
        try {
            // Passing nulls to init uses the platform's default key managers, trust managers and
            // random source. If TLS is unavailable, the factory stays null and callers must expect
            // that.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            this.sslSocketFactory = sc.getSocketFactory();
        } catch (final GeneralSecurityException e) {
            Logger.logInfoWithThrowable("DAConfig.Conf", "System has no SSL support. Built-in events editor will not be available", e);
            sslSocketFactory = null;
        }
    }

    private abstract static class ConfigHolder {
        /**
         * The holder class is loaded on the first getInstance call, and the JVM's class
         * initialization creates the instance exactly once.
         */
        private static final TrackerConfig INSTANCE = new TrackerConfig();
    }

    public static TrackerConfig getInstance() {
        return ConfigHolder.INSTANCE;
    }

    public boolean isRemoteDebugEnabled() {
        return remoteDebugEnabled;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    synchronized public void setLastUploadTime(long lastTime) {
        lastUploadTime = lastTime;
    }

    synchronized public void setLastEventTime(long lastTime) {
        lastEventTime = lastTime;
    }

    public void setDynamicProperties(JSONObject dynamicProperties) {
        this.dynamicProperties = dynamicProperties;
    }

    public void setUserProperties(JSONObject userProperties) {
        this.userProperties = userProperties;
    }

    public void setEventBlacklist(JSONArray array) {
        this.eventBlacklist = array;
    }

    public void enableRemoteDebug(String token) {
        // Stores the token and turns on remote debugging together, unlike setRemoteDebugEnabled,
        // which changes only the flag.
        this.remoteDebugToken = token;
        this.remoteDebugEnabled = true;
    }

    synchronized public void setSessionTimeout(long time) {
        this.sessionTimeout = time;
    }

    synchronized public void setFlushInterval(long milliseconds) {
        // Values under 1000 are raised to 1000 with a log message, so 500 becomes 1000 and 20000
        // stays 20000.
        if (milliseconds < 1000) {
            this.flushInterval = 1000L;
            Logger.logDebug("DA.DAConfig", String.format("FlushInterval shoul not be less than %d ms. The SDK will set FlushInterval to %d ms.", 1000L, 1000L));
        } else {
            this.flushInterval = milliseconds;
        }

        // Marked changed even when the value is the same as before.
        flushIntervalChanged = true;
    }

    public void setRemoteDebugEnabled(boolean enabled) {
        this.remoteDebugEnabled = enabled;
    }

    public void setVisualAction(String visualAction) {
        this.visualAction = visualAction;
    }

    public void setRemoteDebugType(String type) {
        this.remoteDebugType = type;
    }

    public void setReadyCallback(DataTracker.TaskCallback readyCallback) {
        // Replaces any earlier callback. Only the last one stored is run.
        this.readyCallback = readyCallback;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    synchronized public void setSessionStartTime(long time) {
        this.sessionStartTime = time;
    }

    public void setJsData(String jsData) {
        this.jsData = jsData;
    }


    /**
     * Visual A/B experiments (startExperimentFromUrl) run only while on.
     */
    synchronized public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    synchronized public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabledFlag = popupEnabled;
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    synchronized public void setSessionTracking(boolean sessionTracking) {
        this.sessionTracking = sessionTracking;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public long getLastEventTime() {
        return lastEventTime;
    }

    public JSONObject getDynamicProperties() {
        return dynamicProperties;
    }

    public JSONObject getUserProperties() {
        return userProperties;
    }

    public JSONArray getEventBlacklist() {
        return eventBlacklist;
    }

    public String getRemoteDebugToken() {
        return remoteDebugToken;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    public long getFlushInterval() {
        return flushInterval;
    }


    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public String getVisualAction() {
        return visualAction;
    }

    public String getRemoteDebugType() {
        return remoteDebugType;
    }

    public DataTracker.TaskCallback getReadyCallback() {
        return readyCallback;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public String getJsData() {
        return jsData;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public boolean isPopupEnabled() {
        return popupEnabledFlag;
    }

    public boolean isAutoEventsEnabled() {
        return autoEventsEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean enabled) {
        // Writes the static flag, so the change applies class-wide.
        debugEnabled = enabled;
    }

    public boolean isVisualEditorEnabled() {
        return visualEditorEnabled;
    }

    public boolean isHeartbeatEnabled() {
        return heartbeatEnabled;
    }

}
