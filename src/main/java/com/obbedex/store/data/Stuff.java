/*
 * Holds an integer tag id and a name. Its JSON mapper fills them from "tag_id" and "name", and
 * tagId stays 0 when the key is absent.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Stuff {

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
