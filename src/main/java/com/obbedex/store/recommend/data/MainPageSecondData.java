/*
 * Holds the three lists that its JSON mapper reads and writes: video banners, hot apps and hot
 * games.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class MainPageSecondData {

    /**
     * Each list starts as an empty ArrayList, so its getter returns non-null until a setter
     * replaces it; the mapper passes null when the JSON value for that key is not an array.
     */
    private  List hotGames = new ArrayList();
    private  List hotApps = new ArrayList();

    private List videoBanners = new ArrayList();

    public List getVideoBanners() {
        return videoBanners;
    }

    public List getHotApps() {
        return hotApps;
    }

    public List getHotGames() {
        return hotGames;
    }

    public void setVideoBanners(List videoBanners) {
        this.videoBanners = videoBanners;
    }

    public void setHotApps(List hotApps) {
        this.hotApps = hotApps;
    }

    public void setHotGames(List hotGames) {
        this.hotGames = hotGames;
    }
}
