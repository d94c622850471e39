/*
 * Describes one item with a label, a url and a showReddot state code that clearReddot and
 * isReddotPending work on.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UserGoodItem {
    String label;
    int showReddot;
    String url;

    /**
     * Sets the state to 1, which isReddotPending does not count as pending.
     */
    public void clearReddot() {
        showReddot = 1;
    }

    public String getLabel() {
        return label;
    }

    public int getShowReddot() {
        return showReddot;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Only the value 2 counts as pending; 0, 1 or any other value returns false.
     */
    public boolean isReddotPending() {
        return (showReddot == 2) ? true : false;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setShowReddot(int showReddot) {
        this.showReddot = showReddot;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
