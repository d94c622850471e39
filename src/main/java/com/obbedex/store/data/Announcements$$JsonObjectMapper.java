/*
 * Reads and writes Announcements as JSON objects through a Jackson streaming parser and generator.
 * parse checks that the input starts an object, then feeds each key/value pair to parseField,
 * which matches the snake_case key to the corresponding setter. serialize emits the same seven
 * keys, so output written here parses back to the same field values.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Announcements$$JsonObjectMapper extends JsonMapper<Announcements> {
    @Override
    public Announcements parse(JsonParser jsonParser) throws IOException {
        Announcements instance = new Announcements();
        // Advances only when the parser hasn't been moved yet, so this works both on a new stream
        // and mid-stream.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Non-object input, for example a JSON null, returns null after skipping the value and any
        // children.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }

        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            parseField(instance, fieldName, jsonParser);
            // Skips a nested object or array value, such as one under an unrecognised key, so the
            // next nextToken lands on a field name or the closing brace.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Announcements instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Keys matching no branch are ignored; a null or non-numeric value for an int field
        // becomes 0.
        if ("article_id".equals(fieldName)) {
            instance.setArticleId(jsonParser.getValueAsInt());
        } else if ("display_order".equals(fieldName)) {
            instance.setDisplayOrder(jsonParser.getValueAsInt());
        } else if ("announcement_id".equals(fieldName)) {
            instance.setAnnouncementId(jsonParser.getValueAsInt());
        } else if ("browser_location".equals(fieldName)) {
            instance.setBrowserLocation(jsonParser.getValueAsInt());
        } else if ("mobile_url".equals(fieldName)) {
            instance.setMobileUrl(jsonParser.getValueAsString(null));
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.getValueAsString(null));
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(Announcements object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }


        // The four ints are written unconditionally, so a default object serializes as zeros for
        // article_id, display_order, announcement_id and browser_location.
        jsonGenerator.writeNumberField("article_id", object.getArticleId());
        jsonGenerator.writeNumberField("display_order", object.getDisplayOrder());
        jsonGenerator.writeNumberField("announcement_id", object.getAnnouncementId());
        jsonGenerator.writeNumberField("browser_location", object.getBrowserLocation());
        // Null strings are skipped entirely; parse then leaves those fields null, which matches
        // the serialized object.
        if (object.getMobileUrl() != null) {
            jsonGenerator.writeStringField("mobile_url", object.getMobileUrl());
        }
        if (object.getTitle() != null) {
            jsonGenerator.writeStringField("title", object.getTitle());
        }
        if (object.getUrl() != null) {
            jsonGenerator.writeStringField("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
