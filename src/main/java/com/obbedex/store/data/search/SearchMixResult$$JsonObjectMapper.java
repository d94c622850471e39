/*
 * Maps a JSON object of the form {"result":[...]} to SearchMixResult, reading each array element
 * with the SearchMixInfo mapper. Other keys are skipped. Serialising writes the list back under
 * "result".
 */
package com.obbedex.store.data.search;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchMixResult$$JsonObjectMapper extends JsonMapper<SearchMixResult> {

    /**
     * Looked up once when the class is initialised and reused for every element.
     */
    private static final JsonMapper<SearchMixInfo> searchMixInfoMapper = LoganSquare.mapperFor(SearchMixInfo.class);

    @Override
    public SearchMixResult parse(JsonParser jsonParser) throws IOException {
        SearchMixResult instance = new SearchMixResult();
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
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(SearchMixResult instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("result".equals(fieldName)) {
            // A "result" value that is not an array, such as null, sets results to null rather
            // than to an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<SearchMixInfo> collection1 = new ArrayList<SearchMixInfo>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // Each element starts at its own first token; a non-object element gives null,
                    // and that null is still added. For example, [{"type":"a"},5] gives a list
                    // with one instance and one null.
                    SearchMixInfo value = searchMixInfoMapper.parse(jsonParser);
                    collection1.add(value);
                }
                instance.setResults(collection1);
            } else {
                instance.setResults(null);
            }
        }
    }

    @Override
    public void serialize(SearchMixResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // The raw list is cast without a check, so an element of another type throws
        // ClassCastException in the loop.
        List<SearchMixInfo> lslist = (List<SearchMixInfo>) object.getResults();
        // A null list leaves out the "result" key entirely.
        if (lslist != null) {
            jsonGenerator.writeFieldName("result");
            jsonGenerator.writeStartArray();
            for (SearchMixInfo lvalue : lslist) {
                // Null elements are skipped, so a list read as [instance, null] is written back
                // with one element.
                if (lvalue != null) {
                    searchMixInfoMapper.serialize(lvalue, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
