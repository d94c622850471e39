/*
 * Holds one topic: its id, name, image links and description, the apps it lists and further topics
 * recommended alongside it. Each is bound to a snake_case JSON key that the Subject mapper reads
 * and writes. The setters store the given list references as they are, so later changes the caller
 * makes to a list show up in the Subject.
 */
package com.obbedex.vending.data;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Subject {
    @JsonField(name = "topic_id")
    private int topicId;
    @JsonField(name = "topic_name")
    private String topicName;
    /**
     * Stays null when the JSON omits the key or gives a non-array value; only an actual array
     * produces a list.
     */
    @JsonField(name = "app_list")
    List<AppData2> appList;
    @JsonField(name = "image")
    private String image; // 专题大图
    @JsonField(name = "short_image")
    private String shortImage; // 专题小图
    @JsonField(name = "intro")
    private String intro; // 专题描述
    /**
     * Elements are Subjects themselves and can be null when the JSON held a non-object entry; the
     * mapper skips null entries when writing.
     */
    @JsonField(name = "recommend_topics")
    List<Subject> recommendTopics;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public List<AppData2> getAppList() {
        return appList;
    }

    public void setAppList(List<AppData2> appList) {
        this.appList = appList;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShortImage() {
        return shortImage;
    }

    public void setShortImage(String shortImage) {
        this.shortImage = shortImage;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public List<Subject> getRecommendTopics() {
        return recommendTopics;
    }

    public void setRecommendTopics(List<Subject> recommendTopics) {
        this.recommendTopics = recommendTopics;
    }
}
