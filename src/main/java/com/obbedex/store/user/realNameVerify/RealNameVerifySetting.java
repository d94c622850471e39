/*
 * Holds the verify setting read from JSON: a numeric code, a list of country entries, a message
 * and a service link. The @JsonObject annotations register both this class and the nested
 * VerifyCountry with LoganSquare, whose mappers fill them through the setters.
 */
package com.obbedex.store.user.realNameVerify;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class RealNameVerifySetting {

    private int code;

    /**
     * Null when the JSON lacks the key or its value is not an array; it can also hold null
     * entries.
     */
    private List<RealNameVerifySetting.VerifyCountry> countries;

    /**
     * Read from the JSON key msg.
     */
    private String message;

    /**
     * Read from the JSON key service_link.
     */
    private String serviceLink;


    /**
     * Static, so its mapper can create it with new and no outer instance.
     */
    @JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
    public static class VerifyCountry {

        private String name;

        private int code;

        public int getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    public int getCode() {
        return code;
    }

    public List<VerifyCountry> getCountries() {
        return countries;
    }

    public String getMessage() {
        return message;
    }

    public String getServiceLink() {
        return serviceLink;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountries(List<VerifyCountry> countries) {
        this.countries = countries;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setServiceLink(String serviceLink) {
        this.serviceLink = serviceLink;
    }
}
