/*
 * Contract for requesting one page of welfare activities by page number.
 */
package com.obbedex.store.welfare;

public interface WelfareActivitiesPresenter {
    void loadActivities(int page);
}
