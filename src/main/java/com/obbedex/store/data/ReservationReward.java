/*
 * Holds one reservation reward, with a count, an icon string, a text and an int reached flag,
 * behind the accessors its JSON mapper calls.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ReservationReward {
    private int count;

    private String icon;

    private int reachedFlag;

    private String text;

    public int getCount() {
        return this.count;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Only the value 1 counts as reached; 0, 2 or any other value returns false.
     */
    public boolean isReached() {
        return this.reachedFlag == 1;
    }

    public int getReachedFlag() {
        return this.reachedFlag;
    }

    public String getText() {
        return this.text;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setReachedFlag(int reachedFlag) {
        this.reachedFlag = reachedFlag;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Debug text listing all four fields; a null icon or text prints as null.
     */
    @Override
    public String toString() {
        return "Response{s_reached = '" + this.reachedFlag + '\'' + ",icon = '" + this.icon + '\'' + ",count = '" + this.count + '\'' + ",text = '" + this.text + '\'' + "}";
    }
}
