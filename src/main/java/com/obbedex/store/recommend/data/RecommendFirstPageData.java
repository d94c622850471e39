/*
 * Holds the parsed content of the recommend first page: a banner list, a card group object,
 * timeline data and a list of dynamic card groups, all filled by its JSON mapper.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.Banner;
import com.obbedex.store.recommend.timeline.TimeLineData;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐主页的第一个页卡的数据结构
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RecommendFirstPageData {


    /**
     * Every field starts as an empty list or a new object, so getters return non-null values until
     * the mapper or a caller sets them. The mapper sets null when the JSON value has the wrong
     * shape, so callers still need null checks.
     */
    private List<Banner> banners = new ArrayList<Banner>();
    private CardGroupData cardGroups = new CardGroupData();
    private TimeLineData timeline  = new TimeLineData();

    /**
     * Package-private raw list; the mapper stores CardGroupTabData elements in it and expects only
     * that type when writing it back.
     */
    List dynamicCardGroups = new ArrayList<>();

    public List<Banner> getBanners() {
        return banners;
    }

    public List getDynamicCardGroups() {
        return dynamicCardGroups;
    }

    public CardGroupData getCardGroups() {
        return cardGroups;
    }

    public TimeLineData getTimeline() {
        return timeline;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }


    public void setDynamicCardGroups(List dynamicCardGroups) {
        this.dynamicCardGroups = dynamicCardGroups;
    }

    public void setCardGroups(CardGroupData cardGroups) {
        this.cardGroups = cardGroups;
    }

    public void setTimeline(TimeLineData timeline) {
        this.timeline = timeline;
    }
}
