/*
 * Extends the appointment observer from AppActionHandler. After the base class handles the
 * appointment result or error, it tracks a reserve-finish event with the app and the from and
 * fromId held by the AppointSubscriber that created it. Success passes true, and an error passes
 * false with the error's message, or an empty string when the error is null.
 */
package com.obbedex.store.util;

import app.install.track.SensorTrackHelper;

import com.obbedex.store.base.AppActionHandler;
import com.obbedex.store.data.AppData;
import com.obbedex.store.data.AppointResult;

class AppointResultSubscriber extends AppActionHandler.AppointObserver {

    final AppointSubscriber outer;
    final AppData appData;

    AppointResultSubscriber(AppointSubscriber subscriber, AppData appointer, boolean newbie, AppActionHandler actionHandler, AppData appData) {
        super(appointer, newbie, actionHandler);
        this.outer = subscriber;
        this.appData = appData;
    }

    @Override
    public void handleAppointResult(AppointResult result) {
        super.handleAppointResult(result);
        SensorTrackHelper.trackReserveFinish(null, null, appData, outer.from, outer.fromId, true, true, true, null);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        SensorTrackHelper.trackReserveFinish(null, null, appData, outer.from, outer.fromId, true, false, true, e != null ? e.getMessage() : "");
    }

}
