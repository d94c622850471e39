/*
 * Holds a group of cards with its id, type and two names, filled and read by
 * CardGroupData$$JsonObjectMapper, plus a pageKey that the mapper neither reads nor writes.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class CardGroupData {
    /**
     * Starts empty rather than null, but parsing "cards": null or calling setCards(null) can leave
     * it null, which hasCards allows for.
     */
    List cards = new ArrayList();
    int cardGroupId;
    String foreignName;
    String name;
    int type;

    public int getCardGroupId() {
        return this.cardGroupId;
    }

    public List getCards() {
        return this.cards;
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

    /**
     * True only for a non-null, non-empty list: null gives false, an empty list gives false, one
     * card gives true.
     */
    public boolean hasCards() {
        if (this.cards == null) {
            return false;
        }
        return !this.cards.isEmpty();
    }

    public void setCardGroupId(int cardGroupId) {
        this.cardGroupId = cardGroupId;
    }

    /**
     * Stores the given list by reference, null included.
     */
    public void setCards(List cards) {
        this.cards = cards;
    }

    /**
     * The paging key of the last page folded into this group by the older home feed; not part of
     * the JSON.
     */
    String pageKey;

    public String getPageKey() {
        return this.pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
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
