/*
 * Contract for requesting one page of welfare gifts by page number.
 */
package com.obbedex.store.welfare;

public interface WelfareGiftsPresenter {
    void loadGifts(int page);
}
