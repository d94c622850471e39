/*
 * Maps one OpenTimelineData.TimelineItem to and from JSON using flat scalar keys only, so it needs
 * no nested mappers. parse walks the object's keys and passes each value to parseField, which
 * picks the Jackson conversion that matches each setter's type. serialize writes every key back,
 * leaving out description only when it is null.
 */
package com.obbedex.store.data.appDetail;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class OpenTimelineData$TimelineItem$$JsonObjectMapper extends JsonMapper<OpenTimelineData.TimelineItem> {
    @Override
    public OpenTimelineData.TimelineItem parse(JsonParser jsonParser) throws IOException {
        OpenTimelineData.TimelineItem instance = new OpenTimelineData.TimelineItem();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value is skipped and yields null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips nested objects or arrays under keys this mapper does not handle.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(OpenTimelineData.TimelineItem instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("app_id".equals(fieldName)) {
            instance.setAppId(jsonParser.getValueAsInt());
        } else if ("chn_id".equals(fieldName)) {
            instance.setChnId(jsonParser.getValueAsInt());
        } else if ("description".equals(fieldName)) {
            instance.setDescription(jsonParser.getValueAsString(null));
        } else if ("is_server_open".equals(fieldName)) {
            // getValueAsBoolean gives false for values it cannot read as a boolean, which matches
            // the class default.
            instance.setServerOpen(jsonParser.getValueAsBoolean());
        } else if ("time_type".equals(fieldName)) {
            instance.setTimeType(jsonParser.getValueAsInt());
        } else if ("valid_time".equals(fieldName)) {
            // Read as a long because the field is a long; an int read would lose values beyond the
            // int range.
            instance.setValidTime(jsonParser.getValueAsLong());
        }
    }

    @Override
    public void serialize(OpenTimelineData.TimelineItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("app_id", object.getAppId());
        jsonGenerator.writeNumberField("chn_id", object.getChnId());
        if (object.getDescription() != null) {
            jsonGenerator.writeStringField("description", object.getDescription());
        }
        // The JSON key is_server_open maps to the isServerOpen getter and the setServerOpen
        // setter.
        jsonGenerator.writeBooleanField("is_server_open", object.isServerOpen());
        jsonGenerator.writeNumberField("time_type", object.getTimeType());
        // Numeric fields are written unconditionally, so an item parsed without valid_time is
        // written back with -1.
        jsonGenerator.writeNumberField("valid_time", object.getValidTime());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
