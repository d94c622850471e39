/*
 * Maps WelfarePageData to and from JSON for LoganSquare using Jackson's streaming parser and
 * generator. parse loops over the keys of one object and passes each value to parseField, which
 * fills a Banner list and two nested objects by delegating to the mappers held in static fields.
 * serialize mirrors this, writing each of the three keys only when its value is non-null.
 * Unrecognised keys are skipped whole.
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

public final class WelfarePageData$$JsonObjectMapper extends JsonMapper<WelfarePageData> {
    /**
     * The three nested mappers are resolved once at class initialisation and shared by parse and
     * serialize.
     */
    private static final JsonMapper<WelfareActivityData> COM_MUMU_STORE_DATA_WELFAREACTIVITYDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(WelfareActivityData.class);
    private static final JsonMapper<Banner> COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Banner.class);
    private static final JsonMapper<WelfareCouponsData> COM_MUMU_STORE_DATA_WELFARECOUPONSDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(WelfareCouponsData.class);

    @Override
    public WelfarePageData parse(JsonParser jsonParser) throws IOException {
        WelfarePageData instance = new WelfarePageData();
        // Step onto the first token when the parser has not been advanced yet.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value is skipped and null is returned, so a caller nesting this mapper gets
        // null for a JSON null, for example.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the whole value of an unhandled key that is an object or array. After a
            // handled key the parser already rests on a closing token, so nothing is skipped.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WelfarePageData instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("banners".equals(fieldName)) {
            // Elements that are not objects come back null from the Banner mapper and are kept in
            // the list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Banner> collection1 = new ArrayList<Banner>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    Banner instance1 = COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.parse(jsonParser);
                    collection1.add(instance1);
                }
                instance.setBanners(collection1);
            } else {
                // Any non-array value, JSON null included, leaves banners null.
                instance.setBanners(null);
            }
        } else if ("popular_activities".equals(fieldName)) {
            // The nested mapper consumes the whole object and stops on its END_OBJECT; a
            // non-object value gives null here.
            instance.setPopularActivities(COM_MUMU_STORE_DATA_WELFAREACTIVITYDATA__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("special_discount".equals(fieldName)) {
            instance.setSpecialDiscount(COM_MUMU_STORE_DATA_WELFARECOUPONSDATA__JSONOBJECTMAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(WelfarePageData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        List<Banner> lslist = object.getBanners();
        if (lslist != null) {
            jsonGenerator.writeFieldName("banners");
            jsonGenerator.writeStartArray();
            for (Banner lslistElement : lslist) {
                // Null entries are left out of the written array, so a parsed list containing
                // nulls shrinks on the way back.
                if (lslistElement != null) {
                    COM_MUMU_STORE_DATA_BANNER__JSONOBJECTMAPPER.serialize(lslistElement, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getPopularActivities() != null) {
            // The field name is written first, and the nested mapper opens and closes its own
            // object because writeStartAndEnd is true.
            jsonGenerator.writeFieldName("popular_activities");
            COM_MUMU_STORE_DATA_WELFAREACTIVITYDATA__JSONOBJECTMAPPER.serialize(object.getPopularActivities(), jsonGenerator, true);
        }
        if (object.getSpecialDiscount() != null) {
            jsonGenerator.writeFieldName("special_discount");
            COM_MUMU_STORE_DATA_WELFARECOUPONSDATA__JSONOBJECTMAPPER.serialize(object.getSpecialDiscount(), jsonGenerator, true);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
