/*
 * Holds a card group's id, type and two names, the same scalar fields CardGroupData carries but
 * with no card list. CardGroupTabData$$JsonObjectMapper reads and writes them through the
 * accessors.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class CardGroupTabData {
    int cardGroupId;
    /**
     * Null until set, and the mapper leaves foreign_name out of its output while it is null.
     */
    String foreignName;
    String name;
    int type;

    public int getCardGroupId() {
        return this.cardGroupId;
    }

    public String getForeignName() {
        return this.foreignName;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public void setCardGroupId(int cardGroupId) {
        this.cardGroupId = cardGroupId;
    }

    public void setForeignName(String foreignName) {
        this.foreignName = foreignName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }
}
