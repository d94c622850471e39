/*
 * Converts UserProfile objects to and from JSON under the keys mAccount, user_id,
 * platform_user_id, ticket and token. parse loops over the object's keys, and parseField sets each
 * property. The account is read and written through its package-private field rather than its
 * accessors, while the other properties go through accessors. serialize writes the same keys back.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserProfile$$JsonObjectMapper extends JsonMapper<UserProfile> {
    @Override
    public UserProfile parse(JsonParser jsonParser) throws IOException {
        UserProfile userProfile = new UserProfile();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(userProfile, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return userProfile;
    }

    @Override
    public void parseField(UserProfile userProfile, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys match case-sensitively, so the account is read only from the key mAccount. A JSON
        // null string value sets null, replacing the empty-string default. platform_user_id
        // becomes 0 if it can't be read as an int.
        if ("mAccount".equals(fieldName)) {
            userProfile.account = jsonParser.getValueAsString(null);
        } else if ("user_id".equals(fieldName)) {
            userProfile.setUserId(jsonParser.getValueAsString(null));
        } else if ("platform_user_id".equals(fieldName)) {
            userProfile.setPlatformUserId(jsonParser.getValueAsInt());
        } else if ("ticket".equals(fieldName)) {
            userProfile.setTicket(jsonParser.getValueAsString(null));
        } else if ("token".equals(fieldName)) {
            userProfile.setToken(jsonParser.getValueAsString(null));
        }
    }

    /**
     * The three strings that default to "" are written as "" when unset. A null account is left
     * out, and platform_user_id is always written. So new UserProfile() gives
     * {"user_id":"","platform_user_id":0,"ticket":"","token":""}.
     */
    @Override
    public void serialize(UserProfile userProfile, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        String account = userProfile.account;
        if (account != null) {
            jsonGenerator.writeStringField("mAccount", account);
        }
        if (userProfile.getUserId() != null) {
            jsonGenerator.writeStringField("user_id", userProfile.getUserId());
        }
        jsonGenerator.writeNumberField("platform_user_id", userProfile.getPlatformUserId());
        if (userProfile.getTicket() != null) {
            jsonGenerator.writeStringField("ticket", userProfile.getTicket());
        }
        if (userProfile.getToken() != null) {
            jsonGenerator.writeStringField("token", userProfile.getToken());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
