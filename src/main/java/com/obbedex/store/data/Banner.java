/*
 * Holds one banner entry: text fields, URLs, a string tag list, a target and target type, an
 * attached AppData and a video URL, with accessors used by the LoganSquare mapper. Fields are
 * package-private so the mapper in this package can reach targetType directly.
 */
package com.obbedex.store.data;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Banner {

    String title;
    String comment;
    String description;
    String url;
    String webUrl;
    String imageUrl;
    int target;
    ArrayList tags;
    /**
     * Starts as an empty AppData so getAppInfoId reads an app id unless setAppInfo(null) was
     * called.
     */
    AppData appInfo = new AppData();
    int targetType;
    /**
     * Stored by setType but not read by getType, which derives its result from videoUrl alone.
     */
    int type = 0;
    String videoUrl;

    public AppData getAppInfo() {
        return appInfo;
    }

    /**
     * Returns the attached app's id, or -1 only when appInfo has been set to null.
     */
    public int getAppInfoId() {
        if (appInfo != null) {
            return appInfo.getAppId();
        }
        return -1;
    }

    public String getComment() {
        return comment;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList getTags() {
        return tags;
    }

    public int getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    // 1 when a video is attached, otherwise 0
    public int getType() {
        // TextUtils.isEmpty treats both null and "" as empty.
        return TextUtils.isEmpty(getVideoUrl()) ? 0 : 1;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setAppInfo(AppData appInfo) {
        this.appInfo = appInfo;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    public void setTarget(int target) {
        this.target = target;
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

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
