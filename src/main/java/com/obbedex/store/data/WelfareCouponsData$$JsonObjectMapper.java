/*
 * Reads and writes a WelfareCouponsData as a JSON object with title, foreign_title and a
 * coupons_info array of Coupon objects. Each key's value is passed to parseField with the parser
 * on its first token. The array is read one element at a time through the Coupon mapper, which
 * leaves the parser at the end of each element. serialize writes coupons_info, foreign_title and
 * title in that order and leaves out nulls.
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

public final class WelfareCouponsData$$JsonObjectMapper extends JsonMapper<WelfareCouponsData> {

    private static final JsonMapper<Coupon> COUPON_MAPPER = LoganSquare.mapperFor(Coupon.class);

    @Override
    public WelfareCouponsData parse(JsonParser jsonParser) throws IOException {
        WelfareCouponsData instance = new WelfareCouponsData();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as a JSON null, is skipped and returns null rather
        // than an empty instance.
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
    public void parseField(WelfareCouponsData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("coupons_info".equals(fieldName)) {
            // Only a real array produces a list; null or any other value sets couponsInfo to null,
            // and an empty array gives an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Coupon> collection = new ArrayList<Coupon>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    // A null element adds a null entry to the list.
                    collection.add(COUPON_MAPPER.parse(jsonParser));
                }
                instance.setCouponsInfo(collection);
            } else {
                instance.setCouponsInfo(null);
            }
        } else if ("foreign_title".equals(fieldName)) {
            instance.setForeignTitle(jsonParser.getValueAsString(null));
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(WelfareCouponsData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<Coupon> lslist_coupons_info = object.getCouponsInfo();
        // A null list leaves out the key, while an empty list writes coupons_info as [].
        if (lslist_coupons_info != null) {
            jsonGenerator.writeFieldName("coupons_info");
            jsonGenerator.writeStartArray();
            for (Coupon _item : lslist_coupons_info) {
                // Null entries are dropped, so the written array may be shorter than the list.
                if (_item != null) {
                    COUPON_MAPPER.serialize(_item, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getForeignTitle() != null) {
            jsonGenerator.writeStringField("foreign_title", object.getForeignTitle());
        }
        if (object.getTitle() != null) {
            jsonGenerator.writeStringField("title", object.getTitle());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
