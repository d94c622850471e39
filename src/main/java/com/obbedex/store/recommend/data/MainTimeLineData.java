/*
 * Holds a reservation go-live string and a list of TimelineAppData entries that its mapper fills
 * from JSON.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MainTimeLineData {

    /**
     * The string is stored exactly as received and stays null when the key is missing. The list
     * starts empty, but the mapper sets it to null when the JSON value is not an array.
     */
    private String reservationGoLiveAt;
    private List<TimelineAppData> timelineAppList = new ArrayList<>();

    public String getReservationGoLiveAt() {
        return reservationGoLiveAt;
    }

    public List<TimelineAppData> getTimelineAppList() {
        return timelineAppList;
    }

    public void setReservationGoLiveAt(String reservationGoLiveAt) {
        this.reservationGoLiveAt = reservationGoLiveAt;
    }

    public void setTimelineAppList(List<TimelineAppData> timelineAppList) {
        this.timelineAppList = timelineAppList;
    }
}
