package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.obbedex.store.data.AppData;

import java.util.List;

/**
 * LoganSquare maps this class through RecommendSmallCard$$JsonObjectMapper. The JSON keys are the
 * snake_case names spelled there (app_info, card_id, image_url…), not these field names.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RecommendSmallCard {
    private AppData appInfo;
    private int cardId;
    private String imageUrl;
    private String name;
    /**
     * Holds the tag strings, or null when the "tags" value was not a JSON array (including JSON
     * null). A missing key also leaves it null.
     */
    private List tags = null;
    /**
     * The int fields read 0 when their key is absent, so 0 cannot be told apart from "not sent".
     */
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

    public void setCardId(int i) {
        this.cardId = i;
    }

    public void setImageUrl(String str) {
        this.imageUrl = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setTags(List list) {
        this.tags = list;
    }

    public void setTargetId(int i) {
        this.targetId = i;
    }

    public void setTargetType(int i) {
        this.targetType = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setUrl(String str) {
        this.url = str;
    }
}
