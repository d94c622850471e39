/*
 * View contract that receives a page of activities and a last-page flag.
 */
package com.obbedex.store.welfare;

import com.obbedex.store.base.BaseView;

import java.util.List;

public interface WelfareActivitiesView extends BaseView {
    void showActivities(List activities, boolean isLastPage);
}
