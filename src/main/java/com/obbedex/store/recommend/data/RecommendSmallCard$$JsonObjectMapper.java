/*
 * Reads and writes RecommendSmallCard objects as JSON through the Jackson streaming API, as a
 * LoganSquare JsonMapper. parse checks that the parser is on an object, then walks its keys and
 * hands each value to parseField, which matches the key against fixed names and calls the matching
 * setter. serialize writes the same keys back from the getters. app_info goes through the AppData
 * type converter LoganSquare holds, tags is an array of strings, and unknown keys are skipped.
 */
package com.obbedex.store.recommend.data;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obbedex.store.data.AppData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendSmallCard$$JsonObjectMapper extends JsonMapper<RecommendSmallCard> {
    private static TypeConverter<AppData> com_obbedex_store_data_AppData_type_converter;

    private static final TypeConverter<AppData> getcom_mumu_store_data_AppData_type_converter() {
        if (com_obbedex_store_data_AppData_type_converter == null) {
            com_obbedex_store_data_AppData_type_converter = LoganSquare.typeConverterFor(AppData.class);
        }
        return com_obbedex_store_data_AppData_type_converter;
    }

    public RecommendSmallCard parse(JsonParser jp) throws IOException {
        RecommendSmallCard instance = new RecommendSmallCard();
        // A fresh parser has no current token yet, so it is advanced once; if it already sits on a
        // token, such as the START_OBJECT of a nested value, parsing starts there.
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // Any other value, such as JSON null or an array, yields null; skipChildren first steps
        // past an array or object so the caller's parser stays aligned.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // Moves past any object or array parseField left unread, such as the value of an
            // unknown key; after a scalar, or after the tags loop, which ends on END_ARRAY, it
            // does nothing.
            jp.skipChildren();
        }
        return instance;
    }

    public void parseField(RecommendSmallCard instance, String fieldName, JsonParser jp) throws IOException {
        if ("app_info".equals(fieldName)) {
            instance.setAppInfo(LoganSquare.typeConverterFor(AppData.class).parse(jp));
        } else if ("card_id".equals(fieldName)) {
            instance.setCardId(jp.getValueAsInt());
        } else if ("image_url".equals(fieldName)) {
            instance.setImageUrl(jp.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            instance.setName(jp.getValueAsString(null));
        } else if ("tags".equals(fieldName)) {
            // Only an array fills the list; any other value, JSON null included, sets tags to
            // null. An element that is JSON null is stored as null, so ["a", null] gives a
            // two-item list.
            if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> list = new ArrayList<>();
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jp.getValueAsString(null));
                }
                instance.setTags(list);
                return;
            }
            instance.setTags(null);
        } else if ("target_id".equals(fieldName)) {
            instance.setTargetId(jp.getValueAsInt());
        } else if ("target_type".equals(fieldName)) {
            instance.setTargetType(jp.getValueAsInt());
        } else if ("title".equals(fieldName)) {
            instance.setTitle(jp.getValueAsString(null));
        } else if ("type".equals(fieldName)) {
            instance.setType(jp.getValueAsInt());
        } else if ("url".equals(fieldName)) {
            instance.setUrl(jp.getValueAsString(null));
        }
    }

    public void serialize(RecommendSmallCard object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller that has already opened an object add these fields into it.
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        if (object.getAppInfo() != null) {
            LoganSquare.typeConverterFor(AppData.class).serialize(object.getAppInfo(), "app_info", true, jgen);
        }
        // Numeric fields are always written, so an unset card_id goes out as 0, while null
        // strings, a null app_info and null tags are left out.
        jgen.writeNumberField("card_id", object.getCardId());
        if (object.getImageUrl() != null) {
            jgen.writeStringField("image_url", object.getImageUrl());
        }
        if (object.getName() != null) {
            jgen.writeStringField("name", object.getName());
        }
        List<String> lslocalTags = object.getTags();
        if (lslocalTags != null) {
            jgen.writeFieldName("tags");
            jgen.writeStartArray();
            for (String element : lslocalTags) {
                // Null elements are dropped, so a parsed ["a", null, "b"] is written back as ["a",
                // "b"].
                if (element != null) {
                    jgen.writeString(element);
                }
            }
            jgen.writeEndArray();
        }
        jgen.writeNumberField("target_id", object.getTargetId());
        jgen.writeNumberField("target_type", object.getTargetType());
        if (object.getTitle() != null) {
            jgen.writeStringField("title", object.getTitle());
        }
        jgen.writeNumberField("type", object.getType());
        if (object.getUrl() != null) {
            jgen.writeStringField("url", object.getUrl());
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
