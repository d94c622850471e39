/*
 * Maps UserVipItem to and from a JSON object with the string keys label and url. parse loops over
 * the object's keys, and parseField copies the two it knows and skips the others.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserVipItem$$JsonObjectMapper extends JsonMapper<UserVipItem> {
    @Override
    public UserVipItem parse(JsonParser jsonParser) throws IOException {
        UserVipItem instance = new UserVipItem();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // UserVipInfo's mapper calls this for each items element; a null or other non-object
        // element returns null here.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any nested value under an unknown key so the loop stays on key boundaries.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(UserVipItem instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("label".equals(fieldName)) {
            instance.setLabel(jsonParser.getValueAsString(null));
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(UserVipItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null strings are left out, so an item with neither field is written as an empty object.
        if (object.getLabel() != null) {
            jsonGenerator.writeStringField("label", object.getLabel());
        }
        if (object.getUrl() != null) {
            jsonGenerator.writeStringField("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
