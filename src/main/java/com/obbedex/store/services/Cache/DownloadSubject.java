/*
 * Holds the observers for one cache key and passes each AppInfo to all of them through
 * onProgressUpdate, in registration order; Cache drops it once hasNoObservers is true.
 */
package com.obbedex.store.services.Cache;

import com.obbedex.store.services.bean.AppInfo;

import java.util.ArrayList;

public class DownloadSubject {

    private ArrayList<DowloadObserver> observers;
    /**
     * Cache passes the hashed key here, not the raw package name.
     */
    private String packageName;

    public DownloadSubject(String packageName) {
        observers = new ArrayList<DowloadObserver>();
        this.packageName = packageName;
    }

    void addObserver(DowloadObserver o) {
        observers.add(o);
    }

    void removeObserver(DowloadObserver o) {
        observers.remove(o);
    }

    public boolean hasNoObservers() {
        return observers.isEmpty();
    }

    synchronized void notifyObservers(AppInfo appInfo) {
        for (DowloadObserver o : observers) {
            o.onProgressUpdate(appInfo);
        }
    }
}
