package com.netease.mobidroid.visualization;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The resumed activities the crawler may take snapshots of; held weakly so a leaked reference
 * cannot keep a finished activity alive.
 */
class ActivityTracker {
    private final Set<Activity> activities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    boolean isEmpty() {
        return activities.isEmpty();
    }
}
