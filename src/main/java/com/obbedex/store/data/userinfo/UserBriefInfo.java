/*
 * Wraps a single UserinfoIcon, which its LoganSquare mapper reads and writes as the JSON key
 * user_info_icon.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class UserBriefInfo {
    UserinfoIcon icon;

    public UserinfoIcon getIcon() {
        return icon;
    }

    public void setIcon(UserinfoIcon icon) {
        this.icon = icon;
    }
}
