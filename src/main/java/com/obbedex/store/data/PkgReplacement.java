/*
 * Holds an AppData, a wash image string and a PkgData behind plain getters and setters. The JSON
 * mapper reads and writes only appData and washImage, so pkgData is never filled from JSON and
 * does not survive a serialize and parse round trip.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class PkgReplacement {

    private AppData appData;
    private String washImage;
    private PkgData pkgData;

    public AppData getAppData() {
        return appData;
    }
    public String getWashImage() {
        return washImage;
    }
    public PkgData getPkgData() {
        return pkgData;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }
    public void setWashImage(String washImage) {
        this.washImage = washImage;
    }
    public void setPkgData(PkgData pkgData) {
        this.pkgData = pkgData;
    }
}
