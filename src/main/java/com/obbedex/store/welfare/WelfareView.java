/*
 * View contract that shows a single gift and shows a page, either appended or replacing the
 * current one.
 */
package com.obbedex.store.welfare;

import com.obbedex.store.base.BaseView;
import com.obbedex.store.data.WelfareGiftData;
import com.obbedex.store.data.WelfarePageData;

public interface WelfareView extends BaseView {
    void showGift(WelfareGiftData gift);
    void showPage(WelfarePageData page, boolean append);
}
