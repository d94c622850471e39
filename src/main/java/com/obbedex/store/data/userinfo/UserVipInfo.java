/*
 * Holds VIP data: the level number, a name, a url, a next-level distance kept as a string, and a
 * list of UserVipItem entries, all mapped to JSON by LoganSquare.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UserVipInfo {
    String nextLevelDistance;
    /**
     * A raw List that its mapper fills with UserVipItem elements, possibly null ones; it is null
     * when the items key is missing or is not an array.
     */
    List items;
    int level;    
    String name;
    String url;

    public String getNextLevelDistance() {
        return nextLevelDistance;
    }

    public List getItems() {
        return items;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setNextLevelDistance(String distance) {
        nextLevelDistance = distance;
    }
    
    public void setItems(List items) {
        this.items = items;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    
}
