/*
 * Holds one topic's data. Its JSON mapper fills the fields from snake_case keys, including a list
 * of nested Subjects.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Subject {


	/**
	 * Its mapper fills this raw list with AppData items, or sets it to null when "app_list" is not
	 * an array.
	 */
	List appList;

	private String intro;

	/**
	 * Stays 0 when "topic_id" is missing or its value is not numeric.
	 */
	private int topicId;

	private String image;

	private String topicName;

	private String shortImage;


    /**
     * Its mapper fills this raw list with Subject items, which can include null entries for array
     * elements that were not objects.
     */
    List recommendTopics;

	public List getAppList() {
		return appList;
	}

	public String getIntro() {
		return intro;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getImage() {
		return image;
	}

	public String getTopicName() {
		return topicName;
	}

	public String getShortImage() {
		return shortImage;
	}

	public List getRecommendTopics() {
		return recommendTopics;
	}

	public void setAppList(List appList) {
		this.appList = appList;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public void setShortImage(String shortImage) {
		this.shortImage = shortImage;
	}

	public void setRecommendTopics(List recommendTopics) {
		this.recommendTopics = recommendTopics;
	}
}
