/*
 * Gson model for an app-list reply carrying a numeric code, a message, a "cursor" string and a
 * list of AppInfo items. It has getters only, so its values come from deserialization alone.
 */
package com.obbedex.store.services.Envelope;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obbedex.store.services.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppEnvelope {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("cursor")
    private String cursor;
    /**
     * Starts empty, so getApps returns an empty list instead of null when the reply has no "apps"
     * key.
     */
    @Expose
    @SerializedName("apps")
    private List<AppInfo> apps = new ArrayList<AppInfo>();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCursor() {
        return cursor;
    }

    public List<AppInfo> getApps() {
        return apps;
    }
}
