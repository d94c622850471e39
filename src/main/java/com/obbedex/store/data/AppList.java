/*
 * Holds the AppData entries, a rank name and id, and a RangeIcon read from JSON, exposed through
 * plain getters and setters that the LoganSquare mapper calls.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class AppList {
    /**
     * Raw List; the mapper stores an ArrayList of AppData here, or null when app_list is absent or
     * not an array.
     */
    private List appList;
    private String rankName;
    private RangeIcon icons;
    private int rankId;

    public List getAppList() {
        return appList;
    }

    public String getRankName() {
        return rankName;
    }

    public RangeIcon getIcons() {
        return icons;
    }

    public int getRankId() {
        return rankId;
    }

    public void setAppList(List appList) {
        this.appList = appList;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setIcons(RangeIcon icons) {
        this.icons = icons;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }
}
