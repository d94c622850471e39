/*
 * Holds a reservation image URL and three raw lists. The HomeData mapper fills these lists with
 * Banner, AppData and Subject elements, or sets them to null when the JSON value is not an array.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class HomeData {
    String reservationImageUrl;
    /**
     * Raw List types. The mapper casts them back when serializing, so only Banner, AppData and
     * Subject elements belong in banners, reserveAppList and recommendTopics respectively.
     */
    List banners;
    List reserveAppList;
    List recommendTopics;

    public String getReservationImageUrl() {
        return reservationImageUrl;
    }

    public List getBanners() {
        return banners;
    }

    public List getReserveAppList() {
        return reserveAppList;
    }

    public List getRecommendTopics() {
        return recommendTopics;
    }

    public void setReservationImageUrl(String reservationImageUrl) {
        this.reservationImageUrl = reservationImageUrl;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * here.
     */
    public void setBanners(List banners) {
        this.banners = banners;
    }

    public void setReserveAppList(List reserveAppList) {
        this.reserveAppList = reserveAppList;
    }

    public void setRecommendTopics(List recommendTopics) {
        this.recommendTopics = recommendTopics;
    }
}
