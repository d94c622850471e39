/*
 * Holds a list of package data, a server time and an ask_later flag, filled and read through
 * accessors by the LoganSquare mapper.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class BookedRepsonse {
    /**
     * Raw List; after parsing it holds AppData entries, or null when pkg_data is missing or not an
     * array.
     */
    private List pkgData;
    private long serverTime;
    private boolean askLater;

    public List getPkgData() {
        return pkgData;
    }

    public long getServerTime() {
        return serverTime;
    }

    public boolean getAskLater() {
        return askLater;
    }

    public void setAskLater(boolean askLater) {
        this.askLater = askLater;
    }

    public void setPkgData(List pkgData) {
        this.pkgData = pkgData;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
