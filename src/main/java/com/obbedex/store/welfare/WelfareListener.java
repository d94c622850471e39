/*
 * Callback pair with a refresh event and a load-more event.
 */
package com.obbedex.store.welfare;

public interface WelfareListener {
    void onRefresh();
    void onLoadMore();
}
