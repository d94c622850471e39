/*
 * Holds one card: int ids and type codes, display strings such as title and image and video URLs,
 * a tag list and an embedded AppData. CardData$$JsonObjectMapper fills and reads all of these
 * through the accessors.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.AppData;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class CardData {
    /**
     * Starts as an empty AppData rather than null, so getAppInfo is non-null unless
     * setAppInfo(null) is called, and serialize writes app_info even when the JSON had none.
     */
    AppData appInfo = new AppData();
    int cardId;
    String imageUrl;
    String name;
    /**
     * Raw list of tag strings with no initial value. It is null before parsing and also when the
     * JSON value was null or not an array.
     */
    List tags;
    int targetId;
    int targetType;
    String title;
    int type;
    String url;
    String videoUrl;

    public AppData getAppInfo() {
        return this.appInfo;
    }

    public int getCardId() {
        return this.cardId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public List getTags() {
        return this.tags;
    }

    public int getTargetId() {
        return this.targetId;
    }

    public int getTargetType() {
        return this.targetType;
    }

    public String getTitle() {
        return this.title;
    }

    public int getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    /**
     * Accepts null, after which the mapper leaves app_info out of its output.
     */
    public void setAppInfo(AppData appInfo) {
        this.appInfo = appInfo;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
