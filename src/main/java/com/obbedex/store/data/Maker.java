/*
 * Holds a tag id and a name, which the Maker mapper fills from the tag_id and name keys.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Maker {
    int tagId;
    String name;

    public int getTagId() {
        return tagId;
    }

    public String getName() {
        return name;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
