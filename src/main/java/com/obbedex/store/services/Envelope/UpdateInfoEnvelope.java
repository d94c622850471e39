/*
 * Holds a package name and a version code set once by the constructor. Under Gson the fields carry
 * the JSON keys pkg_name and version_code, and only the package name has a getter.
 */
package com.obbedex.store.services.Envelope;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateInfoEnvelope {
    @Expose
    @SerializedName("pkg_name")
    private String packageName;
    @Expose
    @SerializedName("version_code")
    private Integer versionCode;

    public UpdateInfoEnvelope(String packageName, Integer versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }
}
