/*
 * Handles an AppData result. If the app is not yet appointed, onNext sends an appointment request;
 * it then always logs a tracking event and a reserve-app event. The constructor sets all context
 * fields once, and the tracking parameters are built from them.
 */
package com.obbedex.store.util;

import android.text.TextUtils;

import com.obbedex.store.data.AppData;
import com.obbedex.store.data.remote.ApiClient;
import com.obbedex.store.data.remote.ApiErrorObserver;

import mainthread.MainThreadScheduler;
import background.IoScheduler;

import app.install.track.InstallTracker;
import app.install.track.SensorTrackHelper;

import java.util.HashMap;

import org.json.JSONObject;

class AppointmentSubscriber extends ApiErrorObserver<AppData> {
    final int id;
    final String source;
    final String fromId;
    final int position;
    /**
     * A raw map merged last into the tracking params, so its keys replace any built ones with the
     * same name.
     */
    final HashMap extras;

    AppointmentSubscriber(int id, String source, String fromId, int position, HashMap extras) {
        this.id = id;
        this.source = source;
        this.fromId = fromId;
        this.position= position;
        this.extras = extras;
    }

    public void onNext(AppData
                               appData) {
        // A null or already-appointed app sends no request but is still tracked below. The request
        // runs on the IO scheduler, and ResultSubscriber gets the result on the main thread.
        if (appData != null && !appData.isAppointed()) {
            ApiClient.getService().makeAppointment(id, 0)
                    .subscribeOn(IoScheduler.get())
                    .observeOn(MainThreadScheduler.get())
                    .subscribe(new ResultSubscriber(this, appData, appData.getAppointmentStatus(),null, appData));
        }

        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(source)) {
            params.put("来自", source);
        }
        // Any negative position is treated as absent; for example, -1 adds no position key.
        if (position > -1) {
            params.put("位置", Integer.toString(position));
        }
        if (appData != null) {
            params.put("应用名字", appData.getName());
        }
        if (extras != null && !extras.isEmpty()) {
            params.putAll(extras);
        }

        InstallTracker.sendEvent("静默预约", params);

        try {
            // The helper may return null. A new object is made only when fromId must be added, so
            // trackReserveApp may still receive null.
            JSONObject extraJSON = SensorTrackHelper.buildSinglePropJson("position", position);

            if (null != fromId) {
                if (null == extraJSON) {
                    extraJSON = new JSONObject();
                }
                extraJSON.put("fromid", fromId);
            }

            SensorTrackHelper.trackReserveApp(extraJSON, null, appData, source, true, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
