/*
 * Appointment list presenter: event-bus registration tied to a view's life, plus paged loading.
 */
package com.obbedex.store.user.appointment;

public interface AppointmentPresenter {

    void register();

    void unregister();

    void loadAppointments(int page);
}
