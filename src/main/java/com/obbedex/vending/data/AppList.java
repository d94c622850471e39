/*
 * Holds one ranked list of apps and the list's rank name. The annotations map these fields to the
 * JSON names rank_name and app_list, and AppList$$JsonObjectMapper reads and writes them through
 * the getters and setters.
 */
package com.obbedex.vending.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * <p> data bean </p>
 *
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class AppList {
    /**
     * Under the NONPRIVATE_FIELDS_AND_ACCESSORS policy, these private fields are reached through
     * their public getters and setters.
     */
    @JsonField(name = "rank_name")
    private String rankName;

    @JsonField(name = "app_list")
    private List<AppData> appList;

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public List<AppData> getAppList() {
        return appList;
    }

    public void setAppList(List<AppData> appList) {
        this.appList = appList;
    }
}
