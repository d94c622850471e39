/*
 * Plain holder for one ranking, with its list of apps, its name and its numeric type id, exposed
 * through the getters and setters the JSON mapper calls. appList is a raw List that the mapper
 * fills with AppData elements, so readers have to cast each element.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RankGameData {
    List    appList;
    String  rankName;
    /**
     * Stays 0 when rank_type_id is absent from the JSON, because parseField only calls the setter
     * for keys that are present.
     */
    int     rankTypeId;

    public List getAppList() {
        return appList;
    }

    public String getRankName() {
        return rankName;
    }

    public int getRankTypeId() {
        return rankTypeId;
    }

    public void setAppList(List appList) {
        this.appList = appList;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public void setRankTypeId(int rankTypeId) {
        this.rankTypeId = rankTypeId;
    }
}
