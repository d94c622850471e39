package com.obbedex.store;

/**
 * StoreApplication pointed at the store server's stand-in before its onCreate reads the base URLs (Robolectric
 * creates the Application before a test's own code runs). robolectric.properties makes it every test's Application.
 */
public class StandInApplication extends StoreApplication {
    @Override
    public void onCreate() {
        Start.pointAtStandIn();
        Start.freshEventBus();
        freshTracker();
        WebViewHandler.releaseAll(); // the pooled web views and their pending makers belong to an earlier test's activity
        super.onCreate();
    }

    /**
     * A new process starts with no DA tracker: the one of an earlier test holds its context, database and upload state,
     * and the once-a-second upload throttle remembers a time of the clock that each test starts again.
     */
    static void freshTracker() {
        try {
            for (java.lang.reflect.Field lastUpload : new java.lang.reflect.Field[] {
                    app.tracking.AppInstallTracker.class.getDeclaredField("lastUploadTime"),
                    app.install.track.InstallTracker.class.getDeclaredField("lastSendTime")}) {
                lastUpload.setAccessible(true);
                lastUpload.set(null, 0L);
            }
            for (Class<?> type : new Class<?>[] {com.netease.mobidroid.DataTracker.class, com.netease.mobidroid.MetricsDatabase.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
