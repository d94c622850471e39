/*
 * Holds a vertical card group and a list of video banners for a recommend group, read from and
 * written to JSON by its mapper.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RecommendGroupData {

    /**
     * Both fields start non-null, but the mapper overwrites either one with null when its JSON
     * value is not an object or array respectively; the raw list holds Banner elements.
     */
    CardGroupData verticalCardGroup = new CardGroupData();
    List videoBanners = new ArrayList();

    public CardGroupData getVerticalCardGroup() {
        return verticalCardGroup;
    }

    public List getVideoBanners() {
        return videoBanners;
    }

    public void setVerticalCardGroup(CardGroupData verticalCardGroup) {
        this.verticalCardGroup = verticalCardGroup;
    }

    public void setVideoBanners(List videoBanners) {
        this.videoBanners = videoBanners;
    }
}
