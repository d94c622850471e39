/*
 * Plain holder with a getter and setter for each field and no validation or defaults. The strings
 * and appData start null and the numeric fields start at 0 until something sets them.
 */
package com.obbedex.store.data.search;

import com.obbedex.store.data.AppData;

/**
 * Payload of one mixed search entry: banner/link fields read by SearchMixData$$JsonObjectMapper,
 * plus the AppData built from the keys that mapper does not know.
 */
public class SearchMixData {
    /**
     * Nothing here creates the nested app, so a reader of getAppData must allow for null.
     */
    private AppData appData;
    private String imageUrl;
    /**
     * target and targetType are raw ints with no range check; an unset one reads as 0.
     */
    private int target;
    private int targetType;
    private String title;
    private String url;
    /**
     * The two bounds are stored as given. Nothing here checks that validTimeFrom is not after
     * validTimeTo, and an unset bound reads as 0.
     */
    private long validTimeFrom;
    private long validTimeTo;
    private String videoUrl;

    public AppData getAppData() {
        return appData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getValidTimeFrom() {
        return validTimeFrom;
    }

    public void setValidTimeFrom(long validTimeFrom) {
        this.validTimeFrom = validTimeFrom;
    }

    public long getValidTimeTo() {
        return validTimeTo;
    }

    public void setValidTimeTo(long validTimeTo) {
        this.validTimeTo = validTimeTo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
