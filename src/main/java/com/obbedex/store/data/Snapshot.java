package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One preview of an app: type 1 is a screenshot (url, image_url), type 2 a video (url) with its cover.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Snapshot {
    private int type;
    private String url;
    private String imageUrl;
    private String coverUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * True for screenshots (type 1).
     */
    public boolean isImage() {
        return type == 1;
    }
}
