/*
 * Maps one OpenTimelineData.TimelineChannel to and from JSON: a "chn_id" integer and an "app_list"
 * array of TimelineItem objects, which are delegated to the item mapper. parse walks the object's
 * keys and passes each value to parseField. serialize always writes chn_id and writes app_list
 * only when the list is non-null.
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

public final class OpenTimelineData$TimelineChannel$$JsonObjectMapper extends JsonMapper<OpenTimelineData.TimelineChannel> {
    private static final JsonMapper<OpenTimelineData.TimelineItem> COM_MUMU_STORE_DATA_APPDETAIL_OPENTIMELINEDATA_TIMELINEITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(OpenTimelineData.TimelineItem.class);

    @Override
    public OpenTimelineData.TimelineChannel parse(JsonParser jsonParser) throws IOException {
        OpenTimelineData.TimelineChannel instance = new OpenTimelineData.TimelineChannel();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // The OpenTimelineData mapper calls this for each array element. A non-object element such
        // as null returns null, and that caller still adds it to its list.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Moves the parser past any unhandled nested value so the next step reaches the next
            // key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(OpenTimelineData.TimelineChannel instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("chn_id".equals(fieldName)) {
            // A missing key keeps the class default of -1, while a present but non-numeric value
            // gives 0 from getValueAsInt.
            instance.setChnId(jsonParser.getValueAsInt());
        } else if ("app_list".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<OpenTimelineData.TimelineItem> collection1 = new ArrayList<OpenTimelineData.TimelineItem>();
                // Each item mapper call ends on that item's END_OBJECT, so nextToken moves to the
                // next element or to the closing bracket.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    OpenTimelineData.TimelineItem instance1 = COM_MUMU_STORE_DATA_APPDETAIL_OPENTIMELINEDATA_TIMELINEITEM__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(instance1);
                }
                instance.setAppList(collection1);
            } else {
                // A non-array value stores null.
                instance.setAppList(null);
            }
        }
    }

    @Override
    public void serialize(OpenTimelineData.TimelineChannel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Written even when never set, in which case the value is -1.
        jsonGenerator.writeNumberField("chn_id", object.getChnId());
        List<OpenTimelineData.TimelineItem> lslist = object.getAppList();
        if (lslist != null) {
            jsonGenerator.writeFieldName("app_list");
            jsonGenerator.writeStartArray();
            for (OpenTimelineData.TimelineItem lslistElement : lslist) {
                // Null items are dropped from the written array.
                if (lslistElement != null) {
                    COM_MUMU_STORE_DATA_APPDETAIL_OPENTIMELINEDATA_TIMELINEITEM__JSONOBJECTMAPPER.serialize(lslistElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
