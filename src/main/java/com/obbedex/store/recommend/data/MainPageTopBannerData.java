/*
 * Holds the banner list for the main page top area and picks its first entry as the top banner.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.Banner;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MainPageTopBannerData {

    private List<Banner> banners = new ArrayList<>();

    /**
     * Returns banners.get(0), or null when the list is null or empty; a null first element is
     * returned as is.
     */
    public Banner getTopBanner(){

        if(banners != null && !banners.isEmpty()){
            return banners.get(0);
        }

        return  null;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }
}
