/*
 * Extends AppInfo with the extra fields a detail reply carries: download count, rating, a
 * screenshot list and intro text. Inherited AppInfo fields are parsed from the same JSON object,
 * and Screenshot is an inner class holding one image URL.
 */
package com.obbedex.store.services.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppDetailInfo extends AppInfo {

    /**
     * Long and Double are boxed, so a missing key leaves null, and unboxing without a check throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("download_count")
    private Long downloadCount;
    @Expose
    @SerializedName("rating")
    private Double rating;
    /**
     * Starts empty, so a reply without "screenshots" gives an empty list.
     */
    @Expose
    @SerializedName("screenshots")
    private List<Screenshot> screenshots = new ArrayList<Screenshot>();
    @Expose
    @SerializedName("intro")
    private String intro;

    public Long getDownloadCount() {
        return downloadCount;
    }

    public Double getRating() {
        return rating;
    }

    public List<Screenshot> getScreenshots() {
        return screenshots;
    }

    public String getIntro() {
        return intro;
    }

    public class Screenshot {
        @Expose
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
