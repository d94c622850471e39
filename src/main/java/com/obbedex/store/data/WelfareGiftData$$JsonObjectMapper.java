/*
 * Reads and writes a WelfareGiftData as a JSON object with title, foreign_title and a gifts_info
 * array whose elements are WelfareGiftGroupData objects. parse walks the keys and passes each
 * value to parseField. The array branch loops over the elements and lets the group mapper read
 * each one from the same parser. serialize writes foreign_title, then gifts_info, then title, and
 * skips nulls.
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

public final class WelfareGiftData$$JsonObjectMapper extends JsonMapper<WelfareGiftData> {

    private static final JsonMapper<WelfareGiftGroupData> GIFT_GROUP_MAPPER = LoganSquare.mapperFor(WelfareGiftGroupData.class);

    @Override
    public WelfareGiftData parse(JsonParser jsonParser) throws IOException {
        WelfareGiftData instance = new WelfareGiftData();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Returns null, not an empty object, for any value that is not an object.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Steps from the key onto its value, so that parseField and the nested mappers start
            // on the value's first token.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WelfareGiftData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("foreign_title".equals(fieldName)) {
            instance.setForeignTitle(jsonParser.getValueAsString(null));
        } else if ("gifts_info".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<WelfareGiftGroupData> collection = new ArrayList<WelfareGiftGroupData>();
                // Stops on the array's closing token, because each nested parse has already
                // consumed its element up to that element's end.
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    collection.add(GIFT_GROUP_MAPPER.parse(jsonParser));
                }
                instance.setGiftsInfo(collection);
            } else {
                // A non-array value such as null sets giftsInfo to null.
                instance.setGiftsInfo(null);
            }
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WelfareGiftData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getForeignTitle() != null) {
            jsonGenerator.writeStringField("foreign_title", object.getForeignTitle());
        }
        List<WelfareGiftGroupData> lslist_gifts_info = object.getGiftsInfo();
        if (lslist_gifts_info != null) {
            jsonGenerator.writeFieldName("gifts_info");
            jsonGenerator.writeStartArray();
            for (WelfareGiftGroupData _item : lslist_gifts_info) {
                // Null groups are not written, so a list with one null and two groups becomes an
                // array of two objects.
                if (_item != null) {
                    GIFT_GROUP_MAPPER.serialize(_item, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getTitle() != null) {
            jsonGenerator.writeStringField("title", object.getTitle());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
