/*
 * Maps UserVipInfo to and from JSON, including the items array, whose elements the mapper
 * LoganSquare supplies for UserVipItem parses and writes one at a time. parse hands each key to
 * parseField, which fills the strings, the int level and the list. serialize writes them back,
 * leaving out null strings and a null list.
 */
package com.obbedex.store.data.userinfo;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class UserVipInfo$$JsonObjectMapper extends JsonMapper<UserVipInfo> {
    private static final JsonMapper<UserVipItem> USER_VIP_ITEM_MAPPER = LoganSquare.mapperFor(UserVipItem.class);

    @Override
    public UserVipInfo parse(JsonParser jsonParser) throws IOException {
        UserVipInfo instance = new UserVipInfo();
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
            parseField(instance, fieldName, jsonParser);
            // Skips an unread object or array; after items the parser already sits on the array's
            // end, so nothing more is skipped.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(UserVipInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("next_level_distance".equals(fieldName)) {
            instance.setNextLevelDistance(jsonParser.getValueAsString(null));
        } else if ("items".equals(fieldName)) {
            // Only a real array builds a list; a JSON null or any other value sets items to null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List collection = new ArrayList();
                // Each nextToken moves onto the next element, and the element mapper consumes it
                // up to its closing brace, so the loop stops on the array's closing bracket.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // A non-object element, such as null, is added as a null entry, so the list
                    // can hold nulls; an empty array gives an empty list.
                    collection.add((UserVipItem) USER_VIP_ITEM_MAPPER.parse(jsonParser));
                }
                instance.setItems(collection);
            } else {
                instance.setItems(null);
            }
        } else if ("level".equals(fieldName)) {
            instance.setLevel(jsonParser.getValueAsInt());
        } else if ("name".equals(fieldName)) {
            instance.setName(jsonParser.getValueAsString(null));
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(UserVipInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getNextLevelDistance() != null) {
            jsonGenerator.writeStringField("next_level_distance", object.getNextLevelDistance());
        }
        // An empty list is still written, as an empty array.
        List list = object.getItems();
        if (list != null) {
            jsonGenerator.writeFieldName("items");
            jsonGenerator.writeStartArray();
            for (UserVipItem element : (List<UserVipItem>) list) {
                // Null entries are dropped, so a list parsed from [null, {...}] is written back
                // with one element.
                if (element != null) {
                    USER_VIP_ITEM_MAPPER.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        // level is written even when it is 0.
        jsonGenerator.writeNumberField("level", object.getLevel());
        if (object.getName() != null) {
            jsonGenerator.writeStringField("name", object.getName());
        }
        if (object.getUrl() != null) {
            jsonGenerator.writeStringField("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
