package com.obbedex.store.data;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One web cookie from account/get_web_token: the URL it is set for, its value, domain and the whole cookie line.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Cookie {
    private String url;
    private String value;
    private String domain;
    private String all;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }
}
