/*
 * Holds one upcoming game entry with its id, highlight value, icon, name, reservation opening time
 * and extra info, which UpComingGameItemData$$JsonObjectMapper reads and writes.
 */
package com.obbedex.store.recommend.timeline;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UpComingGameItemData {
    /**
     * Stays 0 when the JSON has no app_id or has a value that cannot be read as an int, and
     * highlight follows the same rule.
     */
    private int appId;
    private int highlight;
    /**
     * The string fields stay null when their keys are absent, and serialization then leaves them
     * out.
     */
    private String icon;
    private String name;
    //预约游戏开放时间
    private String reservationGoLiveTime;
    private String extraInfo;

    public int getAppId() {
        return appId;
    }

    public int getHighlight() {
        return highlight;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getReservationGoLiveTime() {
        return reservationGoLiveTime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReservationGoLiveTime(String reservationGoLiveTime) {
        this.reservationGoLiveTime = reservationGoLiveTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
