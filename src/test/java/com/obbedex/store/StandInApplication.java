package com.obbedex.store;

/**
 * StoreApplication pointed at the store server's stand-in before its onCreate reads the base URLs (Robolectric
 * creates the Application before a test's own code runs). Use with {@code @Config(application = StandInApplication.class)}.
 */
public class StandInApplication extends StoreApplication {
    @Override
    public void onCreate() {
        Start.pointAtStandIn();
        Start.freshEventBus();
        super.onCreate();
    }
}
