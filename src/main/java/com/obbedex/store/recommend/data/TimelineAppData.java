/*
 * Holds one timeline entry read from JSON by TimelineAppData$$JsonObjectMapper, which fills the
 * seven JSON-backed fields through the setters and reads them back through the getters; keys
 * absent from the input leave 0 or null.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.AppData;

/**
 * The policy lets LoganSquare use the private fields through their accessor pairs.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class TimelineAppData {
    private AppData appInfo;
    private String description;
    /**
     * Raw string from reservation_go_live_at; nothing in this class parses it.
     */
    private String reservationGoLiveAt;
    private int highlight;
    private String intro;
    /**
     * Maps to the camelCase JSON key releaseTimePos, unlike multi-word keys such as
     * reservation_tag.
     */
    private int releaseTimePos;
    private String reservationTag;
    /**
     * 所属时间线在列表中的下标(即头部tab下标)，由 RemoteDataSource 设置，不来自 JSON。
     */
    private transient int index;

    /**
     * Stays 0 after parsing until setIndex is called, and the mapper's serialize never writes it.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public AppData getAppInfo() {
        return appInfo;
    }

    public String getDescription() {
        return description;
    }

    public String getReservationGoLiveAt() {
        return reservationGoLiveAt;
    }

    public int getHighlight() {
        return highlight;
    }

    public String getIntro() {
        return intro;
    }

    public int getReleaseTimePos() {
        return releaseTimePos;
    }

    public String getReservationTag() {
        return reservationTag;
    }

    public void setAppInfo(AppData appData) {
        this.appInfo = appData;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReservationGoLiveAt(String reservationGoLiveAt) {
        this.reservationGoLiveAt = reservationGoLiveAt;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setReleaseTimePos(int releaseTimePos) {
        this.releaseTimePos = releaseTimePos;
    }

    public void setReservationTag(String reservationTag) {
        this.reservationTag = reservationTag;
    }
}
