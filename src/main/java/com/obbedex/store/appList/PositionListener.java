/*
 * Callback that receives a single integer position whenever it changes.
 */
package com.obbedex.store.appList;

public interface PositionListener {
    void onPositionChanged(int pos);
}
