package appointment;

import booking.BookedDownloadHandler;

/**
 * Appointment (reservation) module of the main screen: started with MainActivity, released when it
 * is destroyed. The reserved downloads themselves are scheduled by BookedDownloadHandler.
 */
public class AppointmentManager {

    /** Runs a reserved-download refresh that was put off while the main screen was not there. */
    public static void init() {
        BookedDownloadHandler.flushPendingRefresh();
    }

    /** @param clearPending true drops a refresh still waiting to run */
    public static void release(boolean clearPending) {
        if (clearPending) {
            BookedDownloadHandler.setRefreshPending(false);
        }
    }
}
