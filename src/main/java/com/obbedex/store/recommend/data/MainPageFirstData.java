/*
 * Holds four lists and a rank object that MainPageFirstData$$JsonObjectMapper fills from JSON and
 * writes back, using the accessors because the fields are private.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MainPageFirstData {
    /**
     * The lists start empty, so a key absent from the JSON leaves an empty list rather than null;
     * the setters can still store null.
     */
    private List banners = new ArrayList();
    private List cards = new ArrayList();
    private List dailyRecommend = new ArrayList();
    /**
     * No initial value, so it stays null until rank_info is parsed or set, and the mapper omits
     * rank_info while it is null.
     */
    private MainPageRankInfo rankInfo;
    private List timeline = new ArrayList();

    public List getBanners() {
        return this.banners;
    }

    public List getCards() {
        return this.cards;
    }

    public List getDailyRecommend() {
        return this.dailyRecommend;
    }

    public MainPageRankInfo getRankInfo() {
        return this.rankInfo;
    }

    public List getTimeline() {
        return this.timeline;
    }

    public void setBanners(List banners) {
        this.banners = banners;
    }

    public void setCards(List cards) {
        this.cards = cards;
    }

    public void setDailyRecommend(List dailyRecommend) {
        this.dailyRecommend = dailyRecommend;
    }

    public void setRankInfo(MainPageRankInfo rankInfo) {
        this.rankInfo = rankInfo;
    }

    public void setTimeline(List timeline) {
        this.timeline = timeline;
    }
}
