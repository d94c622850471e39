/*
 * View contract that receives a page of gifts and a last-page flag.
 */
package com.obbedex.store.welfare;

import com.obbedex.store.base.BaseView;

import java.util.List;

public interface WelfareGiftsView extends BaseView {
    void showGifts(List gifts, boolean isLastPage);
}
