/*
 * Converts TopBarLabelData to and from JSON. Its one key, labels, is an array whose elements are
 * handed to the Banner mapper held in a static field. parse loops over the object's keys,
 * parseField builds the list, and serialize writes the list back element by element.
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

public final class TopBarLabelData$$JsonObjectMapper extends JsonMapper<TopBarLabelData> {
    /**
     * Looked up once at class load and reused for every array element.
     */
    private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);

    @Override
    public TopBarLabelData parse(JsonParser jsonParser) throws IOException {
        TopBarLabelData topBarLabelData = new TopBarLabelData();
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
            parseField(topBarLabelData, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return topBarLabelData;
    }

    @Override
    public void parseField(TopBarLabelData topBarLabelData, String fieldName, JsonParser jsonParser) throws IOException {
        if ("labels".equals(fieldName)) {
            // Only an array value builds a list. A null or any other value sets labels to null,
            // replacing the empty list the object starts with, while an absent key keeps that
            // empty list. JSON null elements become null entries in the list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Banner> arrayList = new ArrayList<>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    arrayList.add(COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser));
                }
                topBarLabelData.setLabels(arrayList);
                // Returning here stops the array case from reaching setLabels(null).
                return;
            }
            topBarLabelData.setLabels(null);
        }
    }

    @Override
    public void serialize(TopBarLabelData topBarLabelData, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<Banner> labels = topBarLabelData.getLabels();
        // A null list leaves out the key, and null entries are skipped, so a list [a, null] is
        // written as a one-element array. An empty list is written as "labels":[].
        if (labels != null) {
            jsonGenerator.writeFieldName("labels");
            jsonGenerator.writeStartArray();
            for (Banner banner : labels) {
                if (banner != null) {
                    COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(banner, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
