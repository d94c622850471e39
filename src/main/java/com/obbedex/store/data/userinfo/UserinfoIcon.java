/*
 * Holds one red-dot value that defaults to 1. isShowReddotChanged is true for any other value, so
 * a parsed 0 counts as changed.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy= JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UserinfoIcon {
    int showReddot = 1;
    public int getShowReddot() {
        return showReddot;
    }

    public boolean isShowReddotChanged(){
        return showReddot != 1;
    }

    public void setShowReddot(int showReddot){
        this.showReddot = showReddot;
    }
}
