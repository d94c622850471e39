/*
 * Converts WelfareGiftGroupData to and from JSON through LoganSquare's JsonMapper contract, using
 * a Jackson streaming parser and generator. parse walks one JSON object key by key and hands each
 * value to parseField, which maps the snake_case keys onto the setters and passes each element of
 * the "gifts" array to the shared Gift mapper. serialize writes the same keys back from the
 * getters: the three ints always, and the list and strings only when they are non-null.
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

public final class WelfareGiftGroupData$$JsonObjectMapper extends JsonMapper<WelfareGiftGroupData> {
    /**
     * Looked up once when the class initialises and reused for every gift element, both when
     * parsing and when writing.
     */
    private static final JsonMapper<Gift> COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Gift.class);

    @Override
    public WelfareGiftGroupData parse(JsonParser jsonParser) throws IOException {
        WelfareGiftGroupData instance = new WelfareGiftGroupData();
        // A parser that has not been advanced yet has no current token, so step onto the first
        // one; when a caller already placed it on the object start, this is skipped.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as a JSON null or an array, is skipped whole and
        // yields null rather than an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Move from the key onto its value so parseField sees the value token.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // An unknown key leaves the parser on an object or array start, and this skips that
            // whole value so the next loop step lands on the following key. After a handled value
            // the parser already sits on a scalar or closing token, so the call does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WelfareGiftGroupData instance, String fieldName, JsonParser jsonParser) throws IOException {
        // getValueAsInt gives 0 for values Jackson cannot convert, which is the same result as an
        // absent key.
        if ("app_id".equals(fieldName)) {
            instance.setAppId(jsonParser.getValueAsInt());
        } else if ("app_type".equals(fieldName)) {
            instance.setAppType(jsonParser.getValueAsInt());
        } else if ("available_gift_count".equals(fieldName)) {
            instance.setAvailableGiftCount(jsonParser.getValueAsInt());
        } else if ("gifts".equals(fieldName)) {
            // The Gift mapper parses each element. A non-object element such as null comes back as
            // null and is still added, so [{...}, null] gives a list of two.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Gift> collection1 = new ArrayList<Gift>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Gift instance1 = COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(instance1);
                }
                instance.setGifts(collection1);
            } else {
                // A non-array value, including JSON null, replaces the default empty list with
                // null.
                instance.setGifts(null);
            }
        } else if ("icon".equals(fieldName)) {
            // getValueAsString(null) yields null for a JSON null, so "slogan": null overwrites the
            // empty-string default.
            instance.setIcon(jsonParser.getValueAsString(null));
        } else if ("slogan".equals(fieldName)) {
            instance.setSlogan(jsonParser.getValueAsString(null));
        } else if ("origin_name".equals(fieldName)) {
            instance.setOriginName(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WelfareGiftGroupData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller that has already opened an enclosing object write these
        // fields into it.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        jsonGenerator.writeNumberField("app_id", object.getAppId());
        jsonGenerator.writeNumberField("app_type", object.getAppType());
        jsonGenerator.writeNumberField("available_gift_count", object.getAvailableGiftCount());
        List<Gift> lslist = object.getGifts();
        if (lslist != null) {
            jsonGenerator.writeFieldName("gifts");
            jsonGenerator.writeStartArray();
            for (Gift lslistElement : lslist) {
                // Null elements are dropped, so the two-element list above is written back with
                // only one gift.
                if (lslistElement != null) {
                    COM_MUMU_STORE_DATA_GIFT__JSONOBJECTMAPPER.serialize(lslistElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getIcon() != null) {
            jsonGenerator.writeStringField("icon", object.getIcon());
        }
        if (object.getSlogan() != null) {
            jsonGenerator.writeStringField("slogan", object.getSlogan());
        }
        if (object.getOriginName() != null) {
            jsonGenerator.writeStringField("origin_name", object.getOriginName());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
