/*
 * Holds one app entry: a download address, package name, title, intro text, a version code and a
 * force-update version. Its mapper fills it through the setters. No setter checks its input, so
 * strings stay null and ints stay 0 until set.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class SystemAppInfo {

    /**
     * These package-private fields, together with their accessors, are picked up under the
     * NONPRIVATE_FIELDS_AND_ACCESSORS policy. The mapper in this package reads and writes them
     * only through the accessors.
     */
    String downloadUrl;
    int forceUpdateVersion;
    String intro;
    String pkgName;
    String title;
    int versionCode;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public String getIntro() {
        return intro;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTitle() {
        return title;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setForceUpdateVersion(int forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
