/*
 * Holds package names under "installed_package_names"; JsonHelper fills the List field with a new
 * ArrayList of strings and drops empty entries.
 */
package com.obbedex.store.web.model;

import java.util.List;

public class InstalledPkgNamesEnvelope extends Envelope {
    @Expose
    @SerializedName("installed_package_names")
    public List<String> installedPkgNames;

    public List<String> getInstalledPkgNames() {
        return installedPkgNames;
    }

    public void setInstalledPkgNames(List<String> installedPkgNames) {
        this.installedPkgNames = installedPkgNames;
    }
}
