/*
 * Reads and writes SearchMixInfo JSON objects that have the keys "data" and "type". parse walks
 * the object and hands each value to parseField. The "data" value is passed to the converter
 * LoganSquare returns for SearchMixData, which splits its keys between SearchMixData and AppData.
 * serialize writes "data" through that converter's four-argument overload, then writes "type".
 */
package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SearchMixInfo$$JsonObjectMapper extends JsonMapper<SearchMixInfo> {

    private static TypeConverter<SearchMixData> resultWrapperTypeConverter;

    private static final TypeConverter<SearchMixData> getResultWrapperTypeConverter() {
        if (resultWrapperTypeConverter == null) {
            resultWrapperTypeConverter = LoganSquare.typeConverterFor(SearchMixData.class);
        }
        return resultWrapperTypeConverter;
    }

    @Override
    public SearchMixInfo parse(JsonParser jsonParser) throws IOException {
        SearchMixInfo instance = new SearchMixInfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object is skipped and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // After the "data" converter returns, its parse has stopped on END_OBJECT, so this
            // call does nothing there; for ignored keys it skips past object and array values.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(SearchMixInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        // The SearchMixData converter is looked up on every call. Keys other than "data" and
        // "type" are ignored.
        if ("data".equals(fieldName)) {
            instance.setData((SearchMixData) LoganSquare.typeConverterFor(SearchMixData.class).parse(jsonParser));
        } else if ("type".equals(fieldName)) {
            instance.setType(jsonParser.getValueAsString((String) null));
        }
    }

    @Override
    public void serialize(SearchMixInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getData() != null) {
            // Passes the field name "data" and true so the converter can write a named, enclosed
            // object.
            LoganSquare.typeConverterFor(SearchMixData.class).serialize(object.getData(), "data", true, jsonGenerator);
        }
        if (object.getType() != null) {
            jsonGenerator.writeStringField("type", object.getType());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
