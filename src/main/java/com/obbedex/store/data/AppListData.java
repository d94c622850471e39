/*
 * Holds a list of AppList groups and one separate AppList, filled by the LoganSquare mapper
 * through its setters.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class AppListData {
    /**
     * Raw List holding AppList entries after parsing, which may include null entries.
     */
    private List recommendRanks;
    private AppList recommendAppList;

    public List getRecommendRanks() {
        return recommendRanks;
    }

    public AppList getRecommendAppList() {
        return recommendAppList;
    }

    public void setRecommendRanks(List recommendRanks) {
        this.recommendRanks = recommendRanks;
    }

    public void setRecommendAppList(AppList recommendAppList) {
        this.recommendAppList = recommendAppList;
    }
}
