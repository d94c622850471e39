/*
 * Bridges a WebView's JavaScript to the tracker through two callable methods. One returns a JSON
 * string whose "userId" is the tracker's app key, or the device id when there is no tracker or the
 * key is empty. The other passes the string it receives to the tracker's server URL setter and
 * reports true.
 */
package com.netease.mobidroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import analytics.internal.DeviceInfo2;

import app.util.Logger;

import org.json.JSONObject;

/**
 * 用于接收前端H5页面数据采集上报
 */
public class AppWebViewInterface {

    private Context context;

    public AppWebViewInterface() {
    }

    private JSONObject userData;

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public String hubbledata_call_app() {
        try {
            // The JSON object is created once and reused, so keys put on earlier calls stay in
            // later results.
            if (userData == null) {
                userData = new JSONObject();
            }
            DataTracker tracker = DataTracker.getInstance();
            // The device id is read with the tracker's context when a tracker exists, otherwise
            // with this object's own context field.
            String udid = DeviceInfo2.getUdid(tracker != null ? tracker.getContext() : context);
            String userId = null;
            if (tracker != null) {
                userId = tracker.getAppKey();
            } else {
                userId = udid;
            }
            // Covers a tracker whose app key is null or "", so the caller still gets a non-empty
            // id when the device id has one.
            if (TextUtils.isEmpty(userId)) {
                userId = udid;
            }
            userData.put("userId", userId);
            return userData.toString();
        } catch (Exception e) {
            Logger.logInfo("DA.AppWebViewInterface", e.getMessage());
        }
        return null;
    }

    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public boolean hubbledata_track(String data) {
        Logger.logVerbose("DA.AppWebViewInterface", "receive js data->" + data);
        DataTracker dataTracker = DataTracker.getInstance();
        dataTracker.setServerUrl(data);
        return true;
    }

}
