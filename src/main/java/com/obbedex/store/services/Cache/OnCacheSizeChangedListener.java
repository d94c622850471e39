/*
 * Receives Cache's downloading count, update count and remaining update count.
 */
package com.obbedex.store.services.Cache;

public interface OnCacheSizeChangedListener {
    public void onCacheSizeChanged(int downloadingSize,int updateSize,int remainingSize);
}
