/*
 * Models a notification: an action name plus a Message carrying title, content, package and
 * app-name strings. Both classes carry the LoganSquare annotation and each has its own mapper.
 * @SerializedName gives Gson the same JSON keys the mappers use.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.SerializedName;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class DeviceMsgNotification {
    /**
     * Every new instance starts with "notify", including ones built by parse before any key is
     * read.
     */
    private String action = "notify";
    private Message params;

    public String getAction() {
        return action;
    }

    public Message getParams() {
        return params;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParams(Message message) {
        params = message;
    }

    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
    public static class Message {

        private String title;
        private String content;
        /**
         * "package" is a Java keyword, so the field is named packageName and Gson maps the key
         * here.
         */
        @SerializedName("package")
        private String packageName;
        /**
         * Maps the snake_case key "app_name" for Gson.
         */
        @SerializedName("app_name")
        private String appName;

        public String getAppName() {
            return appName;
        }

        public String getContent() {
            return content;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTitle() {
            return title;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
