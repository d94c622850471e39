/*
 * Maps UserGoodItem to and from a flat JSON object with the keys label, show_reddot and url. parse
 * visits the object's keys in order and parseField sets the matching property, ignoring the rest.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserGoodItem$$JsonObjectMapper extends JsonMapper<UserGoodItem> {
    @Override
    public UserGoodItem parse(JsonParser jsonParser) throws IOException {
        UserGoodItem instance = new UserGoodItem();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Non-object input, including JSON null, returns null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Needed so that an unknown key whose value is an object or array is skipped whole
            // before the next key is read.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(UserGoodItem instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("label".equals(fieldName)) {
            instance.setLabel(jsonParser.getValueAsString(null));
        } else if ("show_reddot".equals(fieldName)) {
            // show_reddot is kept as an int state code; a null or non-numeric value becomes 0.
            instance.setShowReddot(jsonParser.getValueAsInt());
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(UserGoodItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getLabel() != null) {
            jsonGenerator.writeStringField("label", object.getLabel());
        }
        // Always written, so the state set by clearReddot survives a write and a re-read.
        jsonGenerator.writeNumberField("show_reddot", object.getShowReddot());
        if (object.getUrl() != null) {
            jsonGenerator.writeStringField("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
