/*
 * Plain holder for the three ranking strings, with no checks in its setters.
 * RankingInfo$$JsonObjectMapper fills it from primary_text, secondary_text and banner_url, and a
 * property stays null when its key is missing or null.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Rank-list decoration of an app (ranking_info): its two rank texts and the banner shown beside it.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RankingInfo {
    private String primaryText;
    private String secondaryText;
    private String bannerUrl;

    public String getPrimaryText() {
        return primaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
