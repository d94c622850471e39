/*
 * Converts Activity objects to and from JSON objects with a streaming Jackson parser and
 * generator. parse walks one object's fields and hands each to parseField, which maps the JSON
 * keys onto setters. serialize writes the same keys back, with activity_id mapped to id and url
 * mapped to linkUrl.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Activity$$JsonObjectMapper extends JsonMapper<Activity> {

    @Override
    public Activity parse(JsonParser jsonParser) throws IOException {
        Activity instance = new Activity();
        // A fresh parser has no current token yet; advancing lets parse start either on a new
        // stream or at an object the parser is already positioned on.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as a JSON null or an array, is skipped whole and
        // yields null rather than an Activity.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name onto its value before parseField reads it.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // If the value was an object or array, for instance under an unknown key, this skips
            // past its end so the loop resumes at the next field name; for scalar values it does
            // nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Activity instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown keys fall through every branch and are ignored. getValueAsString(null) gives
        // null for a JSON null, and getValueAsInt gives 0 when the value can't be read as a
        // number.
        if ("image_url".equals(fieldName)) {
            instance.setImageUrl(jsonParser.getValueAsString(null));
        } else if ("activity_id".equals(fieldName)) {
            instance.setId(jsonParser.getValueAsInt());
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.getValueAsString(null));
        } else if ("url".equals(fieldName)) {
            instance.setLinkUrl(jsonParser.getValueAsString(null));
        } else if ("style".equals(fieldName)) {
            instance.setStyle(jsonParser.getValueAsInt());
        } else if ("cover".equals(fieldName)) {
            instance.setCover(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Activity object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null strings are left out rather than written as JSON null, while the int fields are
        // always written, so an unset id appears as 0.
        if (object.getImageUrl() != null) {
            jsonGenerator.writeStringField("image_url", object.getImageUrl());
        }
        jsonGenerator.writeNumberField("activity_id", object.getId());
        if (object.getTitle() != null) {
            jsonGenerator.writeStringField("title", object.getTitle());
        }
        if (object.getLinkUrl() != null) {
            jsonGenerator.writeStringField("url", object.getLinkUrl());
        }
        jsonGenerator.writeNumberField("style", object.getStyle());
        if (object.getCover() != null) {
            jsonGenerator.writeStringField("cover", object.getCover());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
