/*
 * Converts OpenTimelineData to and from JSON for LoganSquare over Jackson's streaming API. Its
 * only key, "timeline", is an array whose elements are each handed to the TimelineChannel mapper.
 * That mapper in turn uses the TimelineItem mapper, so one call parses or writes the whole
 * three-level tree.
 */
package com.obbedex.store.data.appDetail;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class OpenTimelineData$$JsonObjectMapper extends JsonMapper<OpenTimelineData> {
    /**
     * Resolved once and shared by parse and serialize.
     */
    private static final JsonMapper<OpenTimelineData.TimelineChannel> COM_MUMU_STORE_DATA_APPDETAIL_OPENTIMELINEDATA_TIMELINECHANNEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(OpenTimelineData.TimelineChannel.class);

    @Override
    public OpenTimelineData parse(JsonParser jsonParser) throws IOException {
        OpenTimelineData instance = new OpenTimelineData();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value is skipped and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the body of any unhandled object or array value; after "timeline" the parser
            // is already on END_ARRAY and does not move.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(OpenTimelineData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("timeline".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<OpenTimelineData.TimelineChannel> collection1 = new ArrayList<OpenTimelineData.TimelineChannel>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    OpenTimelineData.TimelineChannel instance1 = COM_MUMU_STORE_DATA_APPDETAIL_OPENTIMELINEDATA_TIMELINECHANNEL__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(instance1);
                }
                instance.setTimeline(collection1);
            } else {
                // A non-array value sets timeline to null, the same as the class default.
                instance.setTimeline(null);
            }
        }
    }

    @Override
    public void serialize(OpenTimelineData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // getTimeline returns a raw List, so every element must be a TimelineChannel; any other
        // element type fails in the loop below with a ClassCastException.
        List<OpenTimelineData.TimelineChannel> lslist = object.getTimeline();
        if (lslist != null) {
            jsonGenerator.writeFieldName("timeline");
            jsonGenerator.writeStartArray();
            for (OpenTimelineData.TimelineChannel lslistElement : lslist) {
                // Null channels are skipped.
                if (lslistElement != null) {
                    COM_MUMU_STORE_DATA_APPDETAIL_OPENTIMELINEDATA_TIMELINECHANNEL__JSONOBJECTMAPPER.serialize(lslistElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
