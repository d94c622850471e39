/*
 * Handles a deep link whose query parameters "type" and "token" choose a remote-debug mode. "log"
 * turns on remote debug logging with the token, sets the upload flag from "upload" and goes back
 * to the host app. "abtest", "abtest_visual" and "visual" start an experiment from "mode/token"
 * and open DAScreenSharer. Before that they store a ready callback, which DAScreenSharer runs once
 * screen capture works, and that callback goes back to the host app. A missing URI, a missing type
 * or an unknown type goes straight back to the app.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.internal.AppConfig;

import app.util.Logger;

public class DADebugSplashActivity extends Activity {

    /**
     * Reads the package name through the PackageManager and returns null if the lookup throws.
     */
    private String getAppPackageName() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Relaunches the host app only when the tracker's activity count is at most the given count,
     * then always finishes. For example, with a count of 1, an activity count of 1 relaunches and
     * a count of 2 does not. The screen-share path passes 2.
     */
    private void returnToApp(final Uri uri, final int currentLivingActivityCount) {
        final DataTracker tracker = DataTracker.getInstance();
        if (tracker.getActivityCount() <= currentLivingActivityCount) {
            launchHostApp(uri);
        }
        finish();

    }

    private void startScreenShare(final Uri uri) {
        // The callback is stored before DAScreenSharer starts, so the callback is already in place
        // when the sharer reads it after getting the projection.
        TrackerConfig.getInstance().setReadyCallback(new DataTracker.TaskCallback() {
            @Override
            public void onComplete() {
                returnToApp(uri, 2);
            }
        });
        Intent intent = new Intent(this, DAScreenSharer.class);
        intent.setData(uri);
        startActivity(intent);
    }

    private void launchHostApp(Uri uri) {
        // A null package name or a null launch intent ends up in the catch block, and the activity
        // still finishes in returnToApp.
        try {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getAppPackageName());
            startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            Logger.logDebug("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            finish();
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            returnToApp(data, 1);
            return;
        }
        String debugType = data.getQueryParameter("type");
        if (TextUtils.isEmpty(debugType)) {
            returnToApp(data, 1);
            return;
        }
        String token = data.getQueryParameter("token");
        // The visual action is cleared on every link, so only an "abtest_visual" link leaves one
        // set, taken from its "action" parameter.
        TrackerConfig.getInstance().setRemoteDebugType(debugType);
        TrackerConfig.getInstance().setVisualAction(null);
        if ("log".equals(debugType)) {
            startLogDebug(token);
            // The upload flag is false when the parameter is absent.
            boolean upload = data.getBooleanQueryParameter("upload", false);
            TrackerConfig.getInstance().setUploadEnabled(upload);
            returnToApp(data, 1);
        } else if ("abtest".equals(debugType)) {
            startDebugSession(data, token, AppConfig.ABTEST);
        } else if ("abtest_visual".equals(debugType)) {
            String action = data.getQueryParameter("action");
            TrackerConfig.getInstance().setVisualAction(action);
            startDebugSession(data, token, AppConfig.ABTEST_VISUAL);
        } else if ("visual".equals(debugType)) {
            startDebugSession(data, token, AppConfig.VISUAL);
        } else {
            returnToApp(data, 1);
        }
    }

    private void startLogDebug(String token) {
        // Log debugging needs a non-empty token and heartbeat turned on. Otherwise it only logs,
        // and handleIntent still returns to the app.
        if (TextUtils.isEmpty(token)) {
            Logger.logDebug("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
            return;
        }
        if (TrackerConfig.getInstance().isHeartbeatEnabled()) {
            TrackerConfig.getInstance().enableRemoteDebug(token);
        } else {
            Logger.logDebug("DA.RemoteDebug", "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
        }

    }

    private void startDebugSession(final Uri uri, String token, String mode) {
        // The mode is an AppConfig constant, so for example mode "m" and token "abc" give "m/abc".
        // A null token is concatenated as the text "null".
        String url = mode + "/" + token;
        DataTracker.getInstance().startExperimentFromUrl(url);
        startScreenShare(uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is handled at once and no layout is set, so the activity exists only to route
        // the link.
        handleIntent();
    }

}
