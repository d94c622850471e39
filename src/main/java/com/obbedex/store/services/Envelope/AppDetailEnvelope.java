/*
 * Gson model for an app-detail reply: the JSON key "msg" fills message and the "app" object is
 * parsed into an AppDetailInfo, and both are read through getters only.
 */
package com.obbedex.store.services.Envelope;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obbedex.store.services.bean.AppDetailInfo;

public class AppDetailEnvelope {
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("app")
    private AppDetailInfo app;

    public String getMessage() {
        return message;
    }

    public AppDetailInfo getApp() {
        return app;
    }
}
