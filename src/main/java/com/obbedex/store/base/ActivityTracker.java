/*
 * Application-wide lifecycle listener that keeps the most recently created activity, the currently
 * resumed one, and a count of started activities. The pause and destroy handlers clear a reference
 * only when the given activity is the one held, so a late callback from another activity leaves it
 * untouched. Destroying the held created activity sets it to null rather than falling back to an
 * earlier one.
 */
package com.obbedex.store.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Activity createdActivity;
    private Activity resumedActivity;
    /**
     * Rises on each start and falls on each stop, so A started, B started, A stopped leaves 1 and
     * the app still counts as in the foreground.
     */
    private int startedCount = 0;

    public Activity getCreatedActivity() {
        return this.createdActivity;
    }

    public boolean isInForeground() {
        return this.startedCount > 0;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.createdActivity = activity;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        if (activity == this.resumedActivity) {
            this.resumedActivity = null;
        }
        if (activity == this.createdActivity) {
            this.createdActivity = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        if (this.resumedActivity == activity) {
            this.resumedActivity = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        this.resumedActivity = activity;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        this.startedCount++;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        this.startedCount--;
    }
}
