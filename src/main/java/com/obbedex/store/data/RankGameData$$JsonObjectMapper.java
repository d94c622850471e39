/*
 * Converts RankGameData to and from JSON: parse accepts only an object and dispatches each key to
 * parseField, which fills the rank name, the rank type id and the app_list array. AppData elements
 * are parsed and written through the TypeConverter that LoganSquare has registered for AppData,
 * one element at a time, and unknown keys are skipped.
 */
package com.obbedex.store.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RankGameData$$JsonObjectMapper extends JsonMapper<RankGameData> {
    private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

    private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
        if (com_obbedex_store_data_AppData_type_converter == null) {
            com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
        }
        return com_obbedex_store_data_AppData_type_converter;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public RankGameData parse(JsonParser jp) throws IOException {
        RankGameData instance = new RankGameData();
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            jp.skipChildren();
        }
        return instance;
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void parseField(RankGameData instance, String fieldName, JsonParser jp) throws IOException {
        if ("app_list".equals(fieldName)) {
            // A non-array app_list, such as null, sets the list to null; otherwise each element
            // token is passed to the converter in order.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<AppData> collection = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(LoganSquare.typeConverterFor(AppData.class).parse(jp));
                }
                instance.setAppList(collection);
                return;
            }
            instance.setAppList(null);
        } else if ("rank_name".equals(fieldName)) {
            instance.setRankName(jp.getValueAsString(null));
        } else if ("rank_type_id".equals(fieldName)) {
            // An id that cannot be converted to an int becomes 0.
            instance.setRankTypeId(jp.getValueAsInt());
        }
    }

    @Override // com.bluelinelabs.logansquare.JsonMapper
    public void serialize(RankGameData object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        List<AppData> appList = object.getAppList();
        // Without a list the app_list key is left out entirely; an empty list writes [].
        if (appList != null) {
            jgen.writeFieldName("app_list");
            jgen.writeStartArray();
            for (AppData appData : appList) {
                if (appData != null) {
                    // Array elements carry no key, so the converter gets a null field name and
                    // false and writes the bare value; null elements are skipped, so [a, null, b]
                    // serializes as two entries.
                    LoganSquare.typeConverterFor(AppData.class).serialize(appData, null, false, jgen);
                }
            }
            jgen.writeEndArray();
        }
        if (object.getRankName() != null) {
            jgen.writeStringField("rank_name", object.getRankName());
        }
        // rank_type_id is always written, 0 included.
        jgen.writeNumberField("rank_type_id", object.getRankTypeId());
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
