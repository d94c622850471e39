/*
 * View for the appointment list: it shows app data and pages of appointments, and hears
 * login-state changes through LoginStateListener.
 */
package com.obbedex.store.user.appointment;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.AppData;
import com.obbedex.store.user.LoginStateListener;

import java.util.List;

public interface AppointmentView extends BaseView, LoginStateListener {
    void showAppData(AppData data);

    void showAppointments(List appointments, boolean isLast, boolean isRefresh);
}
