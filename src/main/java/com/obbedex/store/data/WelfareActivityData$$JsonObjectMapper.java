/*
 * Reads and writes a WelfareActivityData as a JSON object with title and foreign_title strings and
 * an activities_info array of Activity objects. parseField reads the strings directly and builds
 * the array element by element through the Activity mapper, which advances the same parser.
 * serialize writes the array, then foreign_title, then title, and leaves out null values.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class WelfareActivityData$$JsonObjectMapper extends JsonMapper<WelfareActivityData> {

    /**
     * Shared Activity mapper, looked up once when the class loads.
     */
    private static final JsonMapper<Activity> ACTIVITY_MAPPER = LoganSquare.mapperFor(Activity.class);

    @Override
    public WelfareActivityData parse(JsonParser jsonParser) throws IOException {
        WelfareActivityData instance = new WelfareActivityData();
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
            // Skips any unread nested value of an unknown key; after the array branch the parser
            // sits on END_ARRAY, so this does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WelfareActivityData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("activities_info".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Activity> collection = new ArrayList<Activity>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element is parsed from its first token; an element that is null or not
                    // an object adds a null entry, so [{...}, null] gives a list of size 2.
                    collection.add(ACTIVITY_MAPPER.parse(jsonParser));
                }
                instance.setActivitiesInfo(collection);
            } else {
                // Any non-array value, including null, replaces the list with null rather than an
                // empty list.
                instance.setActivitiesInfo(null);
            }
        } else if ("foreign_title".equals(fieldName)) {
            instance.setForeignTitle(jsonParser.getValueAsString(null));
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WelfareActivityData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<Activity> lslist_activities_info = object.getActivitiesInfo();
        if (lslist_activities_info != null) {
            jsonGenerator.writeFieldName("activities_info");
            jsonGenerator.writeStartArray();
            for (Activity _item : lslist_activities_info) {
                // Null entries are skipped, so that list of size 2 is written back as an array of
                // one object.
                if (_item != null) {
                    ACTIVITY_MAPPER.serialize(_item, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getForeignTitle() != null) {
            jsonGenerator.writeStringField("foreign_title", object.getForeignTitle());
        }
        if (object.getTitle() != null) {
            jsonGenerator.writeStringField("title", object.getTitle());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
