/*
 * Holds one recommended small card as read from JSON by RecommendSmallCard$$JsonObjectMapper,
 * which fills it through the setters and reads it back through the getters. Fields absent from the
 * input keep their defaults, 0 for the numbers and null for the rest.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.AppData;

import java.util.List;

/**
 * With this policy LoganSquare picks up the private fields through their getter and setter pairs.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RecommendSmallCard {
    private AppData appInfo;
    private int cardId;
    private String imageUrl;
    private String name;
    /**
     * Raw List; the mapper stores an ArrayList of Strings here and serialize iterates it as
     * List<String>, so a list passed to setTags must hold only Strings or null. Null means no tags
     * key is written, unlike an empty list, which writes [].
     */
    private List tags = null;
    private int targetId;
    private int targetType;
    private String title;
    private int type;
    private String url;

    public AppData getAppInfo() {
        return appInfo;
    }

    public int getCardId() {
        return cardId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public List getTags() {
        return tags;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAppInfo(AppData appData) {
        this.appInfo = appData;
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
}
