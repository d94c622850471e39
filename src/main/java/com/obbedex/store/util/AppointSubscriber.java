/*
 * Receives merged app details for appointApp. When the user has not already reserved the app, it
 * sends the appointment request on an IO thread and handles the result on the main thread through
 * AppointResultSubscriber. Whether or not a request is sent, it then sends an InstallTracker event
 * with the source, position, app name and caller extras, plus a reserve-app tracking event
 * carrying position and fromid. The fields keep the call's arguments so the result subscriber can
 * read from and fromId.
 */
package com.obbedex.store.util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import android.text.TextUtils;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiErrorObserver;

import java.util.HashMap;

import org.json.JSONObject;

class AppointSubscriber extends ApiErrorObserver<AppData> {

    final int appId;
    final String from;
    final String fromId;
    final int position;
    final HashMap extras;

    AppointSubscriber(int appId, String from, String fromId, int position, HashMap extras) {
        this.appId = appId;
        this.from = from;
        this.fromId = fromId;
        this.position = position;
        this.extras = extras;
    }

    @Override
    public void onNext(AppData appData) {
        if(appData != null && !appData.isUserMakeReservation()) {
            ApiClient.getApi().makeAppointment(appId, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AppointResultSubscriber(this, appData, appData.isUserMakeReservation(), null, appData));
        }
        HashMap<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(from)) {
            params.put("来自", from);
        }
        if(position > -1) {
            params.put("位置", Integer.toString(position));
        }
        if(appData != null) {
            params.put("应用名字", appData.getName());
        }
        // The extras are merged last, so they overwrite the base keys above when names collide.
        if(extras != null && !extras.isEmpty()) {
            params.putAll(extras);
        }
        InstallTracker.sendEvent("静默预约", params);
        try {
            JSONObject augJsonObject = SensorTrackHelper.buildSinglePropJson("position", position);
            if(fromId != null) {
                // If buildSinglePropJson returns null, a new object replaces it so fromid is still
                // recorded. Any JSON or tracking exception is printed and skipped.
                if(augJsonObject == null) {
                    augJsonObject = new JSONObject();
                }
                augJsonObject.put("fromid", fromId);
            }
            SensorTrackHelper.trackReserveApp(augJsonObject, null, appData, from, true, true);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
