package com.obbedex.store.data.appDetail;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Maps one TimelineItem. It has no nested mappers.
 */
public final class OpenTimelineData$TimelineItem$$JsonObjectMapper extends JsonMapper<OpenTimelineData.TimelineItem> {
    @Override
    public OpenTimelineData.TimelineItem parse(JsonParser jsonParser) throws IOException {
        OpenTimelineData.TimelineItem instance = new OpenTimelineData.TimelineItem();
        if (jsonParser.t() == null) {
            jsonParser.d0();
        }
        // Non-object values yield null, and the channel mapper keeps that null in appList.
        if (jsonParser.t() != JsonToken.START_OBJECT) {
            jsonParser.e0();
            return null;
        }
        while (jsonParser.d0() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.n();
            jsonParser.d0();
            parseField(instance, fieldName, jsonParser);
            jsonParser.e0();
        }
        return instance;
    }

    @Override
    public void parseField(OpenTimelineData.TimelineItem instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unlisted keys are ignored, and each field keeps its default, such as -1 for app_id.
        if ("app_id".equals(fieldName)) {
            instance.setAppId(jsonParser.W());
        } else if ("chn_id".equals(fieldName)) {
            instance.setChnId(jsonParser.W());
        } else if ("description".equals(fieldName)) {
            instance.setDescription(jsonParser.getValueAsString(null));
        } else if ("is_server_open".equals(fieldName)) {
            instance.setServerOpen(jsonParser.N());
        } else if ("time_type".equals(fieldName)) {
            instance.setTimeType(jsonParser.W());
        } else if ("valid_time".equals(fieldName)) {
            // valid_time goes into a long field, while the other numeric keys go into ints.
            instance.setValidTime(jsonParser.Y());
        }
    }

    @Override
    public void serialize(OpenTimelineData.TimelineItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c0();
        }
        // Every number and the boolean are always written, defaults included, so a missing app_id
        // comes back as -1.
        jsonGenerator.writeNumberField("app_id", object.getAppId());
        jsonGenerator.writeNumberField("chn_id", object.getChnId());
        // description is the only optional key here. Null omits it.
        if (object.getDescription() != null) {
            jsonGenerator.writeStringField("description", object.getDescription());
        }
        jsonGenerator.writeBooleanField("is_server_open", object.isServerOpen());
        jsonGenerator.writeNumberField("time_type", object.getTimeType());
        jsonGenerator.writeNumberField("valid_time", object.getValidTime());
        if (writeStartAndEnd) {
            jsonGenerator.w();
        }
    }
}
