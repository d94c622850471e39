/*
 * Holds four integer counts that its mapper reads from and writes to JSON under the keys banners,
 * daily_recommend, timeline and top_recommend.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MainPageRankInfo {

    /**
     * The fields are package-private ints, so a key missing from the JSON leaves its value at 0,
     * and the annotation's policy lets the mapper reach them through the accessors.
     */
    int banners;
    int daily_recommend;
    int timeline;
    int top_recommend;

    public int getBanners() {
        return banners;
    }

    public int getDaily_recommend() {
        return daily_recommend;
    }

    public int getTimeline() {
        return timeline;
    }

    public int getTop_recommend() {
        return top_recommend;
    }

    public void setBanners(int banners) {
        this.banners = banners;
    }

    public void setDaily_recommend(int daily_recommend) {
        this.daily_recommend = daily_recommend;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public void setTop_recommend(int top_recommend) {
        this.top_recommend = top_recommend;
    }
}
