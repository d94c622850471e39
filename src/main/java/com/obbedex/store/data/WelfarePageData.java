/*
 * Holds the content of one page: a list of banners and two nested sections, each filled or read by
 * the mapper through these accessors.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class WelfarePageData {
    /**
     * All three fields start null, so a freshly built instance serializes to an empty object.
     */
    ArrayList<Banner> banners;
    WelfareActivityData popularActivities;
    WelfareCouponsData specialDiscount;

    public ArrayList<Banner> getBanners() {
        return this.banners;
    }

    public WelfareActivityData getPopularActivities() {
        return this.popularActivities;
    }

    public WelfareCouponsData getSpecialDiscount() {
        return this.specialDiscount;
    }

    public void setBanners(ArrayList<Banner> aBanners) {
        this.banners = aBanners;
    }

    public void setPopularActivities(WelfareActivityData aPopularActivities) {
        this.popularActivities = aPopularActivities;
    }

    public void setSpecialDiscount(WelfareCouponsData aSpecialDiscount) {
        this.specialDiscount = aSpecialDiscount;
    }
}
