package com.obbedex.store.recommend.banner;

/**
 * Told which banner the user picked in the indicator list.
 */
public interface OnBannerSelectListener {
    void onBannerSelected(int position);
}
