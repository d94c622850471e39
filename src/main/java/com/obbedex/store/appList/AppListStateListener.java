/*
 * Declares one callback carrying pause, focus, pager and first-visible values.
 */
package com.obbedex.store.appList;

public interface AppListStateListener {
    void onStateChanged(boolean paused, int lastFocus, int viewPagerId, boolean firstVisible);
}
