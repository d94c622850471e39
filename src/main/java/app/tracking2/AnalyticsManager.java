/*
 * Holds the process-wide tracking switch. init registers an activity lifecycle tracker on the
 * application and marks the manager ready, after which the factories hand out PageTimer objects
 * for activities and fragments. Callers reach it through a lazily created single instance.
 */
package app.tracking2;

import android.app.Application;
import android.content.Context;

import com.netease.mobidroid.TrackerConfig;

import timer.ActivityTimer;
import timer.FragmentTimer;

public class AnalyticsManager {

    private boolean initialized;


    private static abstract class InstanceHolder {
        private static AnalyticsManager instance;

        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        public static AnalyticsManager getInstance() {
            if (instance == null) {
                instance = new AnalyticsManager();
            }
            return instance;
        }
    }

    public static AnalyticsManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public ActivityTimer createActivityTimer(Object target) {
        // Both factories return null before init() or while TrackerConfig.getInstance().isAutoEventsEnabled() is false, so callers must
        // handle null.
        if (initialized && TrackerConfig.getInstance().isAutoEventsEnabled()) {
            return new PageTimer(target);
        }
        return null;
    }

    public FragmentTimer createFragmentTimer(Object target) {
        if (initialized && TrackerConfig.getInstance().isAutoEventsEnabled()) {
            return new PageTimer(target);
        }
        return null;
    }

    public void init(Context context) {
        // The context's application context must be an Application, or this cast throws.
        final Application application = (Application) context.getApplicationContext();
        ActivityPageTracker activityPageTracker = new ActivityPageTracker();
        application.registerActivityLifecycleCallbacks(activityPageTracker);
        // Set only after registering, this flag lets the timer factories start returning timers.
        initialized = true;
    }
}
