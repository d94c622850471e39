/*
 * Keeps one page timer per live activity and forwards each pause and resume to it, so every
 * activity's visible time is measured between its own resume and pause. Timers come from
 * AnalyticsManager and are null while it is not initialized or auto events are off. Entries leave
 * the map on destroy.
 */
package app.tracking2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import timer.ActivityTimer;

import java.util.WeakHashMap;

public class ActivityPageTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Keys are held weakly, so an activity that is collected without a destroy callback does not
     * stay reachable through this map.
     */
    private WeakHashMap activityStates = new WeakHashMap();

    public ActivityPageTracker() {

    }

    private WeakHashMap getActivityStates() {
        if (activityStates == null) {
            activityStates = new WeakHashMap();
        }
        return activityStates;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityTimer timer = AnalyticsManager.getInstance().createActivityTimer(activity);
        // A null timer is stored as well; resume treats a null lookup as missing and asks the
        // factory again.
        getActivityStates().put(activity, timer);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        getActivityStates().remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityTimer timer = (ActivityTimer) getActivityStates().get(activity);
        if (timer != null) {
            timer.onActivityPause();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTimer timer = (ActivityTimer) getActivityStates().get(activity);
        // Covers activities created before init or while auto events were off, so the first resume
        // after tracking becomes available gets a timer.
        if (timer == null) {
            timer = AnalyticsManager.getInstance().createActivityTimer(activity);
            getActivityStates().put(activity, timer);
        }
        if (timer != null) {
            timer.onActivityResume();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
