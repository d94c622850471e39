package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import result.ResultWrapper;

public final class SearchMixInfo$$JsonObjectMapper extends JsonMapper<SearchMixInfo> {

    private static TypeConverter<ResultWrapper> resultWrapperTypeConverter;

    private static final TypeConverter<ResultWrapper> getResultWrapperTypeConverter() {
        if (resultWrapperTypeConverter == null) {
            resultWrapperTypeConverter = LoganSquare.typeConverterFor(ResultWrapper.class);
        }
        return resultWrapperTypeConverter;
    }

    @Override
    public SearchMixInfo parse(JsonParser jsonParser) throws IOException {
        SearchMixInfo instance = new SearchMixInfo();
        if (jsonParser.t() == null) {
            jsonParser.d0();
        }
        // Input that is not an object yields null.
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
    public void parseField(SearchMixInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        // The ResultWrapper converter is looked up on every call. Keys other than "data" and
        // "type" are ignored.
        if ("data".equals(fieldName)) {
            instance.setData((ResultWrapper) LoganSquare.typeConverterFor(ResultWrapper.class).parse(jsonParser));
        } else if ("type".equals(fieldName)) {
            instance.setType(jsonParser.getValueAsString((String) null));
        }
    }

    /**
     * Null fields are omitted, not written as JSON null.
     */
    @Override
    public void serialize(SearchMixInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.c0();
        }
        if (object.getData() != null) {
            LoganSquare.typeConverterFor(ResultWrapper.class).serialize(object.getData(), "data", true, jsonGenerator);
        }
        if (object.getType() != null) {
            jsonGenerator.writeStringField("type", object.getType());
        }
        if (writeStartAndEnd) {
            jsonGenerator.w();
        }
    }
}
