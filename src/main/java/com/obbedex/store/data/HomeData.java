package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The lists are raw types. The mapper fills banners with Banner items, reserveAppList with AppData
 * and recommendTopics with Subject. Each is null when the JSON value is not an array.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class HomeData {
    String reservationImageUrl;
    List banners;
    List reserveAppList;
    List recommendTopics;

    public String a() {
        return reservationImageUrl;
    }

    public List b() {
        return banners;
    }

    public List c() {
        return reserveAppList;
    }

    public List d() {
        return recommendTopics;
    }

    public void e(String reservationImageUrl) {
        this.reservationImageUrl = reservationImageUrl;
    }

    public void f(List banners) {
        this.banners = banners;
    }

    public void g(List reserveAppList) {
        this.reserveAppList = reserveAppList;
    }

    public void h(List recommendTopics) {
        this.recommendTopics = recommendTopics;
    }
}
