/*
 * Plain holder for a numeric tag id and a name, filled and read by its JSON mapper through these
 * accessors.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Category {

	int tagId;
	String name;
	
	public int getTagId(){
		return tagId;
	}
	
	public String getName(){
		return name;
	}
	
	public void setTagId(int tagId){
		this.tagId = tagId;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
}
